/*
 * Exercises the recommendations tab (index 2) of the main screen against the test server. It
 * covers listing doctor messages with unread ones in bold, opening one in
 * `RecommendationDetailActivity`, deleting it, the register prompt in offline use, and push
 * notifications from `MessagingService` that lead back to the tab and message. `serverStatus()`
 * asks the server for a message's status, so a test can wait for changes the app sends in the
 * background. `rows()` lays out the list and turns each row into its title plus a bold marker,
 * which most assertions compare against.
 */
package th.in.myhealth.android.jobs;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.activities.RecommendationDetailActivity;
import th.in.myhealth.android.activities.RegisterActivity;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.MessagesResponse;
import th.in.myhealth.android.managers.services.MessagingService;
import th.in.myhealth.android.models.Recommendation;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendationJobsTest extends AppTest {

    /** Status of the message as the server lists it; -1 when it lists it no more. */
    private int serverStatus(String token, int id) throws Exception {
        // Filled by the callback. `done` is also set on failure, so the wait ends either way, and
        // a failed request then reads as -1.
        List<Recommendation> listed = new ArrayList<>();
        boolean[] done = {false};
        new APIManager().getMessages(token, new ResponseCallback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse response) {
                listed.addAll(response.getRecommendations());
                done[0] = true;
            }

            @Override
            public void failure(String message) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // Linear search by id. -1 covers both a message the server no longer lists and a failed
        // request.
        for (Recommendation r : listed) {
            if (r.getId() == id) {
                return r.getStatus();
            }
        }
        return -1;
    }

    /** Titles on the recommendations tab, unread ones marked "*" (bold). */
    private List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recommendation_list);
        // Measuring and laying out at a fixed 1080 by 1920 makes the `RecyclerView` bind its view
        // holders. Without a layout, `findViewHolderForAdapterPosition` has no holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recommendation_adapter_title_text);
            // A null typeface counts as not bold. For example, an unread "Walk daily" row reads
            // "Walk daily*", and after it is read it reads "Walk daily".
            rows.add(title.getText() + (title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0 ? "*" : ""));
        }
        return rows;
    }

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The server's messages listed, unread bold; opening one marks it read there, deleting it removes it. */
    @Test
    public void recommendationsListOpenReadAndDelete() throws Exception {
        // The token is kept so `serverStatus` can query the server as this user.
        String token = storeUser(true);
        int salt = server.addDoctorMessage(EMAIL, "Eat less salt", "<p>Less salt.</p>");
        int walk = server.addDoctorMessage(EMAIL, "Walk daily", "<p>30 minutes.</p>");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // The list fills from the server in the background, so the test waits for both rows.
        await(() -> rows(activity).size() == 2);
        assertTrue(rows(activity).contains("Eat less salt*"));
        assertTrue(rows(activity).contains("Walk daily*"));

        RecyclerView list = activity.findViewById(R.id.recommendation_list);
        // Row order is not asserted, so the position is found by title.
        list.findViewHolderForAdapterPosition(rows(activity).indexOf("Eat less salt*")).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The detail intent carries the server's id for the message.
        assertEquals(salt, open.getIntExtra(RecommendationDetailActivity.EXTRA_RECOMMENDATION_ID, -1));
        // The main screen is paused as it would be while the detail screen covers it.
        controller.pause();
        ActivityController<RecommendationDetailActivity> detail = Robolectric.buildActivity(RecommendationDetailActivity.class, open).setup();
        assertEquals("Eat less salt", ((TextView) detail.get().findViewById(R.id.text_recommendation_title)).getText().toString());
        // Opening the message is expected to change its status on the server to 1. The change is
        // sent in the background, so the test waits for it.
        await(() -> serverStatus(token, salt) == 1);
        detail.pause().stop().destroy();
        controller.resume();
        // After the detail screen closes and the main screen resumes, the opened message loses its
        // bold marker while the other keeps it.
        await(() -> rows(activity).contains("Eat less salt"));
        assertTrue(rows(activity).contains("Walk daily*"));

        controller.pause();
        detail = Robolectric.buildActivity(RecommendationDetailActivity.class, open).setup();
        // The delete menu item asks for confirmation, and the positive button of the latest dialog
        // confirms.
        shadowOf(detail.get()).clickMenuItem(R.id.delete_message_action_menu);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.get().isFinishing());
        // Deleted on the server once it is no longer listed there.
        await(() -> serverStatus(token, salt) == -1);
        controller.resume();
        // After resume, only the remaining unread message is listed.
        await(() -> rows(activity).size() == 1);
        assertEquals("Walk daily*", rows(activity).get(0));

        // The row reused for a tip shows no doctor.
        controller.pause();
        // A message with `type` 4 is written straight to the local database; id 900 exists only
        // there.
        db().saveRecommendations(Collections.singletonList(new Gson().fromJson(
                "{\"id\": 900, \"title\": \"Drink water\", \"type\": 4}", Recommendation.class)));
        // With the walk message set to status 2, the tip is the only row left, as the wait below
        // requires.
        db().updateRecommendationStatus(db().getRecommendation(walk), 2);
        controller.resume();
        await(() -> rows(activity).equals(Collections.singletonList("Drink water*")));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.recommendation_adapter_doctor_name_text).getVisibility());
    }

    /** Offline: the recommendations tab prompts to register and opens RegisterActivity with RECOMMEND_REGISTER. */
    @Test
    public void offlineRecommendationsPromptRegister() throws Exception {
        // No account is set up here, so the tab shows its register prompt instead of a list.
        storeUser(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommendation_error_layout).getVisibility());
        activity.findViewById(R.id.btn_recommendation_list_error_login).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The register screen is opened with `RECOMMEND_REGISTER` set.
        assertTrue(register.getBooleanExtra("RECOMMEND_REGISTER", false));

        // A stored user with an account, still in offline use: the prompt stays, no list is filled.
        db().saveUser(new User(1, EMAIL, "Somchai Jaidee", "M", null, null, 70, 170, 80, createAccount(EMAIL, "secret123")));
        // Resuming with a stored user and token still leaves the mode offline.
        controller.pause().resume();
        idle();
        answerQueued(2000);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommendation_error_layout).getVisibility());
    }

    /** The notification of a pushed message opens the recommendations tab and that message. */
    @Test
    public void notificationOpensTabAndMessage() throws Exception {
        storeUser(true);
        int id = server.addDoctorMessage(EMAIL, "Eat less salt", "<p>Less salt.</p>");
        // Created through Robolectric so `onMessageReceived` runs with a real service context.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // The data carries the message id along with a title and body.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message_id", String.valueOf(id)).addData("title", "Doctor").addData("body", "Eat less salt").build());
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Takes the intent wrapped by the first notification's content `PendingIntent`, i.e. what
        // tapping it would launch.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        // The main screen opens the message after setup, so the test waits for a started activity
        // before checking the tab.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendationDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(RecommendationDetailActivity.EXTRA_RECOMMENDATION_ID, -1));

        // A notification with the tab but no message id opens the tab alone.
        MainActivity tabOnly = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.KEY_NOTIFICATION_TAB, "2")).setup().get();
        assertEquals(2, ((TabLayout) tabOnly.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        // Tapped once nobody is stored (logged out), it opens no message.
        db().clearUserData();
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        idle();
        // With no user stored, the same tapped intent opens no message.
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
    }
}
