/*
 * Declares the getter and setter pairs for a checkup task's int id, its int action, a target
 * checkup id and a creation date.
 */
package io.realm;

import java.util.Date;

/**
 * Interface that all Proxy objects must implement.
 */
public interface CheckupTaskRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$action();
    public void realmSet$action(int value);
    /**
     * The target checkup is referenced by an int id, not by a Checkup object.
     */
    public int realmGet$checkupRealmId();
    public void realmSet$checkupRealmId(int value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
}
