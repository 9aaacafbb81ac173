package th.in.myhealth.android.managers.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.CheckupsResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;

/**
 * Fetches the user's checkups from the server with the "token" extra, stores them and broadcasts
 * BROADCAST_SYNC_CHECKUP. The request is asynchronous; the service stops when it ends.
 */
public class SyncCheckupsService extends Service {

    public static final String ACTION_SYNC_CHECKUP = "th.in.myhealth.android.BROADCAST_SYNC_CHECKUP";
    public static final String EXTRA_TOKEN = "token";

    private static final String LOG_TAG = SyncCheckupsService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new APIManager(true).getCheckups(intent.getStringExtra(EXTRA_TOKEN), new ResponseCallback<CheckupsResponse>() {
            @Override
            public void success(CheckupsResponse response) {
                DatabaseManager.getInstance(SyncCheckupsService.this).saveHealthChecksFromServer(response.getCheckups());
                LocalBroadcastManager.getInstance(SyncCheckupsService.this).sendBroadcast(new Intent(ACTION_SYNC_CHECKUP));
                stopSelf(startId);
            }

            @Override
            public void failure(String errorMessage) {
                Log.e(LOG_TAG, errorMessage);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
