package th.in.myhealth.android.managers.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.ReadFileHelper;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupProgram;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.Group;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RecommendCheckupGroup;
import th.in.myhealth.android.models.Recommendation;
import th.in.myhealth.android.models.User;

/**
 * Every read and write of the app's stored data. Checkups have two ids: id is the local one,
 * checkupId the server's (-id until the server has the checkup). The groups-and-items catalog is
 * loaded from R.raw.checkup_items the first time the manager is created.
 */
public class DatabaseManager {

    /**
     * Items a doctor looks at in every checkup: the trend tab charts them even when normal.
     */
    private static final List<Integer> DOCTOR_INTEREST = Arrays.asList(
            Constants.ITEM_SYSTOLIC_BP, Constants.ITEM_DIASTOLIC_BP, Constants.ITEM_HCT,
            Constants.ITEM_CHOLESTEROL, Constants.ITEM_TRIGLYCERIDE, Constants.ITEM_HDL,
            Constants.ITEM_LDL, Constants.ITEM_CREATININE, Constants.ITEM_FBS,
            Constants.ITEM_URIC_ACID, Constants.ITEM_HBA1C);

    private static DatabaseManager mInstance;

    private final Realm mRealm;

    private DatabaseManager(Context context) {
        mRealm = Realm.getDefaultInstance();
        if (mRealm.where(Group.class).count() == 0) {
            List<Group> groups = new ReadFileHelper<List<Group>>().parseRawJson(context,
                    R.raw.checkup_items, new TypeToken<List<Group>>() {}.getType(), null);
            for (Group group : groups) {
                mRealm.copyToRealmOrUpdate(group);
            }
        }
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /*
    User and questionnaires
     */

    public synchronized User getUser() {
        return mRealm.where(User.class).findFirst();
    }

    /**
     * There is one user: the stored one takes the given values in place, so screens holding it
     * see the change. Questionnaires and checkups that come with the user (login) are stored too;
     * when the given user has none, the stored ones are kept.
     */
    public synchronized User saveUser(User user) {
        if (user.getQuestionnaires() != null) {
            for (Questionnaire questionnaire : user.getQuestionnaires()) {
                saveQuestionnaire(questionnaire);
            }
        }
        if (user.getCheckups() != null) {
            saveHealthChecksFromServer(user.getCheckups());
        }

        User stored = getUser();
        if (stored == null) {
            return mRealm.copyToRealmOrUpdate(user);
        }
        if (stored != user) {
            stored.setId(user.getId());
            stored.setEmail(user.getEmail());
            stored.setName(user.getName());
            stored.setGender(user.getGender());
            stored.setCitizenId(user.getCitizenId());
            stored.setDob(user.getDob());
            stored.setWeight(user.getWeight());
            stored.setHeight(user.getHeight());
            stored.setWaistline(user.getWaistline());
            stored.setToken(user.getToken());
            if (user.getQuestionnaires() != null) {
                stored.setQuestionnaires(user.getQuestionnaires());
            }
            if (user.getCheckups() != null) {
                stored.setCheckups(user.getCheckups());
            }
        }
        return stored;
    }

    public synchronized void removeUser() {
        mRealm.delete(User.class);
    }

    /**
     * Sorted by id, so index i holds questionnaire i+1 once all 7 are saved.
     */
    public synchronized RealmResults<Questionnaire> getQuestionnaire() {
        return mRealm.where(Questionnaire.class).sort("id", Sort.ASCENDING).findAll();
    }

    public synchronized void saveQuestionnaire(Questionnaire questionnaire) {
        mRealm.copyToRealmOrUpdate(questionnaire);
    }

    public synchronized void removeQuestionnaire() {
        mRealm.delete(Questionnaire.class);
    }

    /**
     * Removes everything of the user (the catalog stays).
     */
    public synchronized void clearUserData() {
        mRealm.delete(User.class);
        mRealm.delete(Questionnaire.class);
        mRealm.delete(Checkup.class);
        mRealm.delete(ItemResult.class);
        mRealm.delete(CheckupTask.class);
        mRealm.delete(Recommendation.class);
        mRealm.delete(RecommendCheckupGroup.class);
        mRealm.delete(CheckupProgram.class);
    }

    /*
    Checkups
     */

    /**
     * Checkups not deleted, newest checked date first.
     */
    public synchronized RealmResults<Checkup> getAllHealthChecks() {
        return mRealm.where(Checkup.class)
                .equalTo("softDeleted", false)
                .sort("checkedDate", Sort.DESCENDING).findAll();
    }

    /**
     * Checkups not deleted checked from the start day to the end of the end day, newest first.
     */
    public synchronized RealmResults<Checkup> getAllHealthChecks(Date start, Date end) {
        Calendar dayAfterEnd = Calendar.getInstance();
        dayAfterEnd.setTime(end);
        dayAfterEnd.set(Calendar.HOUR_OF_DAY, 0);
        dayAfterEnd.set(Calendar.MINUTE, 0);
        dayAfterEnd.set(Calendar.SECOND, 0);
        dayAfterEnd.set(Calendar.MILLISECOND, 0);
        dayAfterEnd.add(Calendar.DAY_OF_MONTH, 1);
        return mRealm.where(Checkup.class)
                .equalTo("softDeleted", false)
                .greaterThanOrEqualTo("checkedDate", start)
                .lessThan("checkedDate", dayAfterEnd.getTime())
                .sort("checkedDate", Sort.DESCENDING).findAll();
    }

    /**
     * With no checkups the min and max dates are today, so the export picker still opens on a
     * range (which then holds no checkup).
     */
    public synchronized Date getMinDateHealthCheck() {
        Date min = mRealm.where(Checkup.class).equalTo("softDeleted", false).minimumDate("checkedDate");
        return min != null ? min : new Date();
    }

    public synchronized Date getMaxDateHealthCheck() {
        Date max = mRealm.where(Checkup.class).equalTo("softDeleted", false).maximumDate("checkedDate");
        return max != null ? max : new Date();
    }

    /**
     * By checkupId, soft-deleted rows included.
     */
    public synchronized Checkup getHealthCheck(int checkupId) {
        return mRealm.where(Checkup.class)
                .equalTo("checkupId", checkupId)
                .sort("id", Sort.DESCENDING)
                .findFirst();
    }

    public synchronized Checkup getHealthCheckFromRealmId(int id) {
        return mRealm.where(Checkup.class).equalTo("id", id).findFirst();
    }

    /**
     * Marks the checkup getHealthCheck(checkupId) finds as deleted; it stays stored.
     */
    public synchronized void softDeleteHealthCheck(int checkupId) {
        Checkup checkup = getHealthCheck(checkupId);
        if (checkup != null) {
            checkup.setSoftDeleted(true);
        }
    }

    /**
     * Inserts or updates the checkup by its local id and returns the stored one. A checkup not yet
     * on the server gets checkupId -id, so that getHealthCheck and softDeleteHealthCheck find it.
     */
    public synchronized Checkup updateHealthCheck(Checkup checkup) {
        if (checkup.getCheckupId() == 0) {
            checkup.setCheckupId(-checkup.getId());
        }
        if (checkup.getItemResults() != null) {
            giveResultIds(checkup.getItemResults());
        }
        return mRealm.copyToRealmOrUpdate(checkup);
    }

    /**
     * Replaces the results of the checkup with this local id; results with id 0 get new ids.
     */
    public synchronized void updateHealthCheckResults(int checkupRealmId, List<ItemResult> itemResults) {
        Checkup checkup = getHealthCheckFromRealmId(checkupRealmId);
        if (checkup != null) {
            replaceResults(checkup, itemResults);
        }
    }

    /**
     * Stores checkups from the server by their checkupId: a known one keeps its local id and takes
     * the server's values (a local delete stays), a new one gets the next local id. Results get
     * new ids and their catalog items. A checkup whose local change is still queued (an incomplete
     * CheckupTask) keeps the local copy.
     */
    public synchronized void saveHealthChecksFromServer(List<Checkup> checkups) {
        for (int i = 0; i < checkups.size(); i++) {
            Checkup checkup = checkups.get(i);
            List<ItemResult> results = checkup.getItemResults() != null
                    ? new ArrayList<>(checkup.getItemResults()) : new ArrayList<ItemResult>();
            for (ItemResult result : results) {
                result.setId(0);
                result.setItem(getItem(result.getItemId()));
            }
            Checkup existing = getHealthCheck(checkup.getCheckupId());
            if (existing != null && mRealm.where(CheckupTask.class).equalTo("checkupRealmId", existing.getId()).count() > 0) {
                checkups.set(i, existing);
                continue;
            }
            if (existing != null) {
                checkup.setId(existing.getId());
                checkup.setSoftDeleted(checkup.isSoftDeleted() || existing.isSoftDeleted());
                checkup.setItemResults(existing.getItemResults());
            } else {
                checkup.setId(getRealmLatestId(Checkup.class) + 1);
                checkup.setItemResults(null);
            }
            Checkup stored = mRealm.copyToRealmOrUpdate(checkup);
            replaceResults(stored, results);
            checkups.set(i, stored);
        }
    }

    /**
     * The highest id stored for this model, or 0 when there is none.
     */
    public synchronized int getRealmLatestId(Class<? extends RealmObject> clazz) {
        Number max = mRealm.where(clazz).max("id");
        return max == null ? 0 : max.intValue();
    }

    private void replaceResults(Checkup checkup, List<ItemResult> itemResults) {
        RealmList<ItemResult> results = new RealmList<>();
        results.addAll(itemResults);
        if (checkup.getItemResults() != null) {
            RealmList<ItemResult> dropped = new RealmList<>();
            for (ItemResult old : checkup.getItemResults()) {
                if (!results.contains(old)) {
                    dropped.add(old);
                }
            }
            for (ItemResult old : dropped) {
                mRealm.where(ItemResult.class).equalTo("id", old.getId()).findAll().deleteAllFromRealm();
            }
        }
        giveResultIds(results);
        checkup.setItemResults(results);
        mRealm.copyToRealmOrUpdate(checkup);
    }

    private void giveResultIds(List<ItemResult> itemResults) {
        int lastId = getRealmLatestId(ItemResult.class);
        for (ItemResult result : itemResults) {
            lastId = Math.max(lastId, result.getId());
        }
        for (ItemResult result : itemResults) {
            if (result.getId() == 0) {
                result.setId(++lastId);
            }
        }
    }

    /*
    Checkup tasks (changes waiting to be sent to the server)
     */

    /**
     * Queues "addCheckup", "editCheckup" or "deleteCheckup" for the checkup with this local id;
     * null for any other action name.
     */
    public synchronized CheckupTask createCheckupTask(String action, int checkupRealmId) {
        int code;
        switch (action) {
            case "addCheckup":
                code = CheckupTask.ACTION_ADD;
                break;
            case "editCheckup":
                code = CheckupTask.ACTION_EDIT;
                break;
            case "deleteCheckup":
                code = CheckupTask.ACTION_DELETE;
                break;
            default:
                return null;
        }
        CheckupTask task = new CheckupTask(getRealmLatestId(CheckupTask.class) + 1, code, checkupRealmId, new Date());
        return mRealm.copyToRealmOrUpdate(task);
    }

    public synchronized CheckupTask getCheckupTask(int id) {
        return mRealm.where(CheckupTask.class).equalTo("id", id).findFirst();
    }

    public synchronized void removeCheckupTask(int id) {
        mRealm.where(CheckupTask.class).equalTo("id", id).findAll().deleteAllFromRealm();
    }

    /**
     * Tasks not done yet (a done task is removed), oldest first.
     */
    public synchronized RealmResults<CheckupTask> getIncompleteCheckupTask() {
        return mRealm.where(CheckupTask.class).sort("id", Sort.ASCENDING).findAll();
    }

    /*
    Catalog
     */

    public synchronized RealmResults<Group> getAllGroups() {
        return mRealm.where(Group.class).sort("id", Sort.ASCENDING).findAll();
    }

    /**
     * The groups with at least one item that has a result in the checkup; null for a checkup with
     * no result list yet (a new form), so the save form loads them once a checkup brings results.
     */
    public synchronized List<Group> getGroups(Checkup checkup) {
        List<Group> groups = new ArrayList<>();
        if (checkup.getItemResults() == null) {
            return null;
        }
        for (Group group : getAllGroups()) {
            boolean found = false;
            for (ItemResult result : checkup.getItemResults()) {
                int itemId = result.getItem() != null ? result.getItem().getId() : result.getItemId();
                for (Item item : group.getItems()) {
                    found = found || item.getId() == itemId;
                }
            }
            if (found) {
                groups.add(group);
            }
        }
        return groups;
    }

    public synchronized Item getItem(int id) {
        return mRealm.where(Item.class).equalTo("id", id).findFirst();
    }

    public synchronized List<Integer> getDoctorInterest() {
        return new ArrayList<>(DOCTOR_INTEREST);
    }

    /*
    Checkup programs and recommended checkups
     */

    public synchronized void saveCheckupProgram(List<CheckupProgram> checkupPrograms) {
        for (CheckupProgram checkupProgram : checkupPrograms) {
            mRealm.copyToRealmOrUpdate(checkupProgram);
        }
    }

    public synchronized RealmResults<CheckupProgram> getCheckupPrograms() {
        return mRealm.where(CheckupProgram.class).equalTo("deleted", false).findAll();
    }

    /**
     * The new groups replace the stored ones.
     */
    public synchronized void saveRecommendCheckupGroup(List<RecommendCheckupGroup> groups) {
        mRealm.delete(RecommendCheckupGroup.class);
        if (groups != null) {
            for (RecommendCheckupGroup group : groups) {
                mRealm.copyToRealmOrUpdate(group);
            }
        }
    }

    public synchronized RealmResults<RecommendCheckupGroup> getRecommendCheckupGroups() {
        return mRealm.where(RecommendCheckupGroup.class).sort("id", Sort.ASCENDING).findAll();
    }

    /*
    Recommendations (messages)
     */

    /**
     * Inserts or updates by id. The server's status is taken unless the stored one is further on
     * (0 unread, 1 read, 2 deleted): an answer sent before a local change does not undo it.
     */
    public synchronized void saveRecommendations(List<Recommendation> recommendations) {
        if (recommendations != null) {
            for (Recommendation recommendation : recommendations) {
                Recommendation stored = getRecommendation(recommendation.getId());
                if (stored != null && stored.getStatus() > recommendation.getStatus()) {
                    recommendation.setStatus(stored.getStatus());
                }
                mRealm.copyToRealmOrUpdate(recommendation);
            }
        }
    }

    /**
     * The messages not deleted (status 2), newest first.
     */
    public synchronized List<Recommendation> getAllRecommendations() {
        List<Recommendation> recommendations = new ArrayList<>();
        for (Recommendation recommendation : mRealm.where(Recommendation.class).sort("date", Sort.DESCENDING).findAll()) {
            if (recommendation.getStatus() != 2) {
                recommendations.add(recommendation);
            }
        }
        return recommendations;
    }

    public synchronized Recommendation getRecommendation(int id) {
        return mRealm.where(Recommendation.class).equalTo("id", id).findFirst();
    }

    public synchronized int countUnReadRecommendations() {
        return (int) mRealm.where(Recommendation.class).equalTo("status", 0).count();
    }

    public synchronized void updateRecommendationStatus(Recommendation recommendation, int status) {
        recommendation.setStatus(status);
        mRealm.copyToRealmOrUpdate(recommendation);
    }
}
