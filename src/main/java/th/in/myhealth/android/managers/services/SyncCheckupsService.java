package th.in.myhealth.android.managers.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.CheckupsResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.CheckupTask;

/**
 * Sends the incomplete CheckupTasks first, one at a time through ModifyCheckupService in the order
 * they were made, so an edit or delete queued after an unsent add goes out once the add has given
 * the checkup its server id. Then fetches the user's checkups from the server with the "token"
 * extra, stores them and broadcasts BROADCAST_SYNC_CHECKUP. The requests are asynchronous; the
 * service stops when the fetch ends. A start while tasks are being sent is served by that fetch.
 */
public class SyncCheckupsService extends Service {

    public static final String ACTION_SYNC_CHECKUP = "th.in.myhealth.android.BROADCAST_SYNC_CHECKUP";
    public static final String EXTRA_TOKEN = "token";

    private static final String LOG_TAG = SyncCheckupsService.class.getSimpleName();

    private final List<Integer> mTaskIds = new ArrayList<>();
    private boolean mSendingTasks;
    private String mToken;
    private int mStartId;

    /** A task ended (completed or failed): the next one goes out. */
    private final BroadcastReceiver mTaskEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ModifyCheckupReceiver.STATUS_STARTED.equals(intent.getStringExtra(ModifyCheckupReceiver.EXTRA_STATUS))) {
                sendNextTask();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mToken = intent.getStringExtra(EXTRA_TOKEN);
        mStartId = startId;
        if (!mSendingTasks) {
            mSendingTasks = true;
            for (CheckupTask task : DatabaseManager.getInstance(this).getIncompleteCheckupTask()) {
                mTaskIds.add(task.getId());
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(mTaskEndReceiver, new IntentFilter(ModifyCheckupReceiver.ACTION));
            sendNextTask();
        }
        return START_NOT_STICKY;
    }

    private void sendNextTask() {
        DatabaseManager db = DatabaseManager.getInstance(this);
        // A task that another start of ModifyCheckupService has completed meanwhile is passed by.
        while (!mTaskIds.isEmpty() && db.getCheckupTask(mTaskIds.get(0)) == null) {
            mTaskIds.remove(0);
        }
        if (!mTaskIds.isEmpty()) {
            startService(new ModifyCheckupIntent(this).buildModifyCheckupIntent(mTaskIds.remove(0)));
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaskEndReceiver);
        mSendingTasks = false;
        new APIManager(true).getCheckups(mToken, new ResponseCallback<CheckupsResponse>() {
            @Override
            public void success(CheckupsResponse response) {
                DatabaseManager.getInstance(SyncCheckupsService.this).saveHealthChecksFromServer(response.getCheckups());
                LocalBroadcastManager.getInstance(SyncCheckupsService.this).sendBroadcast(new Intent(ACTION_SYNC_CHECKUP));
                stopSelf(mStartId);
            }

            @Override
            public void failure(String errorMessage) {
                Log.e(LOG_TAG, errorMessage);
                stopSelf(mStartId);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
