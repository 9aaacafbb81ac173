/*
 * Drives registration end to end through Robolectric activities against the test server, from the
 * login screen's terms dialog through the register form to whichever screen follows it. Helpers
 * type the shared account fields into the form and take the next started intent. serverUser logs
 * in through APIManager and waits for its callback, so each test can compare the server's copy of
 * the user with the copy stored locally. The two offline tests first seed using mode 2, a user and
 * seven questionnaire answers, then check that registering switches the mode to 1.
 */
package th.in.myhealth.android.jobs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.LoginActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.activities.RegisterActivity;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.LoginResponse;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.managers.services.ModifyCheckupService;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RegisterJobTest extends AppTest {

    /**
     * typeAccount and serverUser share these values, so the later login uses exactly the account
     * the form registered.
     */
    private static final String EMAIL = "somsri@example.com";
    private static final String PASSWORD = "secret123";
    /** Its check digit 0 fits the 12 digits before it. */
    private static final String CITIZEN_ID = "1101700203450";

    /**
     * Runs every task queued on the main looper. Dialog fragments are shown through a fragment
     * transaction, which does not commit at once, so without this findFragmentByTag can come back
     * empty.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without moving focus, so the per-field checks that run when a field is left
     * are not triggered here.
     */
    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the four account fields. The confirmation repeats PASSWORD so the two match, and
     * CITIZEN_ID passes the check-digit rule.
     */
    private static void typeAccount(RegisterActivity activity) {
        type(activity, R.id.input_register_email, EMAIL);
        type(activity, R.id.input_register_password, PASSWORD);
        type(activity, R.id.input_register_password_confirmation, PASSWORD);
        type(activity, R.id.input_register_citizen_id, CITIZEN_ID);
    }

    /**
     * getNextStartedActivity removes the intent it returns, unlike the peekNextStartedActivity
     * used in the await conditions. Each started activity can therefore be taken only once.
     */
    private static Intent nextActivity(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in on the server as the app does, answering the server's copy of the user. */
    private User serverUser() throws Exception {
        // A one-element array lets the anonymous callback hand its response out, since a captured
        // local must be effectively final.
        LoginResponse[] answer = new LoginResponse[1];
        new APIManager(true).login(EMAIL, PASSWORD, new ResponseCallback<LoginResponse>() {
            @Override
            public void success(LoginResponse response) {
                answer[0] = response;
            }

            @Override
            public void failure(String message) {
                // A refused login raises an assertion error carrying the server's message.
                fail(message);
            }
        });
        // Waits until success has stored a response; failure never sets answer[0].
        await(() -> answer[0] != null);
        return answer[0].getUser();
    }

    /** Terms, then the form filled field by field (date from the picker): server account, token stored, mode 1, questionnaire. */
    @Test
    public void registerCreatesAccountAndOpensQuestionnaire() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_register).performClick();
        idle();
        // The terms dialog is found by its fragment tag "dialog". Its positive button accepts the
        // terms and leads to the register form.
        AlertDialog terms = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent form = nextActivity(login);
        assertEquals(RegisterActivity.class.getName(), form.getComponent().getClassName());

        // Built from the captured intent, so the form receives whatever extras the login screen
        // put on it.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
        typeAccount(activity);
        type(activity, R.id.input_register_name, "Somsri Jaidee");
        activity.findViewById(R.id.input_register_dob).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // DatePicker months are zero-based, so 4 is May. The same (1985, 4, 20) calendar is
        // compared with the server's date of birth below.
        picker.updateDate(1985, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(activity, R.id.input_register_height, "160");
        type(activity, R.id.input_register_weight, "55.5");
        type(activity, R.id.input_register_waistline, "70");
        activity.findViewById(R.id.radio_register_gender_female).performClick();

        // Every field is now filled, so the register button must be enabled before it is clicked.
        assertTrue(activity.findViewById(R.id.btn_register_register).isEnabled());
        activity.findViewById(R.id.btn_register_register).performClick();
        // Registration completes asynchronously. Peeking leaves the intent in place for
        // nextActivity to take.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = nextActivity(activity);
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        // With a default of true, this passes only if the EDIT extra is present and set to false.
        assertFalse(next.getBooleanExtra("EDIT", true));
        assertTrue(activity.isFinishing());
        // Mode 1 after registration; the offline tests start from mode 2.
        assertEquals(1, new PreferencesManager(activity).getUsingMode());
        User onServer = serverUser();
        User stored = db().getUser();
        // Equal tokens show that the locally stored user came from the server's response.
        assertEquals(onServer.getToken(), stored.getToken());
        assertEquals(CITIZEN_ID, onServer.getCitizenId());
        assertEquals("F", onServer.getGender());
        assertEquals(new GregorianCalendar(1985, 4, 20).getTime(), onServer.getDob());
        assertEquals(55.5, onServer.getWeight(), 0);
        assertEquals(70, stored.getWaistline(), 0);
    }

    /**
     * Registering from offline use (RECOMMEND_REGISTER): the form is prefilled from the offline user; the local
     * checkup is queued as "addCheckup" and uploaded by the modify service; recommendations fetched; tab 3.
     */
    @Test
    public void registerFromOfflineUploadsCheckupsAndOpensRecommendations() throws Exception {
        // The checkup's realm id 1 is what the queued task must point at once the form is sent.
        offlineUserWithAnswers();
        Checkup checkup = new Checkup();
        checkup.setId(1);
        checkup.setHospital("Siriraj");
        // Month 2 is March.
        checkup.setCheckedDate(new GregorianCalendar(2024, 2, 1).getTime());
        db().updateHealthCheck(checkup);

        // Only the account fields are typed below. The other fields come from the offline user
        // saved by offlineUserWithAnswers.
        Intent form = new Intent(app, RegisterActivity.class)
                .putExtra("RECOMMEND_REGISTER", Constants.RECOMMEND_REGISTER);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
        typeAccount(activity);
        activity.findViewById(R.id.btn_register_register).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = nextActivity(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing START_PAGE extra fail this check.
        assertEquals(3, next.getIntExtra(MainActivity.START_PAGE, -1));
        assertEquals(1, new PreferencesManager(activity).getUsingMode());
        assertFalse(db().getRecommendCheckupGroups().isEmpty());
        assertEquals(1, db().getIncompleteCheckupTask().size());
        CheckupTask task = db().getIncompleteCheckupTask().get(0);
        assertEquals(CheckupTask.ACTION_ADD, task.getAction());
        assertEquals(1, task.getCheckupRealmId());

        // Robolectric records the service start but does not run it, so the test builds the
        // service from the captured intent and starts it itself with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ModifyCheckupService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ModifyCheckupService.class, service).create().startCommand(0, 1);
        await(() -> db().getIncompleteCheckupTask().isEmpty());
        // updateHealthCheck gives a new local checkup a checkupId of minus its id, as
        // DatabaseRulesTest shows. A positive value therefore means the server's id was stored
        // after the upload.
        assertTrue(db().getHealthCheckFromRealmId(1).getCheckupId() > 0);
        User onServer = serverUser();
        assertEquals("Somsri Jaidee", onServer.getName());
        assertEquals("Siriraj", onServer.getCheckups().get(0).getHospital());
    }

    /** Registering from offline use, the server gone once the account is asked for: the failed fetch is shown and tab 3 opens. */
    @Test
    public void registerFromOfflineWithoutRecommendationsStillOpensTheMainScreen() throws Exception {
        offlineUserWithAnswers();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("RECOMMEND_REGISTER", Constants.RECOMMEND_REGISTER)).setup().get();
        typeAccount(activity);
        activity.findViewById(R.id.btn_register_register).performClick();
        // Called after the click, so only the requests that follow the account request fail.
        serverGoneForLaterRequests();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(3, nextActivity(activity).getIntExtra(MainActivity.START_PAGE, -1));
        assertTrue(activity.isFinishing());
        // The failed recommendation fetch is reported as a toast, yet the main screen still opens.
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * Seeds offline use: mode 2, a user with id 0 and no email or citizen id, and the answer "1"
     * for questionnaires 1 to 7.
     */
    private void offlineUserWithAnswers() {
        new PreferencesManager(app).setUsingMode(2);
        db().saveUser(new User(0, null, "Somsri Jaidee", "F", null,
                new GregorianCalendar(1985, 4, 20).getTime(), 55, 160, 70, null));
        for (int id = 1; id <= 7; id++) {
            RealmList<RealmString> ans = new RealmList<>();
            ans.add(new RealmString("1"));
            db().saveQuestionnaire(new Questionnaire(id, ans));
        }
    }
}
