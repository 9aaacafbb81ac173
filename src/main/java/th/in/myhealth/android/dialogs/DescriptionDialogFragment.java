/*
 * Shows the user agreement in an alert dialog, read from a raw resource and rendered as HTML; a
 * close icon dismisses the dialog.
 */
package th.in.myhealth.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.ReadFileHelper;

public class DescriptionDialogFragment extends DialogFragment {


    Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached context is kept in mContext; the dialog itself is built from getActivity().
        this.mContext = context;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_description_enter_checkup, null, false);
        TextView textViewDescription = (TextView) view.findViewById(R.id.text_view_description);
        ImageView btnCancel = (ImageView)view.findViewById(R.id.btn_close);
        // The layout's close image is the only button; the builder adds none.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The raw file is read each time the dialog is created, and Html.fromHtml turns its markup
        // into styled text.
        textViewDescription.setText(Html.fromHtml(new ReadFileHelper().readRawFile(getActivity(), R.raw.user_agreement)));
        builder.setView(view);
        return builder.create();
    }
}
