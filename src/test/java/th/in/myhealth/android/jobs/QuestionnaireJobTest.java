/*
 * Walks `QuestionnaireActivity` through its personal, family and summary steps and checks what it
 * stores: questionnaire entries, the user, and recommended checkup groups. Three paths are
 * covered: a new user with a server account (mode 1), a new offline user whose personal step
 * creates the user (mode 2), and editing from the profile tab. In the edit path, `EDIT` true makes
 * the screen prefill answers and finish instead of opening the main screen. The static helpers
 * `yearsAgo`, `tap` and `storeAnswered` are also used by `ProfileJobTest`, so they need to stay
 * public and static.
 */
package th.in.myhealth.android.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.RecommendCheckupGroup;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The questionnaire's three steps, for a new user (modes 1 and 2) and edited from the profile. */
public class QuestionnaireJobTest extends AppTest {

    /**
     * Returns today minus `years`, cut to local midnight. The zeroed time lets a birth date picked
     * in the dialog compare equal to the stored one. The tests expect a user born on this day to
     * get exactly `years` as the age answer, e.g. 55 gives "55".
     */
    public static Calendar yearsAgo(int years) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -years);
        // `HOUR_OF_DAY` is the 24-hour field, so the time is zeroed whether the current time is
        // morning or afternoon.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * `setup()` runs create, start, resume and visible with the given intent. Its `EDIT` extra
     * picks the new or edit path.
     */
    public static QuestionnaireActivity questionnaire(Intent intent) {
        return Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
    }

    /**
     * Clicks each id in order and drains the main looper after each click. This way a step change
     * posted by one click is done before the next id is looked up, and an id missing from the
     * current step gives a `NullPointerException`.
     */
    public static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Flattens a stored entry's strings in stored order, so they can be compared with
     * `Arrays.asList`.
     */
    public static List<String> answers(Questionnaire questionnaire) {
        List<String> answers = new ArrayList<>();
        for (RealmString answer : questionnaire.getAns()) {
            answers.add(answer.getStr());
        }
        return answers;
    }

    private static List<String> groupNames(List<RecommendCheckupGroup> groups) {
        List<String> names = new ArrayList<>();
        for (RecommendCheckupGroup group : groups) {
            names.add(group.getName());
        }
        return names;
    }

    /** Family step, then the summary once the server's groups have come. */
    private void familyStep(QuestionnaireActivity activity, int... boxes) throws Exception {
        // The summary's finish button exists only once the summary step is showing, which comes
        // after the server's groups arrive. That is why this waits on the button rather than
        // idling once.
        tap(activity, boxes);
        tap(activity, R.id.btn_next_family);
        await(() -> activity.findViewById(R.id.questionnaire_summary_finish_button) != null);
    }

    @Test
    public void newOnlineUserAnswersAndGetsRecommendedCheckups() throws Exception {
        String token = createAccount("somchai@example.com", "secret123");
        db().saveUser(new User(1, "somchai@example.com", "Somchai Jaidee", "M", "1101700203451",
                yearsAgo(55).getTime(), 70, 170, 80, token));
        new PreferencesManager(app).setUsingMode(1);
        QuestionnaireActivity activity = questionnaire(new Intent(app, QuestionnaireActivity.class)
                .putExtra("EDIT", false));

        // Each tapped choice is stored as its number: `box2_4` gives "4" at index 1, and radio
        // `3_1_1` gives "1" at index 3.
        tap(activity, R.id.checkbox_personal_box2_4, R.id.radio_personal_box3_1_1,
                R.id.radio_personal_box3_2_2, R.id.checkbox_personal_box3_3_1,
                R.id.checkbox_personal_box3_4_3, R.id.btn_next_personal);
        // Family box 9 becomes the "9" at index 2.
        familyStep(activity, R.id.checkbox_family_box_9);

        List<Questionnaire> stored = db().getQuestionnaire();
        // Seven entries: index 0 holds the personal details, and each later index holds one
        // answer.
        assertEquals(7, stored.size());
        // Gender, an age worked out from a birth date 55 years back, then weight, height and
        // waistline as floats. These match constructor values 70, 170 and 80.
        assertEquals(Arrays.asList("M", "55", "70.0", "170.0", "80.0"), answers(stored.get(0)));
        assertEquals(Arrays.asList("4"), answers(stored.get(1)));
        assertEquals(Arrays.asList("9"), answers(stored.get(2)));
        assertEquals(Arrays.asList("1"), answers(stored.get(3)));
        assertEquals(Arrays.asList("2"), answers(stored.get(4)));
        assertEquals(Arrays.asList("1"), answers(stored.get(5)));
        assertEquals(Arrays.asList("3"), answers(stored.get(6)));
        // 55, male, high blood pressure: kidney (4) and heart (5) come from the answer.
        assertEquals(Arrays.asList("General health check", "Blood sugar", "Blood fats", "Kidney function",
                "Heart and blood vessels", "Colon cancer screening"), groupNames(db().getRecommendCheckupGroups()));
        // One row per stored group: six.
        RecyclerView list = activity.findViewById(R.id.questionnaire_summary_suggestion_list);
        assertEquals(6, list.getAdapter().getItemCount());

        tap(activity, R.id.questionnaire_summary_finish_button);
        // In the new-user path, finishing starts the main screen.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Start page 3 is the tab index that `ProfileJobTest` selects for the profile tab.
        assertEquals(3, main.getIntExtra("START_PAGE", 0));
        // A new task: Back from the main screen leaves the app.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from that intent, the pager lands on item 3.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(3, ((ViewPager) mainActivity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void offlineUserIsCreatedFromPersonalDetails() throws Exception {
        // Mode 2 with no user stored: the personal step must create the user.
        new PreferencesManager(app).setUsingMode(2);
        QuestionnaireActivity activity = questionnaire(new Intent(app, QuestionnaireActivity.class)
                .putExtra("EDIT", false));

        ((EditText) activity.findViewById(R.id.input_personal_box1_1)).setText("Malee Rakdee");
        // Tapping the birth date field shows a date picker fragment tagged "dialog".
        tap(activity, R.id.input_personal_box1_2);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar dob = yearsAgo(45);
        // `Calendar` months are zero-based, as `DatePickerDialog.updateDate` expects, so the
        // values pass straight through.
        dialog.updateDate(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
        // The positive button commits the date. The idle lets its callback fill the field before
        // the next input.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.input_personal_box1_3)).setText(".");
        ((EditText) activity.findViewById(R.id.input_personal_box1_3)).setText("160");
        ((EditText) activity.findViewById(R.id.input_personal_box1_4)).setText("60");
        ((EditText) activity.findViewById(R.id.input_personal_box1_5)).setText("75");
        // Female, one personal illness box, two radio answers, then Next, which stores the user.
        tap(activity, R.id.radio_personal_box1_female, R.id.checkbox_personal_box2_1,
                R.id.radio_personal_box3_1_3, R.id.radio_personal_box3_2_3, R.id.btn_next_personal);

        // The user exists after the personal step alone, before the family step runs.
        User user = db().getUser();
        assertEquals("Malee Rakdee", user.getName());
        assertEquals("F", user.getGender());
        // Equal only because both dates sit at midnight; a picked date with another time would not
        // match.
        assertEquals(dob.getTime(), user.getDob());
        assertEquals(160, user.getHeight(), 0);
        assertEquals(60, user.getWeight(), 0);
        assertEquals(75, user.getWaistline(), 0);
        // Weight 60, height 160 and waistline 75 are stored in that order as "60.0", "160.0",
        // "75.0", with age 45 from the picked date.
        assertEquals(Arrays.asList("F", "45", "60.0", "160.0", "75.0"), answers(db().getQuestionnaire().get(0)));

        familyStep(activity, R.id.checkbox_family_box_1);
        // The family step brings the total to the same seven entries as the online path.
        assertEquals(7, db().getQuestionnaire().size());
        // 45, female: blood sugar, fats, breast and cervical screening follow age and gender.
        assertEquals(Arrays.asList("General health check", "Blood sugar", "Blood fats", "Breast cancer screening",
                "Cervical cancer screening"), groupNames(db().getRecommendCheckupGroups()));
        tap(activity, R.id.questionnaire_summary_finish_button);
        // The offline path also opens the main screen on page 3.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("START_PAGE", 0));
    }

    /** Stores a user and answers as the questionnaire leaves them (3 saved last). */
    public static void storeAnswered(DatabaseManager db, String... personalFamily) {
        // `personalFamily[0]` is the personal illness answer and `[1]` the family one. Fewer than
        // two arguments throws `ArrayIndexOutOfBoundsException`, and any extra arguments are
        // ignored.
        String[][] answers = {{"M", "55", "70.0", "170.0", "80.0"}, {personalFamily[0]}, {"1"}, {"2"},
                {"1"}, {"3"}, {personalFamily[1]}};
        // `ids[i]` pairs with `answers[i]`. Id 3, holding the family answer, is saved last, yet
        // the new-user test reads the family answer back at index 2.
        int[] ids = {1, 2, 4, 5, 6, 7, 3};
        for (int i = 0; i < ids.length; i++) {
            RealmList<RealmString> list = new RealmList<>();
            for (String answer : answers[i]) {
                list.add(new RealmString(answer));
            }
            // One save per id, so seven entries in all, matching what the questionnaire itself
            // stores.
            db.saveQuestionnaire(new Questionnaire(ids[i], list));
        }
    }

    @Test
    public void answersAreEditedFromTheProfile() throws Exception {
        String token = createAccount("somchai@example.com", "secret123");
        db().saveUser(new User(1, "somchai@example.com", "Somchai Jaidee", "M", "1101700203451",
                yearsAgo(55).getTime(), 70, 170, 80, token));
        storeAnswered(db(), "4", "9");
        new PreferencesManager(app).setUsingMode(1);
        // `START_PAGE` 3 opens straight on the profile tab, so no tab has to be selected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("START_PAGE", 3)).setup();

        tap(main.get(), R.id.btn_questionnaire_edit);
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        // The profile's edit button sends `EDIT` true, which switches the questionnaire to
        // prefilling and finishing.
        assertTrue(edit.getBooleanExtra("EDIT", false));
        QuestionnaireActivity activity = questionnaire(edit);
        // Prefilled from the stored personal answer "4".
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_personal_box2_4)).isChecked());
        // Ticks a second personal illness, then moves to the family step.
        tap(activity, R.id.checkbox_personal_box2_5, R.id.btn_next_personal);
        // Prefilled from the stored family answer "9".
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_family_box_9)).isChecked());
        // Ticking family box 1 is what leads to the "No illness in the family" line checked below.
        familyStep(activity, R.id.checkbox_family_box_1);
        tap(activity, R.id.questionnaire_summary_finish_button);
        assertTrue(activity.isFinishing());
        // In edit mode, finishing closes the questionnaire without starting the main screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The tab is expected to show the edited answers after this pause and resume.
        main.pause().resume();
        assertEquals("High blood pressure, High cholesterol",
                ((TextView) main.get().findViewById(R.id.text_profile_personal_illness)).getText().toString());
        assertEquals("No illness in the family",
                ((TextView) main.get().findViewById(R.id.text_profile_family_illness)).getText().toString());
        // Still seven entries: editing replaces the stored answers instead of adding new ones.
        assertEquals(7, db().getQuestionnaire().size());
    }
}
