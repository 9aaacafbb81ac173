/*
 * Turns the status extra of a broadcast into one of three calls on the listener passed to the
 * constructor.
 */
package th.in.myhealth.android.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the modify-checkup broadcasts of ModifyCheckupService to a screen. The status extra picks
 * the callback.
 */
public class ModifyCheckupReceiver extends BroadcastReceiver {

    /**
     * ModifyCheckupService and SyncCheckupsReceiver send under this action, and
     * SyncCheckupsService filters on it, so all of them must use this constant as it is.
     */
    public static final String ACTION = "th.in.myhealth.android.BROADCASTODIFY_CHECKUP";
    public static final String EXTRA_STATUS = "status";
    public static final String STATUS_STARTED = "started";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_FAILED = "failed";

    private OnModifyCheckupStatusChange mListener;

    public ModifyCheckupReceiver(OnModifyCheckupStatusChange listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constants means a missing extra (null) throws nothing; an absent
        // or unknown status calls no callback at all.
        String status = intent.getStringExtra(EXTRA_STATUS);
        if (STATUS_STARTED.equals(status)) {
            mListener.onStartModifyCheckup();
        } else if (STATUS_COMPLETED.equals(status)) {
            mListener.onCompletedModifyCheckup();
        } else if (STATUS_FAILED.equals(status)) {
            mListener.onFailedModifyCheckup();
        }
    }

    public interface OnModifyCheckupStatusChange {
        void onStartModifyCheckup();

        void onCompletedModifyCheckup();

        void onFailedModifyCheckup();
    }
}
