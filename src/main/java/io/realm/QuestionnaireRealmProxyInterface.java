/*
 * Declares the getter and setter pairs for a questionnaire's int id, two free-text "other" fields
 * and its list of answers.
 */
package io.realm;

import th.in.myhealth.android.models.RealmString;

/**
 * Interface that all Proxy objects must implement.
 */
public interface QuestionnaireRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$other1();
    public void realmSet$other1(String value);
    public String realmGet$other2();
    public void realmSet$other2(String value);
    /**
     * The answers are a RealmList of RealmString objects, not a list of String.
     */
    public RealmList<RealmString> realmGet$ans();
    public void realmSet$ans(RealmList<RealmString> value);
}
