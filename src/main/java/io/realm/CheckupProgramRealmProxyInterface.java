/*
 * Declares the getter and setter pairs for a checkup program record's title, status, string id and
 * deleted flag.
 */
package io.realm;

/**
 * Interface that all Proxy objects must implement.
 */
public interface CheckupProgramRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$deleted();
    public void realmSet$deleted(boolean value);
}
