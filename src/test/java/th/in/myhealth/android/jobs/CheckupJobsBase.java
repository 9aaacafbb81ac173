/*
 * Helpers shared by the checkup job tests, built on AppTest. They store a user in mode 1 (with a
 * server account) or mode 2, and seed checkups either in the store or on the StubServer. They open
 * MainActivity on its checkups tab and follow each activity it starts. Dialogs are answered only
 * after the main looper has run, and a RecyclerView is laid out at full height so all its rows
 * exist before their texts are read. A started service is run as Android would run it, and the
 * helper then waits until no checkup task is incomplete. Server reads and writes go through
 * APIManager and block in await until their callback has run.
 */
package th.in.myhealth.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.CheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.CheckupsResponse;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.ItemResult;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the checkup job tests share: the user of each mode, the screens followed as the app starts
 * them, dialogs answered, list rows read after laying the list out, started services run, and the
 * checkups the server holds.
 */
abstract class CheckupJobsBase extends AppTest {

    protected String onlineUser() throws Exception {
        // The account is created first, so the stored user carries the server's real token for
        // mode 1.
        String token = createAccount(EMAIL, "secret123");
        saveUser(token, 1);
        return token;
    }

    /** Offline use: the user entered in the questionnaire, without a token. */
    protected void offlineUser() {
        saveUser(null, 2);
    }

    /**
     * Every test user has id 1 and the same citizen id, which the QR import test also types as a
     * 13-character passcode.
     */
    private void saveUser(String token, int mode) {
        db().saveUser(new User(1, EMAIL, "Somchai Jaidee", "M", "1101700203451",
                new GregorianCalendar(1980, 0, 15).getTime(), 70, 170, 80, token));
        new PreferencesManager(app).setUsingMode(mode);
    }

    /** A checkup kept on this device only, with a total cholesterol of 170. */
    protected void localCheckup(int id, String hospital, java.util.Date checkedDate) {
        Checkup checkup = new Checkup();
        checkup.setId(id);
        checkup.setHospital(hospital);
        checkup.setCheckedDate(checkedDate);
        // The checkup is stored first, then its results are written by the same id. That single
        // result is item 14 at 170, with 200 passed as both bounds.
        db().updateHealthCheck(checkup);
        db().updateHealthCheckResults(id, java.util.Collections.singletonList(
                new ItemResult(0, db().getItem(14), "170", "", 200, 200)));
    }

    /** A checkup put on the server under this account, as another device of the user would. */
    protected Checkup serverCheckup(String token, String hospital, int itemId, String value) throws Exception {
        Checkup checkup = new Checkup();
        checkup.setHospital(hospital);
        checkup.setCheckedDate(new GregorianCalendar(2024, 0, 10).getTime());
        RealmList<ItemResult> results = new RealmList<>();
        // The range is empty and both bounds are 0; the tests that read this back look only at the
        // item and its value.
        results.add(new ItemResult(0, db().getItem(itemId), value, "", 0, 0));
        checkup.setItemResults(results);
        final List<Checkup> answer = new ArrayList<>();
        new APIManager(true).addCheckup(token, checkup, new ResponseCallback<CheckupResponse>() {
            @Override
            public void success(CheckupResponse response) {
                answer.add(response.getCheckup());
            }

            @Override
            public void failure(String message) {
                // Thrown while await idles the main looper, so a refused request ends the test
                // instead of leaving await to time out.
                throw new AssertionError(message);
            }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    protected MainActivity checkupsTab() {
        // START_PAGE 1 opens MainActivity on its checkups tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.START_PAGE, 1);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected <T extends Activity> T follow(Activity from, Class<T> next) {
        // Takes the next activity the given screen started, checks it is the expected class, and
        // builds it with that same intent so its extras arrive as they would in the app.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected <T extends android.app.Dialog> T dialog(FragmentActivity activity, String tag) {
        // Showing a DialogFragment commits later through the main looper, so idling first lets the
        // fragment be added and its dialog be created.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (T) fragment.getDialog();
    }

    /** Dialog buttons answer through a message to the main looper. */
    protected static void press(View button) {
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks each named entry of the dialog's list. A name not in the list is passed over without
     * failing, and a name given twice is clicked twice.
     */
    protected void check(AlertDialog dialog, String... names) {
        ListView list = dialog.getListView();
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i).toString())) {
                    // performItemClick needs a row view; a fresh one from the adapter is enough
                    // for the list to record the click.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
    }

    protected View row(Activity activity, String text) {
        return row(activity, R.id.save_form_recyclerview, text);
    }

    /** The row of the list showing this text. */
    protected View row(Activity activity, int listId, String text) {
        // Returns the first row with an exact text match; a row holding the text only as part of a
        // longer string does not match.
        for (View row : rows(activity, listId)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The rows of the list, after laying the whole list out. */
    protected static List<View> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // An unbounded height makes the RecyclerView lay out every row, not only those one screen
        // would show. The width of 1080 is just a fixed size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth-first. The children of a TextView are not visited, and views that
        // are neither TextView nor ViewGroup add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static Map<Integer, String> values(Checkup checkup) {
        Map<Integer, String> values = new HashMap<>();
        for (ItemResult result : checkup.getItemResults()) {
            // Keyed by item id, so if a checkup has two results for the same item, only the later
            // value is kept.
            values.put(result.getItemId(), result.getValue());
        }
        return values;
    }

    /** Hands the started service over as Android would (others started before are passed by). */
    protected void runService(Class<? extends android.app.Service> service) throws Exception {
        Intent intent;
        // Passes over the intents of other services started earlier. Fails when the queue runs out
        // before the wanted service turns up.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(service.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Done once every checkup task is complete; a task the service leaves incomplete makes
        // await fail after ten seconds.
        await(() -> db().getIncompleteCheckupTask().isEmpty());
    }

    protected List<Checkup> serverCheckups(String token) throws Exception {
        // The outer list stays empty until the callback adds the server's list, which is what
        // await waits on.
        final List<List<Checkup>> answer = new ArrayList<>();
        new APIManager(true).getCheckups(token, new ResponseCallback<CheckupsResponse>() {
            @Override
            public void success(CheckupsResponse response) {
                answer.add(response.getCheckups());
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }
}
