/*
 * Each push runs two steps in a fixed order: a notification is posted first, then the messages are
 * fetched with the stored user's token. The fetch only starts once showNotification returns, so
 * the notification appears even when no user is stored or the request fails. The stored
 * recommendations are written before the broadcast goes out, so a listener reloading on that
 * broadcast reads the new data.
 */
package th.in.myhealth.android.managers.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.MessagesResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.User;

/**
 * Handles a push message (data keys "message_id", "title", "body"): posts a notification that
 * opens the recommendations tab and that message, then fetches and stores the messages and
 * broadcasts BROADCAST_GET_MESSAGES so an open recommendations list reloads.
 */
public class MessagingService extends FirebaseMessagingService {

    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";

    private static final String LOG_TAG = MessagingService.class.getSimpleName();
    private static final String CHANNEL_ID = "messages";
    /**
     * Sent as a String extra, not an int.
     */
    private static final String TAB_RECOMMENDATION = "2";
    /**
     * One fixed id, so each new push replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A push without a message id falls back to MainActivity.DEFAULT_DOC_ADVICE, turned into a
        // string because the extra is sent as text.
        String messageId = data.get(KEY_MESSAGE_ID);
        showNotification(data.get(KEY_TITLE), data.get(KEY_BODY),
                messageId != null ? messageId : String.valueOf(MainActivity.DEFAULT_DOC_ADVICE));
        // Runs after the notification is posted, so that notification does not depend on a stored
        // user or a successful fetch.
        requestMessages();
    }

    private void showNotification(String title, String body, String messageId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.KEY_NOTIFICATION_TAB, TAB_RECOMMENDATION);
        intent.putExtra(MainActivity.KEY_DOC_ADVICE, messageId);
        // When MainActivity is already in the task, the activities above it are closed instead of
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // whose extras are overwritten, so tapping any of them delivers the latest message id;
        // FLAG_IMMUTABLE stops the intent from being filled in when it is sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating a channel whose id already exists does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.services_messages_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void requestMessages() {
        User user = DatabaseManager.getInstance(this).getUser();
        // Without a stored user there is no token, so no fetch is made.
        if (user == null) {
            return;
        }
        new APIManager(true).getMessages(user.getToken(), new ResponseCallback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse response) {
                // Stores before broadcasting, so a screen that reloads on the broadcast reads the
                // new messages.
                DatabaseManager.getInstance(MessagingService.this).saveRecommendations(response.getRecommendations());
                LocalBroadcastManager.getInstance(MessagingService.this).sendBroadcast(new Intent(GetMessagesReceiver.ACTION));
            }

            @Override
            public void failure(String errorMessage) {
                // A failed fetch is only logged; the notification already posted stays.
                Log.e(LOG_TAG, errorMessage);
            }
        });
    }
}
