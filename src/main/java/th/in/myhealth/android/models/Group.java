/*
 * Stores a name with a Realm list of Item objects. Only name and items have public getters; id is
 * reached through realmGet$id.
 */
package th.in.myhealth.android.models;

import io.realm.GroupRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A named group of catalog items (e.g. blood count, lipids), as shown on the checkup form.
 */
public class Group extends RealmObject implements GroupRealmProxyInterface {

    private int id;
    private String name;
    private RealmList<Item> items;

    public String getName() {
        return realmGet$name();
    }

    /**
     * Returns the list itself, not a copy, so callers see the items in their stored order.
     */
    public RealmList<Item> getItems() {
        return realmGet$items();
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public RealmList<Item> realmGet$items() {
        return items;
    }

    @Override
    public void realmSet$items(RealmList<Item> value) {
        items = value;
    }
}
