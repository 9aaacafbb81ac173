/*
 * Stores a program's id, title and status in Realm. Only title and status have public getters; id
 * and deleted are reached through the realmGet$ and realmSet$ methods.
 */
package th.in.myhealth.android.models;

import io.realm.CheckupProgramRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A checkup program the user can enter, from the bundled list.
 */
public class CheckupProgram extends RealmObject implements CheckupProgramRealmProxyInterface {

    /**
     * A String id, unlike the int ids of the other models.
     */
    private String id;
    private String title;
    private String status;
    private boolean deleted;

    public CheckupProgram() {
    }

    /**
     * Leaves deleted false and writes the three values straight to the fields, which is how an
     * object not yet stored is filled.
     */
    public CheckupProgram(String id, String title, String status) {
        this.id = id;
        this.title = title;
        this.status = status;
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getStatus() {
        return realmGet$status();
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String value) {
        status = value;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public boolean realmGet$deleted() {
        return deleted;
    }

    @Override
    public void realmSet$deleted(boolean value) {
        deleted = value;
    }
}
