/*
 * Records one pending server change as an action code, the local id of the checkup it concerns and
 * a creation time. ModifyCheckupService loads it by id, acts on it, and removes it once the server
 * accepts the change.
 */
package th.in.myhealth.android.models;

import java.util.Date;

import io.realm.CheckupTaskRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A pending change of one checkup (by its local id) that still has to be sent to the server.
 */
public class CheckupTask extends RealmObject implements CheckupTaskRealmProxyInterface {

    /**
     * The values of action. ModifyCheckupService switches on exactly these three.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_EDIT = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * The id that ModifyCheckupIntent carries and ModifyCheckupService looks up.
     */
    private int id;
    private int action;
    /**
     * Matches Checkup.id and is passed to getHealthCheckFromRealmId.
     */
    private int checkupRealmId;
    /**
     * Has no public getter; it is set only through the constructor or realmSet$createdAt.
     */
    private Date createdAt;

    public CheckupTask() {
    }

    public CheckupTask(int id, int action, int checkupRealmId, Date createdAt) {
        this.id = id;
        this.action = action;
        this.checkupRealmId = checkupRealmId;
        this.createdAt = createdAt;
    }

    public int getId() {
        return realmGet$id();
    }

    public int getAction() {
        return realmGet$action();
    }

    public int getCheckupRealmId() {
        return realmGet$checkupRealmId();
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
    public int realmGet$action() {
        return action;
    }

    @Override
    public void realmSet$action(int value) {
        action = value;
    }

    @Override
    public int realmGet$checkupRealmId() {
        return checkupRealmId;
    }

    @Override
    public void realmSet$checkupRealmId(int value) {
        checkupRealmId = value;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(Date value) {
        createdAt = value;
    }
}
