/*
 * Keeps the app's two settings in one private SharedPreferences file; each getter reads a single
 * key with a fixed default, and each setter writes that key alone.
 */
package th.in.myhealth.android.managers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. usingMode: 0 not chosen yet, 1 online account, 2 offline use. accept: the
 * checkup program agreement was shown.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "th.in.myhealth.android.preferences";
    private static final String KEY_USING_MODE = "using_mode";
    private static final String KEY_ACCEPT = "accept";

    private final SharedPreferences mPreferences;

    public PreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getUsingMode() {
        // Returns 0 when the key was never written, which is the not-chosen mode.
        return mPreferences.getInt(KEY_USING_MODE, 0);
    }

    public void setUsingMode(int usingMode) {
        // apply changes the in-memory value at once, so a getter called right after sees it, while
        // the disk write happens later.
        mPreferences.edit().putInt(KEY_USING_MODE, usingMode).apply();
    }

    public boolean getAccept() {
        return mPreferences.getBoolean(KEY_ACCEPT, false);
    }

    public void setAccept(boolean accept) {
        mPreferences.edit().putBoolean(KEY_ACCEPT, accept).apply();
    }
}
