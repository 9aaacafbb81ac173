/*
 * Keeps the answers of one questionnaire step as a Realm list of RealmString values, plus up to
 * two free texts. The shorter constructors delegate to the four-argument one, passing null for
 * each text they leave out.
 */
package th.in.myhealth.android.models;

import io.realm.QuestionnaireRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The answers to one questionnaire step (ids 1-7). other1/other2 hold the free "other" texts.
 */
public class Questionnaire extends RealmObject implements QuestionnaireRealmProxyInterface {

    /**
     * The step number; no public getter reads it.
     */
    private int id;
    private String other1;
    private String other2;
    private RealmList<RealmString> ans;

    /**
     * Used by Realm when reading; it leaves ans null.
     */
    public Questionnaire() {
    }

    /**
     * Both other texts stay null.
     */
    public Questionnaire(int id, RealmList<RealmString> ans) {
        this(id, ans, null, null);
    }

    /**
     * other2 stays null.
     */
    public Questionnaire(int id, RealmList<RealmString> ans, String other1) {
        this(id, ans, other1, null);
    }

    public Questionnaire(int id, RealmList<RealmString> ans, String other1, String other2) {
        this.id = id;
        this.ans = ans;
        this.other1 = other1;
        this.other2 = other2;
    }

    public RealmList<RealmString> getAns() {
        return realmGet$ans();
    }

    /**
     * null when the step was built without this text.
     */
    public String getOther1() {
        return realmGet$other1();
    }

    public String getOther2() {
        return realmGet$other2();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$other1() {
        return other1;
    }

    @Override
    public void realmSet$other1(String value) {
        other1 = value;
    }

    @Override
    public String realmGet$other2() {
        return other2;
    }

    @Override
    public void realmSet$other2(String value) {
        other2 = value;
    }

    @Override
    public RealmList<RealmString> realmGet$ans() {
        return ans;
    }

    @Override
    public void realmSet$ans(RealmList<RealmString> value) {
        ans = value;
    }
}
