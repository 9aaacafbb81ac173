package th.in.myhealth.android.jobs;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.LoginActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.managers.preferences.PreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTest {

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_login_password)).setText(password);
    }

    /** J2: a new account logs in, is stored in mode 1 and goes on to the questionnaire. */
    @Test
    public void logInStoresUserAndOpensQuestionnaire() throws Exception {
        String token = createAccount("somchai@example.com", "secret123");
        LoginActivity activity = login();
        type(activity, "somchai@example.com", "secret123");
        activity.findViewById(R.id.btn_login_login).performClick();

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(token, db().getUser().getToken());
        assertEquals(1, new PreferencesManager(activity).getUsingMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J2: a wrong password stores nobody and stays on the login screen. */
    @Test
    public void wrongPasswordStoresNobody() throws Exception {
        createAccount("somchai@example.com", "secret123");
        LoginActivity activity = login();
        type(activity, "somchai@example.com", "wrong-password");
        activity.findViewById(R.id.btn_login_login).performClick();

        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertNull(db().getUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
