/*
 * Holds one checkup as a Realm object. Each public accessor goes through the matching realmGet$ or
 * realmSet$ method instead of the field, and Realm's proxy overrides those methods for an object
 * stored in a Realm. ModifyCheckupService reads a Checkup by its local id, sends it, and writes
 * the server's checkupId, url and qrcode back onto it.
 */
package th.in.myhealth.android.models;

import java.util.Date;

import io.realm.CheckupRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One health checkup. id is the local store id; checkupId is the server's id (0 until the server
 * has it).
 */
public class Checkup extends RealmObject implements CheckupRealmProxyInterface {

    private int id;
    /**
     * Written from the server's reply after an add or edit. A delete request sends this value, not
     * id.
     */
    private int checkupId;
    private Date checkedDate;
    private String note;
    private String qrcode;
    private String type;
    private String hospital;
    private String url;
    private boolean shareStatus;
    private boolean softDeleted;
    /**
     * Stored and reached only through realmGet$interpretId and realmSet$interpretId. As with type,
     * no public getter or setter wraps it.
     */
    private int interpretId;
    /**
     * Each ItemResult keeps its own item link, itemId and range.
     */
    private RealmList<ItemResult> itemResults;

    /**
     * Realm needs a public no-argument constructor to build instances when it reads them.
     */
    public Checkup() {
    }

    /**
     * Calling realmGet$id rather than reading id directly lets a stored object return the value
     * held in the Realm, not the Java field.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getCheckupId() {
        return realmGet$checkupId();
    }

    public void setCheckupId(int checkupId) {
        realmSet$checkupId(checkupId);
    }

    public Date getCheckedDate() {
        return realmGet$checkedDate();
    }

    public void setCheckedDate(Date checkedDate) {
        realmSet$checkedDate(checkedDate);
    }

    public String getNote() {
        return realmGet$note();
    }

    public void setNote(String note) {
        realmSet$note(note);
    }

    public String getQrcode() {
        return realmGet$qrcode();
    }

    public void setQrcode(String qrcode) {
        realmSet$qrcode(qrcode);
    }

    public String getHospital() {
        return realmGet$hospital();
    }

    public void setHospital(String hospital) {
        realmSet$hospital(hospital);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public boolean isShareStatus() {
        return realmGet$shareStatus();
    }

    public void setShareStatus(boolean shareStatus) {
        realmSet$shareStatus(shareStatus);
    }

    public boolean isSoftDeleted() {
        return realmGet$softDeleted();
    }

    public void setSoftDeleted(boolean softDeleted) {
        realmSet$softDeleted(softDeleted);
    }

    /**
     * Returns the list itself, not a copy; changing a stored list needs a Realm write transaction.
     */
    public RealmList<ItemResult> getItemResults() {
        return realmGet$itemResults();
    }

    public void setItemResults(RealmList<ItemResult> itemResults) {
        realmSet$itemResults(itemResults);
    }

    /**
     * The realmGet$ and realmSet$ methods below just read and write the fields, which is what an
     * object not yet stored in a Realm uses.
     */
    @Override
    public Date realmGet$checkedDate() {
        return checkedDate;
    }

    @Override
    public void realmSet$checkedDate(Date value) {
        checkedDate = value;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public void realmSet$note(String value) {
        note = value;
    }

    @Override
    public String realmGet$qrcode() {
        return qrcode;
    }

    @Override
    public void realmSet$qrcode(String value) {
        qrcode = value;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String value) {
        type = value;
    }

    @Override
    public String realmGet$hospital() {
        return hospital;
    }

    @Override
    public void realmSet$hospital(String value) {
        hospital = value;
    }

    @Override
    public boolean realmGet$shareStatus() {
        return shareStatus;
    }

    @Override
    public void realmSet$shareStatus(boolean value) {
        shareStatus = value;
    }

    @Override
    public boolean realmGet$softDeleted() {
        return softDeleted;
    }

    @Override
    public void realmSet$softDeleted(boolean value) {
        softDeleted = value;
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
    public int realmGet$checkupId() {
        return checkupId;
    }

    @Override
    public void realmSet$checkupId(int value) {
        checkupId = value;
    }

    @Override
    public RealmList<ItemResult> realmGet$itemResults() {
        return itemResults;
    }

    @Override
    public void realmSet$itemResults(RealmList<ItemResult> value) {
        itemResults = value;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String value) {
        url = value;
    }

    @Override
    public int realmGet$interpretId() {
        return interpretId;
    }

    @Override
    public void realmSet$interpretId(int value) {
        interpretId = value;
    }
}
