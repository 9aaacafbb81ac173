package th.in.myhealth.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.managers.preferences.PreferencesManager;

/**
 * Confirms offline use. Confirming switches to using mode 2 and opens the questionnaire for first
 * entry, where the personal details are entered. The login screen stays beneath, as it does for
 * the questionnaire after login.
 */
public class SkipLoginDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.screens_skip_login_title)
                .setMessage(R.string.screens_skip_login_message)
                .setPositiveButton(R.string.screens_skip_login_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startOfflineUse();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void startOfflineUse() {
        new PreferencesManager(getActivity()).setUsingMode(2);

        Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
        intent.putExtra("EDIT", Constants.NOT_EDIT);
        startActivity(intent);
    }
}
