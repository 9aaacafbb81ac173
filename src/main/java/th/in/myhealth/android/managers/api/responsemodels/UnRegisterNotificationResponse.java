/*
 * Declares no fields of its own; only the message is read back.
 */
package th.in.myhealth.android.managers.api.responsemodels;

public class UnRegisterNotificationResponse extends BaseResponse {
}
