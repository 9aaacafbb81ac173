/*
 * Carries the recommendations list; MessagingService passes it to
 * DatabaseManager.saveRecommendations, which also accepts null.
 */
package th.in.myhealth.android.managers.api.responsemodels;

import java.util.List;

import th.in.myhealth.android.models.Recommendation;

public class MessagesResponse extends BaseResponse {

    private List<Recommendation> recommendations;

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }
}
