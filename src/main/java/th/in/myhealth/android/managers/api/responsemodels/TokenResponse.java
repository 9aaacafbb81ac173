/*
 * Carries one token string beside the inherited message of an answer.
 */
package th.in.myhealth.android.managers.api.responsemodels;

public class TokenResponse extends BaseResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
