/*
 * Tests the register form's validation through the errors shown on its TextInputLayouts. enter
 * focuses a field, types into it, then moves focus to the waistline field so the field's leave
 * check runs, and returns the layout's error or null. The first test walks the fields with failing
 * and passing values. The second fills invalid account fields without leaving them, then checks
 * that register shows every error, disables the button, and starts no dialog or activity.
 */
package th.in.myhealth.android.rules;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.RegisterActivity;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration form's checks: per field when it is left, and all again on register. */
public class FormRulesTest extends AppTest {

    /**
     * A fresh form built without extras.
     */
    private RegisterActivity form() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Types into the field, then moves on to the waistline field (which has no check). */
    private static String enter(RegisterActivity activity, int field, int layout, String text) {
        EditText input = activity.findViewById(field);
        // Focusing before typing means the later focus change counts as leaving this field.
        input.requestFocus();
        input.setText(text);
        activity.findViewById(R.id.input_register_waistline).requestFocus();
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null when the check passed and the layout shows no error.
        return error == null ? null : error.toString();
    }

    private static String error(RegisterActivity activity, int layout) {
        // Calls toString directly, so use it only where an error is expected to be set.
        return ((TextInputLayout) activity.findViewById(layout)).getError().toString();
    }

    @Test
    public void eachFieldIsCheckedWhenLeft() {
        RegisterActivity a = form();
        // "somsri@" has no domain part, so the email pattern fails.
        assertEquals(a.getString(R.string.error_form_email_pattern_not_match),
                enter(a, R.id.input_register_email, R.id.input_register_email_layout, "somsri@"));
        assertNull(enter(a, R.id.input_register_email, R.id.input_register_email_layout, "somsri@example.com"));

        // Seven characters is below the minimum of 8, which is formatted into the message;
        // "secret12" has exactly 8 and passes.
        assertEquals(String.format(a.getString(R.string.error_form_password_too_short), 8),
                enter(a, R.id.input_register_password, R.id.input_register_password_layout, "secret1"));
        assertNull(enter(a, R.id.input_register_password, R.id.input_register_password_layout, "secret12"));
        // The confirmation is compared with the password entered above, "secret12"; "secret21"
        // differs in its last two characters.
        assertEquals(a.getString(R.string.error_form_confirmation_password_not_matched),
                enter(a, R.id.input_register_password_confirmation, R.id.input_register_password_confirmation_layout, "secret21"));
        assertNull(enter(a, R.id.input_register_password_confirmation, R.id.input_register_password_confirmation_layout, "secret12"));

        // Check digit: (11 - sum % 11) % 10; here sum % 11 is 1, so the digit is 0, not 10 or 1.
        assertEquals(a.getString(R.string.error_form_citizen_id_invalid),
                enter(a, R.id.input_register_citizen_id, R.id.input_register_citizen_id_layout, "1101700203451"));
        // Twelve digits is too short, whatever the check digit.
        assertEquals(a.getString(R.string.error_form_citizen_id_invalid),
                enter(a, R.id.input_register_citizen_id, R.id.input_register_citizen_id_layout, "110170020345"));
        assertNull(enter(a, R.id.input_register_citizen_id, R.id.input_register_citizen_id_layout, "1101700203450"));

        // A height of "0" counts as empty and gets the same error as a blank name.
        assertEquals(a.getString(R.string.error_form_empty_data),
                enter(a, R.id.input_register_height, R.id.input_register_height_layout, "0"));
        assertEquals(a.getString(R.string.error_form_empty_data),
                enter(a, R.id.input_register_name, R.id.input_register_name_layout, ""));
    }

    /** Fields never left have no error yet, so the button can be enabled: register checks them all and sends nothing. */
    @Test
    public void registerChecksAllFieldsBeforeSending() {
        db().saveUser(new User(0, null, "Somsri Jaidee", "F", null,
                new GregorianCalendar(1985, 4, 20).getTime(), 55, 160, 70, null));
        RegisterActivity a = form();
        ((EditText) a.findViewById(R.id.input_register_email)).setText("somsri@example");
        ((EditText) a.findViewById(R.id.input_register_password)).setText("secret1");
        ((EditText) a.findViewById(R.id.input_register_password_confirmation)).setText("secret12");
        ((EditText) a.findViewById(R.id.input_register_citizen_id)).setText("1101700203451");
        // Enabled even though every account field is invalid, because none of them has been left
        // yet.
        assertTrue(a.findViewById(R.id.btn_register_register).isEnabled());

        a.findViewById(R.id.btn_register_register).performClick();

        assertEquals(a.getString(R.string.error_form_email_pattern_not_match), error(a, R.id.input_register_email_layout));
        assertEquals(String.format(a.getString(R.string.error_form_password_too_short), 8),
                error(a, R.id.input_register_password_layout));
        assertEquals(a.getString(R.string.error_form_confirmation_password_not_matched),
                error(a, R.id.input_register_password_confirmation_layout));
        assertEquals(a.getString(R.string.error_form_citizen_id_invalid), error(a, R.id.input_register_citizen_id_layout));
        // After the checks fail, the button is disabled.
        assertFalse(a.findViewById(R.id.btn_register_register).isEnabled());
        // No dialog and no started activity show that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
