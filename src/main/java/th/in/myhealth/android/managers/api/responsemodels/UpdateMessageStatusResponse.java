/*
 * No extra fields: this answer exposes just the server's message.
 */
package th.in.myhealth.android.managers.api.responsemodels;

public class UpdateMessageStatusResponse extends BaseResponse {
}
