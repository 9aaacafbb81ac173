/*
 * Drives the main screen's profile tab through Robolectric and checks what it shows, how edits are
 * saved and the recommended checkup list. `profile()` builds the shared start for each test: a
 * stored user and answers, a using mode, and the main screen switched to tab 3. `editProfile()`
 * taps the edit button and builds `EditProfileActivity` from the intent that tap sent.
 * `serverUser()` logs in again to read back what the server holds. Mode 1 tests save through the
 * server and check both the server and the local copy, while mode 2 checks a save that stays
 * local.
 */
package th.in.myhealth.android.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.EditProfileActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.RecommendCheckupActivity;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.LoginResponse;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.RecommendCheckupGroup;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.storeAnswered;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.tap;
import static th.in.myhealth.android.jobs.QuestionnaireJobTest.yearsAgo;

/** The profile tab, editing the profile (server in mode 1, local otherwise), recommended checkups. */
public class ProfileJobTest extends AppTest {

    /** A stored user with answers, mode set, main screen opened on its profile tab. */
    private ActivityController<MainActivity> profile(int mode, String token) {
        // The last constructor argument is the token. A real one from `createAccount` lets server
        // saves go through, while a made-up one drives the refusal test.
        db().saveUser(new User(1, "somchai@example.com", "Somchai Jaidee", "M", "1101700203451",
                yearsAgo(55).getTime(), 70, 170, 80, token));
        // Personal answer "4" and family answer "9" are what the tab later renders as the two
        // illness lines asserted in the first test.
        storeAnswered(db(), "4", "9");
        // Stored before the activity is built, so the mode is already in place during setup.
        new PreferencesManager(app).setUsingMode(mode);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        // Runs the main-looper work posted by the tab switch, so the profile page is in place
        // before callers look up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Throws `NullPointerException` if no view with that id is under `root`, and
     * `ClassCastException` if the view is not a `TextView`.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private EditProfileActivity editProfile(MainActivity main) {
        tap(main, R.id.btn_profile_edit);
        // `getNextStartedActivity` takes the intent the tap queued, extras included. Robolectric
        // does not launch it, so the screen is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    private User serverUser() throws Exception {
        // A one-element array lets the anonymous callback hand the user back, since captured
        // locals must be effectively final.
        final User[] user = new User[1];
        new APIManager().login("somchai@example.com", "secret123", new ResponseCallback<LoginResponse>() {
            @Override
            public void success(LoginResponse response) {
                user[0] = response.getUser();
            }

            // A failed login leaves `user[0]` null, so the wait below does not end on failure.
            @Override
            public void failure(String message) {
            }
        });
        await(() -> user[0] != null);
        return user[0];
    }

    @Test
    public void profileIsShownAndEditedOnTheServer() throws Exception {
        ActivityController<MainActivity> main = profile(1, createAccount("somchai@example.com", "secret123"));
        // `getRootView` gives the whole window, so lookups through `page` reach every view of the
        // tab. The same object is read again after resume.
        View page = main.get().findViewById(R.id.text_profile_name).getRootView();
        assertEquals("Somchai Jaidee", text(page, R.id.text_profile_name));
        assertEquals("Height 170.0 cm", text(page, R.id.text_profile_height));
        assertEquals("High blood pressure", text(page, R.id.text_profile_personal_illness));
        assertEquals("Colon cancer", text(page, R.id.text_profile_family_illness));

        EditProfileActivity edit = editProfile(main.get());
        // In mode 1 the edit screen shows the stored citizen id, unlike the offline test where
        // that field is hidden.
        assertEquals("1101700203451", text(edit.getWindow().getDecorView(), R.id.input_edit_profile_citizen_id));
        ((EditText) edit.findViewById(R.id.input_edit_profile_name)).setText("Somchai Rakdee");
        ((EditText) edit.findViewById(R.id.input_edit_profile_weight)).setText("72");
        tap(edit, R.id.btn_edit_profile_edit);
        // The save goes over the network, so the test waits for the screen to finish instead of
        // checking right after the tap.
        await(edit::isFinishing);

        // Reading through a fresh login checks what the server stored, not only the local
        // database.
        User onServer = serverUser();
        assertEquals("Somchai Rakdee", onServer.getName());
        assertEquals(72, onServer.getWeight(), 0);
        assertEquals("Somchai Rakdee", db().getUser().getName());
        // The tab is expected to show the saved name and weight only after this pause and resume.
        main.pause().resume();
        assertEquals("Somchai Rakdee", text(page, R.id.text_profile_name));
        assertEquals("Weight 72.0 kg", text(page, R.id.text_profile_weight));
    }

    @Test
    public void serverRefusalKeepsTheStoredProfile() throws Exception {
        // The server does not know this token, so the save is refused.
        ActivityController<MainActivity> main = profile(1, "unknown-token");
        EditProfileActivity edit = editProfile(main.get());
        ((EditText) edit.findViewById(R.id.input_edit_profile_name)).setText("Somchai Rakdee");
        tap(edit, R.id.btn_edit_profile_edit);

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please log in again.", ShadowToast.getTextOfLatestToast());
        // On refusal the edit screen stays open and the local user keeps its old name.
        assertFalse(edit.isFinishing());
        assertEquals("Somchai Jaidee", db().getUser().getName());
    }

    @Test
    public void offlineProfileIsEditedLocally() throws Exception {
        ActivityController<MainActivity> main = profile(2, "");
        EditProfileActivity edit = editProfile(main.get());
        // In mode 2 the citizen id field is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.input_edit_profile_citizen_id).getVisibility());
        ((EditText) edit.findViewById(R.id.input_edit_profile_height)).setText("165");
        // Selects female, then saves; `tap` idles the looper after each click.
        tap(edit, R.id.radio_edit_profile_gender_female, R.id.btn_edit_profile_edit);

        // No wait is needed: a local save has finished the screen by the time the tap's looper
        // idle returns.
        assertTrue(edit.isFinishing());
        assertEquals(165, db().getUser().getHeight(), 0);
        assertEquals("F", db().getUser().getGender());
        main.pause().resume();
        assertEquals("Height 165.0 cm", text(main.get().getWindow().getDecorView(), R.id.text_profile_height));
    }

    @Test
    public void recommendedCheckupsAreListed() throws Exception {
        ActivityController<MainActivity> main = profile(2, "");
        // The groups are stored after the main screen is set up, so the list screen must read them
        // when it opens. `Gson.fromJson` reads this lenient JSON with single quotes and unquoted
        // names.
        db().saveRecommendCheckupGroup(Arrays.asList(new Gson().fromJson("[{id: 1, name: 'General health check',"
                + " items: [{str: 'Blood pressure'}, {str: 'Urinalysis'}]}, {id: 8, name: 'Colon cancer screening',"
                + " items: [{str: 'Colonoscopy'}]}]", RecommendCheckupGroup[].class)));

        tap(main.get(), R.id.profile_recommend_check_up_button);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        RecommendCheckupActivity list = Robolectric.buildActivity(RecommendCheckupActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.result_list);
        // Two groups stored give two rows. The first row shows its items joined by newlines in one
        // text view.
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("General health check", text(first, R.id.recommend_checkup_adapter_name_text));
        assertEquals("Blood pressure\nUrinalysis", text(first, R.id.recommend_checkup_adapter_items_text));
        assertEquals("Colon cancer screening",
                text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.recommend_checkup_adapter_name_text));
    }
}
