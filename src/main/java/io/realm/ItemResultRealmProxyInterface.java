/*
 * Declares the getter and setter pairs for one measured result: its id, its value as text, a link
 * to its item and its normal range, given both as text and as numeric bounds.
 */
package io.realm;

import th.in.myhealth.android.models.Item;

/**
 * Interface that all Proxy objects must implement.
 */
public interface ItemResultRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$value();
    public void realmSet$value(String value);
    /**
     * Both an int itemId and an Item reference are exposed, and each has its own separate setter.
     */
    public int realmGet$itemId();
    public void realmSet$itemId(int value);
    public Item realmGet$item();
    public void realmSet$item(Item value);
    public String realmGet$normalRange();
    public void realmSet$normalRange(String value);
    public double realmGet$minRange();
    public void realmSet$minRange(double value);
    public double realmGet$maxRange();
    public void realmSet$maxRange(double value);
}
