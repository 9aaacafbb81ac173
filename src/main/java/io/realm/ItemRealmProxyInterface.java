/*
 * Declares a realmGet$ and realmSet$ pair for each field of a test item definition, including its
 * label, description, units, lab code, gender and integer input and interpret types. The default
 * range appears in two forms: as text and as separate numeric bounds.
 */
package io.realm;

/**
 * Interface that all Proxy objects must implement.
 */
public interface ItemRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$inputType();
    public void realmSet$inputType(int value);
    public String realmGet$item();
    public void realmSet$item(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$units();
    public void realmSet$units(String value);
    /**
     * The default range is exposed as a String here and as numeric minimum and maximum values
     * below, each with its own setter.
     */
    public String realmGet$defaultRange();
    public void realmSet$defaultRange(String value);
    /**
     * The minimum and maximum bounds are doubles, so they can hold fractional values.
     */
    public double realmGet$defaultMinRange();
    public void realmSet$defaultMinRange(double value);
    public double realmGet$defaultMaxRange();
    public void realmSet$defaultMaxRange(double value);
    public String realmGet$labCode();
    public void realmSet$labCode(String value);
    public boolean realmGet$canCheck();
    public void realmSet$canCheck(boolean value);
    public int realmGet$interpretType();
    public void realmSet$interpretType(int value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
}
