/*
 * Drives QuestionnaireActivity with helpers shared with QuestionnaireJobTest and asserts how the
 * form reacts and what it stores. One test checks that some illness options untick others in the
 * personal and family sections and what is saved; the other checks which options show for birth
 * dates 49 and 50 years back and for a female gender, and what the personal page saves.
 */
package th.in.myhealth.android.rules;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.answers;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.questionnaire;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.tap;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.yearsAgo;

/** What the questionnaire rests on: exclusive answers, options by gender and age. */
public class QuestionnaireRulesTest extends AppTest {

    /**
     * The mode is written to preferences before the activity is built, so it is set from the
     * start.
     */
    private QuestionnaireActivity newQuestionnaire(int mode) {
        new PreferencesManager(app).setUsingMode(mode);
        return questionnaire(new Intent(app, QuestionnaireActivity.class).putExtra("EDIT", false));
    }

    private static boolean checked(QuestionnaireActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static int shown(QuestionnaireActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void noneAndNotSureExcludeTheOtherIllnesses() throws Exception {
        // A male user born 40 years back is stored before the activity starts.
        db().saveUser(new User(1, "a@example.com", "Somchai Jaidee", "M", "1101700203451",
                yearsAgo(40).getTime(), 70, 170, 80, "token"));
        QuestionnaireActivity activity = newQuestionnaire(1);
        // 2_3 and 2_4 are ticked before 2_1; the assert expects 2_1 to untick both.
        tap(activity, R.id.checkbox_personal_box2_3, R.id.checkbox_personal_box2_4, R.id.checkbox_personal_box2_1);
        assertFalse(checked(activity, R.id.checkbox_personal_box2_3) || checked(activity, R.id.checkbox_personal_box2_4));
        // Ticking 2_5 and 2_8 in turn unticks 2_1, so the exclusion runs both ways.
        tap(activity, R.id.checkbox_personal_box2_5, R.id.checkbox_personal_box2_8);
        assertFalse(checked(activity, R.id.checkbox_personal_box2_1));
        ((EditText) activity.findViewById(R.id.input_checkbox_personal_box2_8)).setText("Asthma");
        tap(activity, R.id.radio_personal_box3_1_1, R.id.radio_personal_box3_2_1, R.id.btn_next_personal);

        tap(activity, R.id.checkbox_family_box_3, R.id.checkbox_family_box_12);
        ((EditText) activity.findViewById(R.id.input_checkbox_family_box_12)).setText("Lung cancer");
        // Box 2 ticked after 3 and 12 unticks both, and the stored check below expects the text
        // typed for 12 to be cleared too.
        tap(activity, R.id.checkbox_family_box_2);
        assertFalse(checked(activity, R.id.checkbox_family_box_3) || checked(activity, R.id.checkbox_family_box_12));
        tap(activity, R.id.btn_next_family);
        await(() -> activity.findViewById(R.id.questionnaire_summary_finish_button) != null);

        // The asserts take entry 1 as personal illnesses and entry 2 as family: only 5 stays in
        // the first, 8 kept only as the other text Asthma, and only 2 in the second, with empty
        // other text.
        List<Questionnaire> stored = db().getQuestionnaire();
        assertEquals(Arrays.asList("5"), answers(stored.get(1)));
        assertEquals("Asthma", stored.get(1).getOther1());
        assertEquals(Arrays.asList("2"), answers(stored.get(2)));
        assertEquals("", stored.get(2).getOther1());
    }

    /**
     * The picker opens under the tag dialog; after OK the main looper is idled so the chosen date
     * has been handled before visibility is checked.
     */
    private static void pickBirthDate(QuestionnaireActivity activity, int yearsAgo) {
        tap(activity, R.id.input_personal_box1_2);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar dob = yearsAgo(yearsAgo);
        dialog.updateDate(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsFollowGenderAndAge() throws Exception {
        QuestionnaireActivity activity = newQuestionnaire(2);
        // 49 years back hides 3_4_3 and 3_4_7 and 50 shows 3_4_3, so the age limit lies between
        // the two.
        pickBirthDate(activity, 49);
        assertEquals(View.GONE, shown(activity, R.id.checkbox_personal_box3_4_3));
        assertEquals(View.GONE, shown(activity, R.id.checkbox_personal_box3_4_7));
        pickBirthDate(activity, 50);
        assertEquals(View.VISIBLE, shown(activity, R.id.checkbox_personal_box3_4_3));
        tap(activity, R.id.checkbox_personal_box3_3_3, R.id.checkbox_personal_box3_4_3, R.id.checkbox_personal_box3_4_1);

        // Switching to female after ticking 3_3_3, 3_4_3 and 3_4_1 hides 3_3_3 and 3_4_4 and shows
        // 3_4_8.
        tap(activity, R.id.radio_personal_box1_female);
        assertEquals(View.GONE, shown(activity, R.id.checkbox_personal_box3_3_3));
        assertEquals(View.GONE, shown(activity, R.id.checkbox_personal_box3_4_4));
        assertEquals(View.VISIBLE, shown(activity, R.id.checkbox_personal_box3_4_8));
        tap(activity, R.id.checkbox_personal_box3_4_8);
        ((EditText) activity.findViewById(R.id.input_personal_box1_1)).setText("Malee Rakdee");
        ((EditText) activity.findViewById(R.id.input_personal_box1_3)).setText("160");
        ((EditText) activity.findViewById(R.id.input_personal_box1_4)).setText("60");
        tap(activity, R.id.checkbox_personal_box2_2, R.id.radio_personal_box3_1_2, R.id.radio_personal_box3_2_2);
        // With name, height, weight, the box 2 answer and both radio answers in, Next is expected
        // to be enabled.
        assertTrue(activity.findViewById(R.id.btn_next_personal).isEnabled());
        tap(activity, R.id.btn_next_personal);

        // The asserts expect the answers ticked before the switch, 3_3_3 and 3_4_3, to be missing:
        // entry 4 is empty and entry 5 holds only 1 and 8.
        List<Questionnaire> stored = db().getQuestionnaire();
        assertEquals(Collections.emptyList(), answers(stored.get(4)));
        assertEquals(Arrays.asList("1", "8"), answers(stored.get(5)));
    }
}
