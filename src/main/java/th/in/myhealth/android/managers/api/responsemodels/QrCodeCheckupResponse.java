/*
 * Carries a single checkup in a server answer, beside the inherited message.
 */
package th.in.myhealth.android.managers.api.responsemodels;

import th.in.myhealth.android.models.Checkup;

public class QrCodeCheckupResponse extends BaseResponse {

    private Checkup checkup;

    public Checkup getCheckup() {
        return checkup;
    }
}
