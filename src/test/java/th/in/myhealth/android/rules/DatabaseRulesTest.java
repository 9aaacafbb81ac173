package th.in.myhealth.android.rules;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.Group;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DatabaseRulesTest extends AppTest {

    private static Questionnaire answer(int id, String text) {
        RealmList<RealmString> ans = new RealmList<>();
        ans.add(new RealmString(text));
        return new Questionnaire(id, ans);
    }

    private Checkup checkup(int id, Date checked, boolean deleted) {
        Checkup checkup = new Checkup();
        checkup.setId(id);
        checkup.setCheckedDate(checked);
        checkup.setSoftDeleted(deleted);
        return db().updateHealthCheck(checkup);
    }

    private static Date at(int day, int hour) {
        return new GregorianCalendar(2024, 0, day, hour, 30).getTime();
    }

    private static List<Integer> ids(List<Checkup> checkups) {
        Integer[] ids = new Integer[checkups.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checkups.get(i).getId();
        }
        return Arrays.asList(ids);
    }

    /** Questionnaires are read by list index, and 7 stored answers mean the questionnaire is done. */
    @Test
    public void questionnairesSortedByIdAndUpserted() {
        for (int id : new int[]{7, 3, 1, 2, 6, 5, 4}) {
            db().saveQuestionnaire(answer(id, "first " + id));
        }
        db().saveQuestionnaire(answer(3, "changed"));

        List<Questionnaire> stored = db().getQuestionnaire();
        assertEquals(7, stored.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, stored.get(i).getId());
        }
        assertEquals("changed", stored.get(2).getAns().get(0).getStr());
    }

    /** Screens queue changes by name; the service finds, then removes, the task. */
    @Test
    public void checkupTasksMapActionNamesAndLeaveWhenRemoved() {
        CheckupTask add = db().createCheckupTask("addCheckup", 4);
        CheckupTask edit = db().createCheckupTask("editCheckup", 5);
        CheckupTask delete = db().createCheckupTask("deleteCheckup", 6);
        assertNull(db().createCheckupTask("renameCheckup", 7));
        assertEquals(CheckupTask.ACTION_ADD, add.getAction());
        assertEquals(CheckupTask.ACTION_EDIT, edit.getAction());
        assertEquals(CheckupTask.ACTION_DELETE, delete.getAction());
        assertEquals(6, db().getCheckupTask(delete.getId()).getCheckupRealmId());
        assertEquals(3, db().getIncompleteCheckupTask().size());

        db().removeCheckupTask(edit.getId());
        assertNull(db().getCheckupTask(edit.getId()));
        List<CheckupTask> left = db().getIncompleteCheckupTask();
        assertEquals(2, left.size());
        assertEquals(add.getId(), left.get(0).getId());
        assertEquals(delete.getId(), left.get(1).getId());
    }

    /**
     * Lookups by checkupId see deleted rows (a delete task is queued right after the soft delete);
     * lists leave them out, newest first; the export range takes the whole end day.
     */
    @Test
    public void checkupLookupsAndLists() {
        assertEquals(0, db().getRealmLatestId(Checkup.class));
        checkup(1, at(5, 9), false);
        checkup(2, at(10, 9), false);
        checkup(3, at(15, 9), false);
        checkup(4, at(20, 18), false);
        checkup(5, at(21, 8), false);
        assertEquals(5, db().getRealmLatestId(Checkup.class));
        assertEquals(905, db().getRealmLatestId(Item.class));

        assertEquals(-2, db().getHealthCheck(-2).getCheckupId());
        assertEquals(2, db().getHealthCheck(-2).getId());
        db().softDeleteHealthCheck(-3);
        assertTrue(db().getHealthCheck(-3).isSoftDeleted());
        assertEquals(3, db().getHealthCheck(-3).getId());

        assertEquals(Arrays.asList(5, 4, 2, 1), ids(db().getAllHealthChecks()));
        Date start = new GregorianCalendar(2024, 0, 10).getTime();
        Date end = new GregorianCalendar(2024, 0, 20).getTime();
        assertEquals(Arrays.asList(4, 2), ids(db().getAllHealthChecks(start, end)));
        assertEquals(at(5, 9), db().getMinDateHealthCheck());
        assertEquals(at(21, 8), db().getMaxDateHealthCheck());
    }

    /** Screens hold the stored user: a save changes it in place and keeps what was not sent. */
    @Test
    public void saveUserUpdatesInPlaceKeepingRelations() {
        User login = new User(9, "a@example.com", "Somchai", "M", "1101700203451",
                new GregorianCalendar(1980, 0, 15).getTime(), 70, 170, 80, "token-1");
        RealmList<Questionnaire> questionnaires = new RealmList<>();
        questionnaires.add(answer(1, "smoker"));
        login.setQuestionnaires(questionnaires);
        Checkup fromServer = new Checkup();
        fromServer.setCheckupId(50);
        fromServer.setCheckedDate(at(3, 9));
        login.setCheckups(new RealmList<Checkup>());
        login.getCheckups().add(fromServer);
        User stored = db().saveUser(login);
        assertEquals(1, db().getHealthCheck(50).getId());

        User edited = new User(9, "a@example.com", "Somsri", "F", "1101700203451",
                new GregorianCalendar(1981, 1, 2).getTime(), 55, 160, 70, "token-1");
        assertSame(stored, db().saveUser(edited));
        assertSame(stored, db().getUser());
        assertEquals("Somsri", stored.getName());
        assertEquals(55, stored.getWeight(), 0);
        assertEquals(1, stored.getQuestionnaires().size());
        assertEquals(1, stored.getCheckups().size());
        assertEquals(1, db().getQuestionnaire().size());
    }

    /** Logout and clear data remove the user's data only; the catalog is loaded once and stays. */
    @Test
    public void clearUserDataKeepsCatalog() {
        db().saveUser(new User(1, "a@example.com", "A", "M", null, null, 0, 0, 0, "t"));
        db().saveQuestionnaire(answer(1, "x"));
        checkup(1, at(5, 9), false);
        db().createCheckupTask("addCheckup", 1);
        db().clearUserData();

        assertNull(db().getUser());
        assertEquals(0, db().getQuestionnaire().size());
        assertEquals(0, db().getAllHealthChecks().size());
        assertEquals(0, db().getIncompleteCheckupTask().size());
        List<Group> groups = db().getAllGroups();
        assertEquals(10, groups.size());
        for (int i = 0; i < groups.size(); i++) {
            assertEquals(i + 1, groups.get(i).realmGet$id());
            assertFalse(groups.get(i).getItems().isEmpty());
        }
        for (int id : db().getDoctorInterest()) {
            assertNotNull("item " + id, db().getItem(id));
        }
        for (int id : Constants.TREND_TANITA_ITEM_LIST) {
            assertNotNull("item " + id, db().getItem(id));
        }
    }

    /** Results are judged against the ranges the form copies from the catalog items. */
    @Test
    public void catalogResultsJudgedByAnalysisHelper() {
        assertTrue(normal(1, " 100 "));   // range 60 - 100, bounds included, spaces ignored
        assertFalse(normal(1, "101"));
        assertTrue(normal(14, "199"));    // < 200
        assertFalse(normal(14, "200"));
        assertTrue(normal(16, "41"));     // > 40
        assertTrue(normal(24, "91"));     // > 90
        assertFalse(normal(24, "n/a"));
        assertTrue(normal(2, "139"));     // < 140
        assertTrue(normal(50, "yellow")); // text: the default range, any case

        Checkup checkup = new Checkup();
        checkup.setItemResults(new RealmList<ItemResult>());
        checkup.getItemResults().add(result(1, "80"));
        checkup.getItemResults().add(result(50, "Red"));   // text items are not analysed
        // an imported result whose item is not in the catalog (getItem gives null) is left out
        checkup.getItemResults().add(new ItemResult(0, null, "1", "", 0, 0));
        assertTrue(AnalysisHelper.isNormalResult(checkup));
        checkup.getItemResults().add(result(14, "250"));
        assertFalse(AnalysisHelper.isNormalResult(checkup));

        assertEquals("15 Jan 2567", FormatDateHelper.formatBuddhistDate(at(15, 9)));
    }

    private ItemResult result(int itemId, String value) {
        Item item = db().getItem(itemId);
        return new ItemResult(0, item, value, item.getDefaultRange(),
                item.getDefaultMinRange(), item.getDefaultMaxRange());
    }

    private boolean normal(int itemId, String value) {
        return AnalysisHelper.isNormalResult(result(itemId, value));
    }
}
