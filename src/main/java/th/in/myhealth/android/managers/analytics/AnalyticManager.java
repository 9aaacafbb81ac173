package th.in.myhealth.android.managers.analytics;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.Log;

/**
 * Screen tracking. No analytics service is available, so the screen name is only logged.
 */
public class AnalyticManager {

    private static final String LOG_TAG = AnalyticManager.class.getSimpleName();

    public static void trackScreenName(Context context, @StringRes int screenName) {
        Log.d(LOG_TAG, "Screen: " + context.getString(screenName));
    }
}
