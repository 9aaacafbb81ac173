/*
 * Relays any broadcast it receives to its one listener and ignores the intent's contents.
 */
package th.in.myhealth.android.managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells a screen that new messages were fetched and stored (sent by MessagingService).
 */
public class GetMessagesReceiver extends BroadcastReceiver {

    /**
     * MessagingService sends this action through LocalBroadcastManager, so a receiver hears it
     * only when registered there.
     */
    public static final String ACTION = "th.in.myhealth.android.BROADCAST_GET_MESSAGES";

    private OnMessagesListener mListener;

    public GetMessagesReceiver(OnMessagesListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onFinishGetMessages();
    }

    public interface OnMessagesListener {
        void onFinishGetMessages();
    }
}
