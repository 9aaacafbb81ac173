/*
 * Shows a dialog that collects an email address and hands it to the hosting activity. The activity
 * must implement OnRetrievePasswordListener. onAttach captures the activity as mListener,
 * onCreateView inflates the form and wires the button to this fragment, and a click reads the
 * input, passes it on, then closes the dialog. A screen view is tracked each time the view is
 * created.
 */
package th.in.myhealth.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.interfaces.OnRetrievePasswordListener;
import th.in.myhealth.android.managers.analytics.AnalyticManager;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class RetrievePasswordDialogFragment extends DialogFragment implements View.OnClickListener{

    private OnRetrievePasswordListener mListener;

    private TextInputEditText mEmailInput;
    private Button mRetrievePasswordButton;

    public RetrievePasswordDialogFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Uses getActivity rather than the argument. If the cast fails, the exception is only
            // printed and mListener stays null.
            mListener = (OnRetrievePasswordListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the title is set here; the dialog's content comes from the view returned by
        // onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.retrieve_password);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticManager.trackScreenName(getActivity(), R.string.ga_screen_retrieve_password);
        View view = inflater.inflate(R.layout.dialog_retrieve_password, container, false);
        mEmailInput = (TextInputEditText) view.findViewById(R.id.retrieve_password_dialog_email_input);
        mRetrievePasswordButton = (Button) view.findViewById(R.id.retrieve_password_dialog_retrieve_button);
        mRetrievePasswordButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retrieve_password_dialog_retrieve_button:
                retrievePassword();
                break;
        }
    }

    private void retrievePassword() {
        // The text goes out exactly as typed, with no trimming or checks, so an empty field sends
        // an empty string.
        String email = mEmailInput.getText().toString();
        mListener.onRetrievePasswordListener(email);
        // Dismisses after the callback returns, so the listener runs while the dialog is still
        // attached.
        dismiss();
    }

}
