/*
 * Robolectric tests for the login screen: how a stored user is routed on, logging in against the
 * test server, the offline path, the terms dialog and password retrieval. Logging in stores the
 * user with using mode 1 and a token and registers the device's Firebase token on the server; the
 * offline path stores mode 2; reading the terms leaves the mode at 0. The helpers build a resumed
 * LoginActivity, fill its email and password fields, click views and drain the main looper so
 * callbacks posted by a click run before the assertions. Work that reaches the server is waited
 * for with await.
 */
package th.in.myhealth.android.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.GregorianCalendar;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.LoginActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.responsemodels.RecommendCheckupResponse;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTest {

    /**
     * The routing check runs during setup, so a started activity can be read right after this
     * returns.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_login_password)).setText(password);
    }

    /**
     * Idling the main looper runs work the click posted, such as showing a dialog fragment.
     */
    private void tap(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the support fragment tagged "dialog"; if none is shown the cast passes on null and
     * getDialog throws NullPointerException.
     */
    private Dialog dialog(LoginActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /**
     * The terms dialog is a support AlertDialog; its positive button is the accept button.
     */
    private void acceptTerms(LoginActivity activity) {
        ((AlertDialog) dialog(activity)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The 7 answers as the questionnaire writes them (ids 1-7). */
    private RealmList<Questionnaire> answers() {
        RealmList<Questionnaire> answers = new RealmList<>();
        for (int id = 1; id <= 7; id++) {
            RealmList<RealmString> ans = new RealmList<>();
            // Question 2 gets "3" and the other six get "1", e.g. id 2 holds ["3"] and id 5 holds
            // ["1"]; the recommendation test counts its groups from these answers.
            ans.add(new RealmString(id == 2 ? "3" : "1"));
            answers.add(new Questionnaire(id, ans));
        }
        return answers;
    }

    /** No user: the login screen stays; a stored user goes on to the questionnaire or, with 7 answers, the main screen. */
    @Test
    public void storedUserIsRoutedOn() throws Exception {
        // With no stored user the login button is shown and nothing is started.
        LoginActivity activity = login();
        assertTrue(activity.findViewById(R.id.btn_login_login).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A stored user with no answers is enough to leave the login screen for the questionnaire.
        db().saveUser(new User(0, null, "Somsri", "F", null,
                new GregorianCalendar(1985, 4, 20).getTime(), 55, 160, 70, null));
        activity = login();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so the assertion passes only if EDIT was put as false.
        assertFalse(next.getBooleanExtra("EDIT", true));

        // All seven saved answers switch the route to the main screen and finish the login screen.
        for (Questionnaire questionnaire : answers()) {
            db().saveQuestionnaire(questionnaire);
        }
        activity = login();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A new account logs in, is stored in mode 1 and goes on to the questionnaire. */
    @Test
    public void logInStoresUserAndOpensQuestionnaire() throws Exception {
        String token = createAccount(EMAIL, "secret123");
        LoginActivity activity = login();
        type(activity, EMAIL, "secret123");
        tap(activity, R.id.btn_login_login);

        // Login completes asynchronously; peek leaves the intent queued so getNextStartedActivity
        // can still read it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(token, db().getUser().getToken());
        // Mode 1 follows an account login; the offline path stores 2 and reading the terms leaves
        // 0.
        assertEquals(1, new PreferencesManager(activity).getUsingMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("EDIT", true));
        // The device token is sent as a separate request, so the test waits until the server has
        // recorded it.
        await(() -> server.getDeviceTokens(EMAIL).contains(FirebaseInstanceId.getInstance().getToken()));
    }

    /** An account whose 7 answers are on the server gets them back, fetches its recommended checkups, opens the main screen. */
    @Test
    public void logInWithAnswersOnServerFetchesRecommendations() throws Exception {
        String token = createAccount(EMAIL, "secret123");
        User user = new User(0, EMAIL, "Somchai Jaidee", "M", "1101700203451",
                new GregorianCalendar(1980, 0, 15).getTime(), 70, 170, 80, token);
        // The answers are put on the server before the login screen opens, so the login finds them
        // there instead of in the local database.
        Answer<RecommendCheckupResponse> sent = new Answer<>();
        new APIManager(true).recommendCheckup(user, answers(), Collections.<Checkup>emptyList(), sent);
        await(() -> sent.succeeded);

        LoginActivity activity = login();
        type(activity, EMAIL, "secret123");
        tap(activity, R.id.btn_login_login);

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing START_PAGE fail instead of matching 0.
        assertEquals(0, next.getIntExtra(MainActivity.START_PAGE, -1));
        assertEquals(7, db().getQuestionnaire().size());
        // Age 40+ and answer 2:3 (diabetes): general, blood sugar, blood fats, kidney function.
        assertEquals(4, db().getRecommendCheckupGroups().size());
        assertEquals("Blood sugar", db().getRecommendCheckupGroups().get(1).getName());

        // The server gone once the login is sent: the failed fetch is shown and the main screen opens.
        db().clearUserData();
        LoginActivity again = login();
        type(again, EMAIL, "secret123");
        // performClick is used rather than tap so the looper is not drained before the server is
        // taken away for the requests that follow.
        again.findViewById(R.id.btn_login_login).performClick();
        serverGoneForLaterRequests();
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Only that a toast appeared is checked, not its text.
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** A wrong password shows the server's message, stores nobody and stays on the login screen. */
    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        createAccount(EMAIL, "secret123");
        LoginActivity activity = login();
        type(activity, EMAIL, "wrong-password");
        tap(activity, R.id.btn_login_login);

        await(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the message text the server returned for the rejected password.
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(db().getUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Offline use: terms, then the skip-login dialog: mode 2 and the questionnaire for first entry. */
    @Test
    public void useOfflineOpensQuestionnaireInMode2() throws Exception {
        LoginActivity activity = login();
        // The offline button first shows the terms; accepting them leads on to the skip-login
        // dialog.
        tap(activity, R.id.btn_login_offline);
        acceptTerms(activity);

        // The skip-login dialog is a framework DialogFragment in getFragmentManager, not the
        // support manager the terms use, though it has the same "dialog" tag.
        android.app.DialogFragment skip = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ((android.app.AlertDialog) skip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the skip stores mode 2 before the questionnaire is started.
        assertEquals(2, new PreferencesManager(activity).getUsingMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("EDIT", true));
    }

    /** The terms text shows the agreement; accepting it only closes the dialog. */
    @Test
    public void termsTextOnlyShowsTerms() throws Exception {
        LoginActivity activity = login();
        // The terms link opens the same dialog the offline button shows.
        tap(activity, R.id.login_read_terms_and_conditions_text);
        Dialog terms = dialog(activity);
        assertTrue(terms.isShowing());
        assertTrue(((TextView) terms.findViewById(R.id.term_dialog_text)).getText().length() > 0);
        acceptTerms(activity);

        assertFalse(terms.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Unlike the offline path, accepting here starts nothing, shows no skip-login dialog and
        // leaves the mode at 0.
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        assertEquals(0, new PreferencesManager(activity).getUsingMode());
    }

    /** The forgotten-password link's dialog sends the typed email to the server. */
    @Test
    public void retrievePasswordReachesServer() throws Exception {
        createAccount(EMAIL, "secret123");
        LoginActivity activity = login();
        tap(activity, R.id.text_login_forget_password);

        // The retrieve dialog is a support DialogFragment; its fields live in its content view
        // from getView.
        DialogFragment retrieve = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) retrieve.getView().findViewById(R.id.retrieve_password_dialog_email_input)).setText(EMAIL);
        retrieve.getView().findViewById(R.id.retrieve_password_dialog_retrieve_button).performClick();

        // The server records the retrieval request; isAdded false shows the dialog was dismissed
        // after sending.
        await(() -> server.getPasswordRetrievals().contains(EMAIL));
        assertFalse(retrieve.isAdded());
    }
}
