package th.in.myhealth.android.dialogs.interfaces;

/**
 * Callback through which RetrievePasswordDialogFragment delivers the typed email string to its
 * host activity.
 */
public interface OnRetrievePasswordListener {

    void onRetrievePasswordListener(String email);

}
