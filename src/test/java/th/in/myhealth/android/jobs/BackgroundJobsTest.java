/*
 * Tests the app's background services against the StubServer. SyncCheckupsService pulls the
 * server's checkups into the store when the main screen starts. ModifyCheckupService uploads
 * queued checkup tasks while MainActivity shows a progress bar and then recounts the notification
 * badge. MessagingService fetches a pushed doctor message by its id. Each test stores a logged-in
 * user first and builds MainActivity. It then hands the service Android was asked to start to
 * Robolectric by hand, and waits on the main looper until the store or the views change.
 */
package th.in.myhealth.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.GregorianCalendar;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.CheckupResponse;
import th.in.myhealth.android.managers.services.MessagingService;
import th.in.myhealth.android.managers.services.ModifyCheckupIntent;
import th.in.myhealth.android.managers.services.ModifyCheckupService;
import th.in.myhealth.android.managers.services.SyncCheckupsService;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobsTest extends AppTest {

    /**
     * Builds an unsaved checkup dated 1 March 2024 (GregorianCalendar counts months from 0, so 2
     * is March). It has one result for item 22, carrying that item's default range and bounds.
     * Item 22 must already be in the store.
     */
    private Checkup checkup(int id, String fbs) {
        Item item = db().getItem(22);
        RealmList<ItemResult> results = new RealmList<>();
        results.add(new ItemResult(0, item, fbs, item.getDefaultRange(), item.getDefaultMinRange(), item.getDefaultMaxRange()));
        Checkup checkup = new Checkup();
        checkup.setId(id);
        checkup.setCheckedDate(new GregorianCalendar(2024, 2, 1).getTime());
        checkup.setHospital("Siriraj");
        checkup.setItemResults(results);
        return checkup;
    }

    /**
     * Runs ModifyCheckupService as Android would, without the controller's idling, so that the
     * main thread next runs just the start broadcasts, before the server's answer.
     */
    private void runModifyService(Intent intent) {
        assertEquals(ModifyCheckupService.class.getName(), intent.getComponent().getClassName());
        // Runs everything queued so far, so that the single task run after onStartCommand is one
        // the service itself posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls onStartCommand directly instead of the controller's startCommand, which would also
        // idle the main looper and let the server's answer be handled.
        Robolectric.buildService(ModifyCheckupService.class, intent).create().get().onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Main start in mode 1 syncs the server's checkups into the store and the checkups tab shows them. */
    @Test
    public void mainStartSyncsServerCheckups() throws Exception {
        String token = storeUser(true);
        // Stays 0 until the callback runs. A failure sets it to -1, so await ends either way and
        // the id check below fails instead of timing out.
        int[] serverId = {0};
        // Added from the user's other phone.
        new APIManager(true).addCheckup(token, checkup(1, "95"), new ResponseCallback<CheckupResponse>() {
            @Override
            public void success(CheckupResponse response) {
                serverId[0] = response.getCheckup().getCheckupId();
            }

            @Override
            public void failure(String message) {
                serverId[0] = -1;
            }
        });
        await(() -> serverId[0] != 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.save_list_recyclerview);
        // The checkup so far exists only on the server, so the list starts empty.
        assertEquals(0, list.getAdapter().getItemCount());

        // MainActivity only asks Android to start the sync service; the test takes that intent and
        // runs the service itself.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncCheckupsService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncCheckupsService.class, sync).create().startCommand(0, 1);
        await(() -> list.getAdapter().getItemCount() == 1);
        Checkup stored = db().getAllHealthChecks().get(0);
        // The stored checkup carries the id the server gave it, not the local id 1 it was sent
        // with.
        assertEquals(serverId[0], stored.getCheckupId());
        assertEquals("95", stored.getItemResults().get(0).getValue());
        assertEquals(22, stored.getItemResults().get(0).getItem().getId());
    }

    /**
     * Uploading an imported checkup shows the progress bar until the service ends and the
     * badge is recounted on completion; a refused task hides the bar and stays queued.
     */
    @Test
    public void modifyServiceDrivesProgressBarAndBadge() throws Exception {
        storeUser(true);
        String qr = server.issueHospitalCheckup("Siriraj", "123456", "2024-03-01", Collections.singletonMap(22, "150"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the services MainActivity started while being created, so the next started service
        // is the upload queued by the import.
        shadowOf(app).clearStartedServices();
        TextView badge = ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).getCustomView()
                .findViewById(R.id.tab_menu_notification_number_text);
        View progress = activity.findViewById(R.id.progress_run_tasks);

        // A doctor's message pushed meanwhile is stored, not yet counted on the badge.
        int message = server.addDoctorMessage(EMAIL, "Eat less salt", "<p>Less salt.</p>");
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message_id", String.valueOf(message)).build());
        // The message is in the store as unread, but the badge is recounted only when the upload
        // service ends, so it is still hidden.
        await(() -> db().countUnReadRecommendations() == 1);
        assertEquals(View.GONE, badge.getVisibility());

        // Import by QR code from the checkups tab, which queues the upload.
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        activity.findViewById(R.id.checkup_scan_qr_code_fab).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers the QR text as the scanner's result under the SCAN_RESULT extra, as the
        // scanning activity would return it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.inputPassword)).setText("123456");
        confirm.findViewById(R.id.btnSubmit).performClick();
        // The upload service is started only after the server has answered the passcode and the
        // checkup is stored.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // The id from the hospital's import. After the upload the server gives the checkup a new
        // id, so this one must differ afterwards.
        int issuedId = db().getAllHealthChecks().get(0).getCheckupId();

        runModifyService(shadowOf(app).getNextStartedService());
        // Visible straight after the start broadcast, because the server's answer has not been
        // handled yet.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, db().getIncompleteCheckupTask().size());
        assertNotEquals(issuedId, db().getAllHealthChecks().get(0).getCheckupId());
        // The one unread message stored earlier is counted now that the service has ended.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A queued edit the server refuses: that checkup never reached it.
        Checkup local = db().updateHealthCheck(checkup(7, "90"));
        runModifyService(new ModifyCheckupIntent(app).buildModifyCheckupIntent(
                db().createCheckupTask("editCheckup", local.getId()).getId()));
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        // The refused task is not marked done and stays in the incomplete list for a later run.
        assertEquals(1, db().getIncompleteCheckupTask().size());
    }

    /** A pushed message is fetched and stored, and the open recommendations list reloads. */
    @Test
    public void pushedMessageRefreshesRecommendations() throws Exception {
        storeUser(true);
        server.addDoctorMessage(EMAIL, "Eat less salt", "<p>Less salt.</p>");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        RecyclerView list = activity.findViewById(R.id.recommendation_list);
        // The first message is loaded when the recommendations tab opens, before any push.
        await(() -> list.getAdapter().getItemCount() == 1);

        int id = server.addDoctorMessage(EMAIL, "Walk daily", "<p>30 minutes.</p>");
        // The push carries the message id, plus a title and body. The service fetches the message
        // from the server by that id and stores it.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message_id", String.valueOf(id))
                        .addData("title", "Doctor").addData("body", "Walk daily").build());
        // The open list reloads without the tab being selected again.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(db().getRecommendation(id) != null);
    }
}
