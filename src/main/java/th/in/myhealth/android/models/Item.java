/*
 * Stores one catalog item as a Realm object: its name, units, input and interpret codes, and a
 * default normal range kept both as text and as min and max numbers. description, labCode,
 * canCheck and gender have no public getters and are reached only through the realmGet$ and
 * realmSet$ methods.
 */
package th.in.myhealth.android.models;

import io.realm.ItemRealmProxyInterface;
import io.realm.RealmObject;

/**
 * One catalog item (a test or measurement). item is its display name. inputType: 1 numeric,
 * 2 text, 3 positive/negative, 4 long text. interpretType 1-5 judge the number against the
 * min/max range, 6-8 compare the text with defaultRange.
 */
public class Item extends RealmObject implements ItemRealmProxyInterface {

    /**
     * Copied into ItemResult.itemId when a result is built from this item.
     */
    private int id;
    private int inputType;
    /**
     * Holds the display name, so getItem returns a String, not an Item.
     */
    private String item;
    private String description;
    private String units;
    /**
     * The text form of the range, stored apart from the two numbers below; neither form is derived
     * from the other here.
     */
    private String defaultRange;
    /**
     * Numeric bounds as doubles; both are 0.0 when never set.
     */
    private double defaultMinRange;
    private double defaultMaxRange;
    private String labCode;
    private boolean canCheck;
    private int interpretType;
    /**
     * Stored as text, and no public getter reads it.
     */
    private String gender;

    public int getId() {
        return realmGet$id();
    }

    public String getItem() {
        return realmGet$item();
    }

    public int getInputType() {
        return realmGet$inputType();
    }

    public int getInterpretType() {
        return realmGet$interpretType();
    }

    public String getDefaultRange() {
        return realmGet$defaultRange();
    }

    public double getDefaultMinRange() {
        return realmGet$defaultMinRange();
    }

    public double getDefaultMaxRange() {
        return realmGet$defaultMaxRange();
    }

    public String getUnits() {
        return realmGet$units();
    }

    /**
     * The accessors below read and write the fields directly. The public getters call them so that
     * a Realm proxy can supply stored values.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public int realmGet$inputType() {
        return inputType;
    }

    @Override
    public void realmSet$inputType(int value) {
        inputType = value;
    }

    @Override
    public String realmGet$item() {
        return item;
    }

    @Override
    public void realmSet$item(String value) {
        item = value;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String value) {
        description = value;
    }

    @Override
    public String realmGet$units() {
        return units;
    }

    @Override
    public void realmSet$units(String value) {
        units = value;
    }

    @Override
    public String realmGet$defaultRange() {
        return defaultRange;
    }

    @Override
    public void realmSet$defaultRange(String value) {
        defaultRange = value;
    }

    @Override
    public double realmGet$defaultMinRange() {
        return defaultMinRange;
    }

    @Override
    public void realmSet$defaultMinRange(double value) {
        defaultMinRange = value;
    }

    @Override
    public double realmGet$defaultMaxRange() {
        return defaultMaxRange;
    }

    @Override
    public void realmSet$defaultMaxRange(double value) {
        defaultMaxRange = value;
    }

    @Override
    public String realmGet$labCode() {
        return labCode;
    }

    @Override
    public void realmSet$labCode(String value) {
        labCode = value;
    }

    @Override
    public boolean realmGet$canCheck() {
        return canCheck;
    }

    @Override
    public void realmSet$canCheck(boolean value) {
        canCheck = value;
    }

    @Override
    public int realmGet$interpretType() {
        return interpretType;
    }

    @Override
    public void realmSet$interpretType(int value) {
        interpretType = value;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public void realmSet$gender(String value) {
        gender = value;
    }
}
