/*
 * Carries the user a login answer returns, with the inherited message.
 */
package th.in.myhealth.android.managers.api.responsemodels;

import th.in.myhealth.android.models.User;

public class LoginResponse extends BaseResponse {

    private User user;

    public User getUser() {
        return user;
    }
}
