/*
 * Runs one queued checkup change per start. The task id in the intent selects a CheckupTask, its
 * checkup is read from the database, and the task's action picks the add, edit or delete request.
 * Every request ends in finishTask or failTask, which broadcast the outcome and stop the service
 * for that startId. The DatabaseManager singleton is shared between the start and the callbacks,
 * which write the server's reply back through it.
 */
package th.in.myhealth.android.managers.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.BaseResponse;
import th.in.myhealth.android.managers.api.responsemodels.CheckupResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;

/**
 * Carries out one stored CheckupTask (add, edit or delete its checkup on the server). On success
 * the server's checkupId, url and qrcode are kept on the local checkup and the task is removed;
 * on failure the task stays incomplete. Progress is broadcast to ToStartSendCheckupReceiver and
 * ModifyCheckupReceiver.
 */
public class ModifyCheckupService extends Service {

    private static final String LOG_TAG = ModifyCheckupService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DatabaseManager db = DatabaseManager.getInstance(this);
        // An intent without the extra looks up id -1.
        final CheckupTask task = db.getCheckupTask(intent.getIntExtra(ModifyCheckupIntent.EXTRA_CHECKUP_TASK_ID, -1));
        // With no task to run, this start stops at once and sends no broadcast, so listeners never
        // see a start without an end.
        if (task == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Checkup checkup = db.getHealthCheckFromRealmId(task.getCheckupRealmId());
        String token = db.getUser().getToken();

        // Both start broadcasts go out before the request. SyncCheckupsService ignores "started"
        // and moves its queue on only at the later completed or failed status.
        sendStatus(ToStartSendCheckupReceiver.ACTION, ToStartSendCheckupReceiver.EXTRA_STATUS, ToStartSendCheckupReceiver.STATUS_START);
        sendStatus(ModifyCheckupReceiver.ACTION, ModifyCheckupReceiver.EXTRA_STATUS, ModifyCheckupReceiver.STATUS_STARTED);

        ResponseCallback<CheckupResponse> checkupCallback = new ResponseCallback<CheckupResponse>() {
            @Override
            public void success(CheckupResponse response) {
                // The server's id, url and qrcode replace the local values and are saved, so a
                // later delete of this checkup sends this checkupId.
                Checkup serverCheckup = response.getCheckup();
                checkup.setCheckupId(serverCheckup.getCheckupId());
                checkup.setUrl(serverCheckup.getUrl());
                checkup.setQrcode(serverCheckup.getQrcode());
                db.updateHealthCheck(checkup);
                finishTask(task, startId);
            }

            @Override
            public void failure(String errorMessage) {
                failTask(errorMessage, startId);
            }
        };

        APIManager apiManager = new APIManager(true);
        switch (task.getAction()) {
            case CheckupTask.ACTION_ADD:
                apiManager.addCheckup(token, checkup, checkupCallback);
                break;
            case CheckupTask.ACTION_EDIT:
                apiManager.editCheckup(token, checkup, checkupCallback);
                break;
            case CheckupTask.ACTION_DELETE:
                // Delete sends only the server id, and the reply carries nothing to copy back, so
                // the local checkup is left unchanged.
                apiManager.deleteCheckup(token, checkup.getCheckupId(), new ResponseCallback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse response) {
                        finishTask(task, startId);
                    }

                    @Override
                    public void failure(String errorMessage) {
                        failTask(errorMessage, startId);
                    }
                });
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * The task is removed before "end" is sent, because MainFragment hides its progress bar only
     * when no incomplete task is left.
     */
    private void finishTask(CheckupTask task, int startId) {
        DatabaseManager.getInstance(this).removeCheckupTask(task.getId());
        sendStatus(ModifyCheckupReceiver.ACTION, ModifyCheckupReceiver.EXTRA_STATUS, ModifyCheckupReceiver.STATUS_COMPLETED);
        sendStatus(ToStartSendCheckupReceiver.ACTION, ToStartSendCheckupReceiver.EXTRA_STATUS, ToStartSendCheckupReceiver.STATUS_END);
        stopSelf(startId);
    }

    /**
     * The task is not removed, so it stays incomplete and the next sync picks it up again. As in
     * finishTask, the failed status goes out before end.
     */
    private void failTask(String errorMessage, int startId) {
        Log.e(LOG_TAG, errorMessage);
        sendStatus(ModifyCheckupReceiver.ACTION, ModifyCheckupReceiver.EXTRA_STATUS, ModifyCheckupReceiver.STATUS_FAILED);
        sendStatus(ToStartSendCheckupReceiver.ACTION, ToStartSendCheckupReceiver.EXTRA_STATUS, ToStartSendCheckupReceiver.STATUS_END);
        stopSelf(startId);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    private void sendStatus(String action, String key, String status) {
        Intent intent = new Intent(action);
        intent.putExtra(key, status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, and binding is not supported.
        return null;
    }
}
