/*
 * Callback that receives the Date chosen in a date picker.
 */
package th.in.myhealth.android.dialogs.interfaces;

import java.util.Date;

public interface OnPickDateListener {

    void onPickerDateListener(Date date);

}
