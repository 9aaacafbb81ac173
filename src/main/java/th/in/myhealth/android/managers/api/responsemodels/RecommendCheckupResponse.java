/*
 * Carries recommended checkup groups; DatabaseManager.saveRecommendCheckupGroup can take such a
 * list, replacing every stored group, and accepts null.
 */
package th.in.myhealth.android.managers.api.responsemodels;

import java.util.List;

import th.in.myhealth.android.models.RecommendCheckupGroup;

public class RecommendCheckupResponse extends BaseResponse {

    private List<RecommendCheckupGroup> recommendCheckupGroups;

    public List<RecommendCheckupGroup> getRecommendCheckupGroups() {
        return recommendCheckupGroups;
    }
}
