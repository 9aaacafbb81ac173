package th.in.myhealth.android.models;

import io.realm.RealmObject;

/**
 * A string wrapped as a stored object, for lists of strings.
 */
public class RealmString extends RealmObject {

    private String str;

    public RealmString() {
    }

    public RealmString(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
