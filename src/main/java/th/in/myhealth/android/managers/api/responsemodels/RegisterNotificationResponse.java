/*
 * Adds nothing to BaseResponse; the answer carries only its message.
 */
package th.in.myhealth.android.managers.api.responsemodels;

public class RegisterNotificationResponse extends BaseResponse {
}
