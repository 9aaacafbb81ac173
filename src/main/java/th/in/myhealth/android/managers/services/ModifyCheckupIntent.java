/*
 * Wraps a checkup task id into an explicit Intent for ModifyCheckupService, under the same extra
 * key that the service reads back.
 */
package th.in.myhealth.android.managers.services;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the Intent that starts ModifyCheckupService for one stored CheckupTask.
 */
public class ModifyCheckupIntent {

    /**
     * ModifyCheckupService reads this key back, with a default of -1.
     */
    public static final String EXTRA_CHECKUP_TASK_ID = "checkup_task_id";

    private Context mContext;

    public ModifyCheckupIntent(Context context) {
        mContext = context;
    }

    public Intent buildModifyCheckupIntent(int checkupTaskId) {
        Intent intent = new Intent(mContext, ModifyCheckupService.class);
        intent.putExtra(EXTRA_CHECKUP_TASK_ID, checkupTaskId);
        return intent;
    }
}
