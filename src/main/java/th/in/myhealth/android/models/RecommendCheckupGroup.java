package th.in.myhealth.android.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A group of checkup items recommended to the user from the questionnaire answers.
 */
public class RecommendCheckupGroup extends RealmObject {

    private int id;
    private String name;
    private RealmList<RealmString> items;

    public String getName() {
        return name;
    }

    public RealmList<RealmString> getItems() {
        return items;
    }
}
