/*
 * Robolectric tests for the main screen and the screens its menus open: the four tabs with the
 * unread badge and the checkups FAB, the trend tab's charts of stored checkups, logout with its
 * unsent-checkup warning, the offline menu, and the checkup programs screen. storeCheckup writes
 * checkups straight to the database the way the save form stores them, and trendRows flattens the
 * trend list into one string per row so a whole screen can be compared at once. click and idle
 * press a framework or support dialog button and drain the main looper so the handlers' posted
 * work runs before the next assertion.
 */
package th.in.myhealth.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.AboutActivity;
import th.in.myhealth.android.activities.EnterCheckupProgram;
import th.in.myhealth.android.activities.LoginActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.RegisterActivity;
import th.in.myhealth.android.fragments.BloodCheckupsFragment;
import th.in.myhealth.android.fragments.ProfileFragment;
import th.in.myhealth.android.fragments.RecommendationFragment;
import th.in.myhealth.android.fragments.TrendFragment;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.responsemodels.RegisterNotificationResponse;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenJobsTest extends AppTest {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A checkup stored as the save form stores it (month -1: no date): item id, value pairs judged by the catalog's ranges. */
    private Checkup storeCheckup(int id, int month, Object... itemValues) {
        // itemValues alternates an Integer item id and a String value, e.g. storeCheckup(1, 0, 22,
        // "150") stores item 22 with "150" dated 10 January 2024; an odd count ends in
        // ArrayIndexOutOfBoundsException and other types in ClassCastException.
        RealmList<ItemResult> results = new RealmList<>();
        for (int i = 0; i < itemValues.length; i += 2) {
            // The id must exist in the catalog, since the item is dereferenced right after for its
            // default ranges.
            Item item = db().getItem((Integer) itemValues[i]);
            // Each result copies the item's default range and its minimum and maximum, which the
            // trend tab uses to sort abnormal items first.
            results.add(new ItemResult(0, item, (String) itemValues[i + 1], item.getDefaultRange(),
                    item.getDefaultMinRange(), item.getDefaultMaxRange()));
        }
        Checkup checkup = new Checkup();
        checkup.setId(id);
        checkup.setCheckedDate(month < 0 ? null : new GregorianCalendar(2024, month, 10).getTime());
        checkup.setHospital("Siriraj");
        checkup.setItemResults(results);
        // Returns what updateHealthCheck returns, whose getId the logout test uses to create a
        // task.
        return db().updateHealthCheck(checkup);
    }

    private void click(Dialog dialog, int which) {
        // Logout and clear-data dialogs may be framework or support AlertDialogs, so the button is
        // taken through whichever class the dialog is.
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String nextStarted(Activity activity) {
        // Consumes the next started intent, so two calls in a row read two different starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Four tabs, the unread count from the server on the recommendations tab, FAB on the checkups tab only. */
    @Test
    public void mainScreenShowsTabsBadgeAndFab() throws Exception {
        storeUser(true);
        // Two doctor messages on the server should appear as "2" on the recommendations tab badge.
        server.addDoctorMessage(EMAIL, "Eat less salt", "<p>Less salt.</p>");
        server.addDoctorMessage(EMAIL, "Walk daily", "<p>30 minutes.</p>");
        MainActivity activity = main();

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        TextView badge = tabs.getTabAt(2).getCustomView().findViewById(R.id.tab_menu_notification_number_text);
        // The count comes from the server, so the badge is waited on until it becomes visible.
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(4, tabs.getTabCount());
        List<Class<?>> pages = Arrays.asList(TrendFragment.class, BloodCheckupsFragment.class,
                RecommendationFragment.class, ProfileFragment.class);
        View fab = activity.findViewById(R.id.checkup_fab_menu);
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            idle();
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>",
            // which is how each tab's fragment is found.
            Object page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(i, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            assertEquals(pages.get(i), page.getClass());
            // The FAB menu is visible on index 1, the checkups tab, and gone on the other three.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, fab.getVisibility());
        }
    }

    /** Abnormal items, then doctor-interest items, then body-scale items; BP as one chart of two sets. */
    @Test
    public void trendTabChartsStoredCheckups() throws Exception {
        storeUser(false);
        // January: high sugar; June: high systolic pressure.
        storeCheckup(1, 0, 22, "150", 2, "130", 3, "85", 14, "180", 901, "70");
        storeCheckup(2, 5, 22, "95", 2, "150", 3, "80", 901, "72");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Section titles have no chart and show their label alone; chart rows list each set's
        // points in date order, e.g. weight is 70 in January and 72 in June.
        assertEquals(Arrays.asList("Abnormal results", "ความดันโลหิต | 85@Jan 10, 2024 80@Jun 10, 2024 | 130@Jan 10, 2024 150@Jun 10, 2024",
                "Fasting blood sugar (FBS) | 150@Jan 10, 2024 95@Jun 10, 2024", "Of interest to your doctor",
                "Total cholesterol | 180@Jan 10, 2024", "Body composition", "Weight | 70@Jan 10, 2024 72@Jun 10, 2024"),
                trendRows(controller.get()));

        // March: systolic only, sugar not a number, a result without a value; no date: diastolic only.
        storeCheckup(3, 2, 2, "160", 22, "high", 50, null);
        // The undated checkup's points have an empty date label and come first, as in "70@" and
        // "130@" below.
        storeCheckup(4, -1, 3, "70", 22, "130");
        // Pausing and resuming makes the trend tab reload from the database so the two new
        // checkups show.
        controller.pause().resume();
        List<String> rows = trendRows(controller.get());
        assertEquals("ความดันโลหิต | 70@ 85@Jan 10, 2024 80@Jun 10, 2024 | 130@Jan 10, 2024 160@Mar 10, 2024 150@Jun 10, 2024", rows.get(1));
        assertEquals("Fasting blood sugar (FBS) | 130@ 150@Jan 10, 2024 95@Jun 10, 2024", rows.get(2));

        // With the weighed checkups gone, so is the body composition section.
        db().softDeleteHealthCheck(db().getHealthCheckFromRealmId(1).getCheckupId());
        db().softDeleteHealthCheck(db().getHealthCheckFromRealmId(2).getCheckupId());
        controller.pause().resume();
        assertFalse(trendRows(controller.get()).contains("Body composition"));
    }

    /** The trend list's rows: a section title, or a chart's title and its sets, each point as value@date label. */
    private static List<String> trendRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.trend_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and laying out binds the holder at position i;
            // findViewHolderForAdapterPosition returns null for a position that is not bound.
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            ScatterChart chart = row.findViewById(R.id.graph);
            // Section rows have no graph view and carry their title in a different view than chart
            // rows.
            StringBuilder text = new StringBuilder(((TextView) (chart == null ? row.findViewById(R.id.trend_group_adapter_label_title_text)
                    : row.findViewById(R.id.text_trend_title))).getText());
            for (IScatterDataSet set : chart == null ? new ArrayList<IScatterDataSet>() : chart.getData().getDataSets()) {
                text.append(" |");
                for (int e = 0; e < set.getEntryCount(); e++) {
                    Entry point = set.getEntryForIndex(e);
                    // The float value is truncated to an int, e.g. 85.0 becomes 85, and the x
                    // index picks the date label from the chart's x values.
                    text.append(" ").append((int) point.getVal()).append("@").append(chart.getData().getXVals().get(point.getXIndex()));
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Logout warns while a checkup is unsent; cancel keeps everything, log out clears it and opens login. */
    @Test
    public void logoutWarnsThenClearsData() throws Exception {
        String device = FirebaseInstanceId.getInstance().getToken();
        Answer<RegisterNotificationResponse> registered = new Answer<>();
        new APIManager().registerNotification(storeUser(true), device, "android", registered);
        await(() -> registered.succeeded);
        // An "addCheckup" task for the stored checkup counts as an unsent checkup and triggers the
        // logout warning.
        db().createCheckupTask("addCheckup", storeCheckup(1, 0, 22, "95").getId());
        MainActivity activity = main();

        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity));

        shadowOf(activity).clickMenuItem(R.id.logout);
        // In this warning the positive button cancels: the user stays and the main screen keeps
        // running.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(db().getUser());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.logout);
        // The negative button is the one that logs out, clearing the user, checkups and tasks and
        // opening login.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(db().getUser());
        assertEquals(0, db().getAllHealthChecks().size());
        assertEquals(0, db().getIncompleteCheckupTask().size());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
        // Removing the device token from the server happens asynchronously after logout.
        await(() -> !server.getDeviceTokens(EMAIL).contains(device));
    }

    /** Offline menu: about, register (RECOMMEND_REGISTER), clear data only after its confirmation. */
    @Test
    public void offlineMenuRegisterAboutAndClearData() throws Exception {
        storeUser(false);
        storeCheckup(1, 0, 22, "95");
        MainActivity activity = main();

        // The offline menu uses its own about item id, separate from the online menu's.
        shadowOf(activity).clickMenuItem(R.id.about_offline);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity));
        shadowOf(activity).clickMenuItem(R.id.register);
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The default is false, so true proves the register intent carried RECOMMEND_REGISTER.
        assertTrue(register.getBooleanExtra("RECOMMEND_REGISTER", false));

        shadowOf(activity).clickMenuItem(R.id.clear_data);
        idle();
        // Here the negative button cancels, so the stored checkup remains; the positive button
        // below clears.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db().getAllHealthChecks().size());

        shadowOf(activity).clickMenuItem(R.id.clear_data);
        idle();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db().getUser());
        assertEquals(0, db().getAllHealthChecks().size());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }

    /** The agreement on the first visit only, the bundled programs listed, submit confirmed by a snackbar. */
    @Test
    public void checkupProgramsAgreementListAndSubmit() throws Exception {
        storeUser(false);
        EnterCheckupProgram activity = Robolectric.buildActivity(EnterCheckupProgram.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // The agreement is shown as soon as the programs screen is built and is closed by its own
        // close button.
        agreement.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(agreement.isShowing());

        RecyclerView list = activity.findViewById(R.id.list_checkup_program);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The list holds the four bundled programs, with the basic checkup first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Basic health checkup", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.enter_checkup_program_adapter_title_text)).getText().toString());

        ViewGroup content = activity.findViewById(R.id.coordinator_layout);
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The snackbar is added as the last child of the coordinator layout, and its text is the
        // platform "ok" string.
        View snackbar = content.getChildAt(content.getChildCount() - 1);
        assertTrue(snackbar instanceof Snackbar.SnackbarLayout);
        assertEquals(activity.getString(android.R.string.ok),
                ((TextView) snackbar.findViewById(R.id.snackbar_text)).getText().toString());

        // Resetting ShadowDialog clears the latest dialog, so a null after the second build shows
        // the agreement was not shown again.
        ShadowDialog.reset();
        Robolectric.buildActivity(EnterCheckupProgram.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
