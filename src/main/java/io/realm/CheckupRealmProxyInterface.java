/*
 * Declares a realmGet$ and realmSet$ pair, with matching types, for each of a checkup record's
 * twelve fields: a date, free text, a QR code, type, hospital, URL, two boolean flags and three
 * integer identifiers. Every field is read and written through its own pair of accessors.
 */
package io.realm;

import java.util.Date;

import th.in.myhealth.android.models.ItemResult;

/**
 * Interface that all Proxy objects must implement.
 */
public interface CheckupRealmProxyInterface {
    public Date realmGet$checkedDate();
    public void realmSet$checkedDate(Date value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public String realmGet$qrcode();
    public void realmSet$qrcode(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$hospital();
    public void realmSet$hospital(String value);
    public boolean realmGet$shareStatus();
    public void realmSet$shareStatus(boolean value);
    public boolean realmGet$softDeleted();
    public void realmSet$softDeleted(boolean value);
    /**
     * The record carries three separate int identifiers (id, checkupId and interpretId), each with
     * its own setter.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$checkupId();
    public void realmSet$checkupId(int value);
    /**
     * The item results are held as a RealmList of ItemResult objects, and the setter takes a
     * RealmList as well.
     */
    public RealmList<ItemResult> realmGet$itemResults();
    public void realmSet$itemResults(RealmList<ItemResult> value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public int realmGet$interpretId();
    public void realmSet$interpretId(int value);
}
