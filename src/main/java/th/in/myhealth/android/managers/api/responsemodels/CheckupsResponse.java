/*
 * Carries a list of checkups in a server answer, with the inherited message.
 */
package th.in.myhealth.android.managers.api.responsemodels;

import java.util.List;

import th.in.myhealth.android.models.Checkup;

public class CheckupsResponse extends BaseResponse {

    private List<Checkup> checkups;

    public List<Checkup> getCheckups() {
        return checkups;
    }
}
