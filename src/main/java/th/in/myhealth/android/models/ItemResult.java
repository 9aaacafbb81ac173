/*
 * Stores one measured value for a checkup. It links to its catalog Item while also keeping that
 * item's id, the range text and the min and max numbers in its own fields.
 */
package th.in.myhealth.android.models;

import io.realm.ItemResultRealmProxyInterface;
import io.realm.RealmObject;

/**
 * One value of one item in a checkup, with the normal range it was judged against.
 */
public class ItemResult extends RealmObject implements ItemResultRealmProxyInterface {

    private int id;
    /**
     * Set only in the constructor or through realmSet$itemId. setItem does not change it, so it
     * can differ from item's id.
     */
    private int itemId;
    private String value;
    /**
     * These three keep the range given when the result was made, in the result's own fields rather
     * than read from item.
     */
    private String normalRange;
    private Item item;
    private double minRange;
    private double maxRange;

    /**
     * The no-argument constructor for Realm; it leaves item null and itemId 0.
     */
    public ItemResult() {
    }

    /**
     * itemId is taken from item, so the result can be matched to the catalog again later.
     */
    public ItemResult(int id, Item item, String value, String normalRange, double minRange, double maxRange) {
        this.id = id;
        this.item = item;
        // A null item gives itemId 0, so the constructor does not throw.
        this.itemId = item != null ? item.getId() : 0;
        this.value = value;
        this.normalRange = normalRange;
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getItemId() {
        return realmGet$itemId();
    }

    public Item getItem() {
        return realmGet$item();
    }

    /**
     * Changes only the link; itemId keeps its earlier value.
     */
    public void setItem(Item item) {
        realmSet$item(item);
    }

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    /**
     * The numeric bounds stored with this result. normalRange has no public getter.
     */
    public double getMinRange() {
        return realmGet$minRange();
    }

    public double getMaxRange() {
        return realmGet$maxRange();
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
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public int realmGet$itemId() {
        return itemId;
    }

    @Override
    public void realmSet$itemId(int value) {
        itemId = value;
    }

    @Override
    public Item realmGet$item() {
        return item;
    }

    @Override
    public void realmSet$item(Item value) {
        item = value;
    }

    @Override
    public String realmGet$normalRange() {
        return normalRange;
    }

    @Override
    public void realmSet$normalRange(String value) {
        normalRange = value;
    }

    @Override
    public double realmGet$minRange() {
        return minRange;
    }

    @Override
    public void realmSet$minRange(double value) {
        minRange = value;
    }

    @Override
    public double realmGet$maxRange() {
        return maxRange;
    }

    @Override
    public void realmSet$maxRange(double value) {
        maxRange = value;
    }
}
