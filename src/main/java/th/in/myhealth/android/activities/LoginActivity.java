/*
 * Runs the login screen: it signs in online, opens registration or offline use behind a terms
 * dialog, and sends the user on to the questionnaire or the main screen. A stored user skips the
 * form, and checkHaveQuestionnaire routes at once in auto-login mode. A typed login saves the
 * returned user, registers the Firebase token and then goes through the same routing, which may
 * first request checkup recommendations. The register, offline and terms buttons share one
 * TermDialogFragment. Each button sets mTermDialogEventType before showing it, so the positive
 * callback knows which action to take.
 */
package th.in.myhealth.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;
import io.realm.RealmList;

import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.RetrievePasswordDialogFragment;
import th.in.myhealth.android.dialogs.SkipLoginDialogFragment;
import th.in.myhealth.android.dialogs.TermDialogFragment;
import th.in.myhealth.android.dialogs.interfaces.OnRetrievePasswordListener;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.BaseResponse;
import th.in.myhealth.android.managers.api.responsemodels.LoginResponse;
import th.in.myhealth.android.managers.api.responsemodels.RecommendCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.RegisterNotificationResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.User;

public class LoginActivity

        extends AppCompatActivity

        implements View.OnClickListener,
        OnRetrievePasswordListener,
        View.OnKeyListener,
        TermDialogFragment.OnTermDialogClickListener {

    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    /**
     * Values for mTermDialogEventType. NONE has no case in onTermDialogPositiveClickListener, so
     * accepting the terms opened from the text link only closes the dialog.
     */
    private static final int TERM_DIALOG_EVENT_NONE = 3;
    private static final int TERM_DIALOG_EVENT_ONLINE_REGISTER = 1;
    private static final int TERM_DIALOG_EVENT_OFFLINE_REGISTER = 2;

    private EditText mLoginEmailEdit;
    private EditText mLoginPasswordEdit;
    /**
     * Set only in onCreate when a user is already stored; it makes checkHaveQuestionnaire skip the
     * recommendation request and go straight to the main screen.
     */
    private boolean mIsAutoLogin = false;

    /**
     * Written by each dialog-opening button just before show() and read back when the dialog's
     * positive button is pressed.
     */
    private int mTermDialogEventType;

    /**
     * Created once in onCreate and reused by all three buttons that open the terms.
     */
    private TermDialogFragment mTermDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);

        AnalyticManager.trackScreenName(this, R.string.ga_screen_login);

        User user = DatabaseManager.getInstance(this).getUser();

        // A stored user means an earlier login or offline start. Routing happens here, before the
        // views are wired, and the rest of onCreate still runs afterwards.
        if (user != null) {

            mIsAutoLogin = true;
            checkHaveQuestionnaire(null, null);
        }

        mLoginEmailEdit = findViewById(R.id.input_login_email);
        mLoginPasswordEdit = findViewById(R.id.input_login_password);

        // Only the password field gets the key listener, so Enter there submits the form.
        mLoginPasswordEdit.setOnKeyListener(this);

        findViewById(R.id.btn_login_login).setOnClickListener(this);
        findViewById(R.id.btn_login_register).setOnClickListener(this);
        findViewById(R.id.btn_login_offline).setOnClickListener(this);

        findViewById(R.id.text_login_forget_password).setOnClickListener(this);

        findViewById(R.id.login_read_terms_and_conditions_text).setOnClickListener(this);

        mTermDialogFragment = new TermDialogFragment();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_login_login:

                requestLogin();
                break;

            case R.id.btn_login_register:

                mTermDialogEventType = TERM_DIALOG_EVENT_ONLINE_REGISTER;

                mTermDialogFragment.show(getSupportFragmentManager(), "dialog");
                break;

            case R.id.btn_login_offline:

                mTermDialogEventType = TERM_DIALOG_EVENT_OFFLINE_REGISTER;

                mTermDialogFragment.show(getSupportFragmentManager(), "dialog");

                break;

            case R.id.text_login_forget_password:

                retrievePassword();
                break;

            case R.id.login_read_terms_and_conditions_text:

                mTermDialogEventType = TERM_DIALOG_EVENT_NONE;
                mTermDialogFragment.show(getSupportFragmentManager(), "dialog");
                break;
        }
    }

    private void requestLogin() {

        String email = mLoginEmailEdit.getText().toString();
        String password = mLoginPasswordEdit.getText().toString();

        // Indeterminate and not cancelable, so the user cannot close it; both callbacks below
        // dismiss it.
        final ProgressDialog progress = ProgressDialog.show(this,
                null,
                getString(R.string.logging_in),
                true,
                false);

        // Email and password are sent exactly as typed, with no local check, so empty fields also
        // reach the server.
        new APIManager(true).login(email, password, new ResponseCallback<LoginResponse>() {
            @Override
            public void success(LoginResponse response) {

                progress.dismiss();

                // Save user data to database.
                User user = DatabaseManager.getInstance(LoginActivity.this).saveUser(response.getUser());

                // Mode 1 marks an online login; QuestionnaireActivity treats mode 2 as offline.
                new PreferencesManager(LoginActivity.this).setUsingMode(1);

                // The token registration is not awaited; its result is only logged and does not
                // hold up navigation.
                sendRegistrationToServer(user.getToken(), FirebaseInstanceId.getInstance().getToken());
                Log.i("Fire base", ""+FirebaseInstanceId.getInstance().getToken());
                // The login response's questionnaires and checkups are passed along so
                // requestRecommendCheckUp can send them with the stored user.
                checkHaveQuestionnaire(user.getQuestionnaires(), user.getCheckups());
            }

            @Override
            public void failure(String message) {

                progress.dismiss();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Registers the device's Firebase token under the user's access token, with platform
     * "android"; success and failure are only logged.
     */
    private void sendRegistrationToServer(String accessToken, String token) {

        APIManager apiManager = new APIManager();

        apiManager.registerNotification(accessToken, token, "android", new ResponseCallback<RegisterNotificationResponse>() {

            @Override
            public void success(RegisterNotificationResponse response) {
                Log.wtf(LOG_TAG, "Token success:\t" + response.getMessage());
            }

            @Override
            public void failure(String message) {
                Log.wtf(LOG_TAG, "Token failure:\t" + message);
            }
        });
    }

    private void retrievePassword() {

        new RetrievePasswordDialogFragment().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Fewer than seven stored questionnaire entries open the questionnaire; otherwise auto-login
     * opens the main screen, and a typed login first requests recommendations. For example, a
     * typed login with seven entries sends the request and then opens the main screen.
     */
    private void checkHaveQuestionnaire(RealmList<Questionnaire> questionnaires, List<Checkup> checkups) {

        List<Questionnaire> localQuestionnaire = DatabaseManager.getInstance(this).getQuestionnaire();

        if (localQuestionnaire.size() < 7) {

            startQuestionnaireActivity();
        } else if (mIsAutoLogin) {

            startMainActivity();
        } else {

            requestRecommendCheckUp(questionnaires, checkups);
        }
    }

    /**
     * Sends the stored user plus the login data to get recommendation groups. On failure the
     * message is shown and the main screen opens without them.
     */
    private void requestRecommendCheckUp(RealmList<Questionnaire> questionnaires, List<Checkup> checkups) {

        User user = DatabaseManager.getInstance(this).getUser();

        // Both callbacks end in startMainActivity, so a failed request still leaves the login
        // screen.
        new APIManager(true).recommendCheckup(user, questionnaires, checkups, new ResponseCallback<RecommendCheckupResponse>() {
            @Override
            public void success(RecommendCheckupResponse response) {
                DatabaseManager.getInstance(LoginActivity.this).saveRecommendCheckupGroup(response.getRecommendCheckupGroups());

                startMainActivity();
            }

            @Override
            public void failure(String message) {

                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                startMainActivity();
            }
        });
    }

    private void startMainActivity() {

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Always asks for page 0, and MainActivity.startMainFragment gives this extra priority
        // over any other tab.
        mainIntent.putExtra(MainActivity.START_PAGE, 0);
        startActivity(mainIntent);

        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    private void startQuestionnaireActivity() {

        // Unlike startMainActivity this does not finish, so the login screen stays beneath the
        // questionnaire.
        Intent intent = new Intent(this, QuestionnaireActivity.class);
        intent.putExtra("EDIT", Constants.NOT_EDIT);
        startActivity(intent);
    }

    @Override
    public void onRetrievePasswordListener(String email) {

        final ProgressDialog progressDialog = ProgressDialog.show(this,
                null,
                getString(R.string.sending_your_request));

        // Either outcome only dismisses the progress dialog; no message is shown to the user.
        new APIManager().retrievePassword(email, new ResponseCallback<BaseResponse>() {

            @Override
            public void success(BaseResponse response) {

                progressDialog.dismiss();
            }

            @Override
            public void failure(String message) {

                progressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // Acting only on ACTION_DOWN means one Enter press sends one login request, not a second
        // one on key-up.
        if (view.getId() == R.id.input_login_password && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {

                case KeyEvent.KEYCODE_ENTER:

                    requestLogin();
                    break;
            }
        }

        // Returning false lets the key event continue to the field's default handling.
        return false;
    }

    @Override
    public void onTermDialogPositiveClickListener() {
        // Runs the action chosen by the button that opened the dialog; for NONE nothing happens.
        switch (mTermDialogEventType) {
            case TERM_DIALOG_EVENT_ONLINE_REGISTER:
                // Do online register.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case TERM_DIALOG_EVENT_OFFLINE_REGISTER:
                // Do offline register.
                new SkipLoginDialogFragment().show(getFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    public void onTermDialogNegativeClickListener() {
        // Do nothing
    }
}
