/*
 * Asks the user to confirm clearing data. The clear button reports true and cancel reports false,
 * both to the fragment set as this dialog's target.
 */
package th.in.myhealth.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.interfaces.OnClearDataAgreementListener;

public class ClearDataDialogFragment extends DialogFragment {

    private OnClearDataAgreementListener listener;

    /**
     * The listener is the target fragment; if the target does not implement
     * OnClearDataAgreementListener, the cast exception is printed and the listener stays unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnClearDataAgreementListener) getTargetFragment();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.clear_data);
        builder.setMessage(R.string.clear_data_message);
        // Both buttons pass the user's choice to the listener, and the dialog then closes.
        builder.setPositiveButton(R.string.clear_data, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onAgreeResponse(true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onAgreeResponse(false);
            }
        });
        return builder.create();
    }
}
