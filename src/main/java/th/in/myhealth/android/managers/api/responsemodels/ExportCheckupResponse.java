/*
 * Carries one url string beside the inherited message of an answer.
 */
package th.in.myhealth.android.managers.api.responsemodels;

public class ExportCheckupResponse extends BaseResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
