package th.in.myhealth.android.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Reacts to a finished checkup sync. LocalBroadcastManager hands receivers the application
 * context, not the screen, so the open screens are told through the modify-checkup "completed"
 * broadcast they already listen to: the checkups list reloads from the database.
 */
public class SyncCheckupsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent completed = new Intent(ModifyCheckupReceiver.ACTION);
        completed.putExtra(ModifyCheckupReceiver.EXTRA_STATUS, ModifyCheckupReceiver.STATUS_COMPLETED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(completed);
    }
}
