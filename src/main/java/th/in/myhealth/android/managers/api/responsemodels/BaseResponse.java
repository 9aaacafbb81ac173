package th.in.myhealth.android.managers.api.responsemodels;

/**
 * Every server answer carries a message.
 */
public class BaseResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
