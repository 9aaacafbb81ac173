/*
 * Declares the getter and setter pairs for a group's int id, its name and the RealmList of Item
 * objects that belongs to it.
 */
package io.realm;

import th.in.myhealth.android.models.Item;

/**
 * Interface that all Proxy objects must implement.
 */
public interface GroupRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public RealmList<Item> realmGet$items();
    public void realmSet$items(RealmList<Item> value);
}
