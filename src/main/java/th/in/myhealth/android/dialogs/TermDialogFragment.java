/*
 * Builds an AlertDialog whose body is the raw user_agreement resource, read through ReadFileHelper
 * and rendered from HTML, and hands both button presses to the hosting context through
 * OnTermDialogClickListener. onAttach has to run first, since it sets mListener, which the button
 * handlers use. The fragment keeps no answer itself.
 */
package th.in.myhealth.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.ReadFileHelper;

/**
 * Shows the user agreement with accept and decline buttons; the answer goes to the host activity,
 * which alone knows what the dialog was opened for. Either button closes the dialog.
 */
public class TermDialogFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity; onAttach checks for it.
     */
    public interface OnTermDialogClickListener {
        void onTermDialogPositiveClickListener();

        void onTermDialogNegativeClickListener();
    }

    private OnTermDialogClickListener mListener;

    /**
     * The framework recreates the fragment through this empty public constructor, for example
     * after rotation.
     */
    public TermDialogFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach, not later at the first
        // button press.
        if (context instanceof OnTermDialogClickListener) {
            mListener = (OnTermDialogClickListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnTermDialogClickListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is no parent yet, since the dialog supplies its own container; hence null and
        // false.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_term, null, false);
        TextView termText = (TextView) view.findViewById(R.id.term_dialog_text);
        // The agreement's HTML tags become styled text in the TextView.
        termText.setText(Html.fromHtml(new ReadFileHelper().readRawFile(getActivity(), R.raw.user_agreement)));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.screens_terms_title)
                .setView(view)
                .setPositiveButton(R.string.screens_terms_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive and negative are reported separately, so the host alone decides
                        // what each answer leads to.
                        mListener.onTermDialogPositiveClickListener();
                    }
                })
                .setNegativeButton(R.string.screens_terms_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onTermDialogNegativeClickListener();
                    }
                })
                .create();
    }
}
