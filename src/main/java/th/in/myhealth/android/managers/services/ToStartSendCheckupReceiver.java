/*
 * Maps the status extra of a broadcast to a start or end call on the listener; any other status,
 * or a missing one, is ignored.
 */
package th.in.myhealth.android.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the start and end of sending a checkup task to a screen. The status extra picks the
 * callback.
 */
public class ToStartSendCheckupReceiver extends BroadcastReceiver {

    /**
     * ModifyCheckupService sends "start" under this action before each request, and "end" after
     * each success or failure.
     */
    public static final String ACTION = "th.in.myhealth.android.ACTION_START";
    public static final String EXTRA_STATUS = "status";
    public static final String STATUS_START = "start";
    public static final String STATUS_END = "end";

    private OnStartSendCheckupListener mListener;

    public ToStartSendCheckupReceiver(OnStartSendCheckupListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which matches neither constant.
        String status = intent.getStringExtra(EXTRA_STATUS);
        if (STATUS_START.equals(status)) {
            mListener.onStartSendCheckup();
        } else if (STATUS_END.equals(status)) {
            mListener.onEndSendCheckup();
        }
    }

    public interface OnStartSendCheckupListener {
        void onStartSendCheckup();

        void onEndSendCheckup();
    }
}
