/*
 * Callback that reports a yes-or-no answer to a clear-data agreement prompt.
 */
package th.in.myhealth.android.dialogs.interfaces;

public interface OnClearDataAgreementListener {

    void onAgreeResponse(boolean isAgreed);

}
