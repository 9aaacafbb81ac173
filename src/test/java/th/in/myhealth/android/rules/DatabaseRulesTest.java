/*
 * Tests the local database's checkup task queue and its checkup queries. checkup saves a bare
 * checkup with a realm id and a date through updateHealthCheck. at builds times at half past the
 * hour in January 2024. ids turns query results into realm ids so their order can be compared.
 */
package th.in.myhealth.android.rules;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseRulesTest extends AppTest {

    private void checkup(int id, Date checked) {
        Checkup checkup = new Checkup();
        checkup.setId(id);
        checkup.setCheckedDate(checked);
        db().updateHealthCheck(checkup);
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

    /** Screens queue changes by name; the service finds, then removes, the task. */
    @Test
    public void checkupTasksMapActionNamesAndLeaveWhenRemoved() {
        // Screens name actions as strings, and each name maps to its action constant.
        CheckupTask add = db().createCheckupTask("addCheckup", 4);
        CheckupTask edit = db().createCheckupTask("editCheckup", 5);
        CheckupTask delete = db().createCheckupTask("deleteCheckup", 6);
        assertEquals(CheckupTask.ACTION_ADD, add.getAction());
        assertEquals(CheckupTask.ACTION_EDIT, edit.getAction());
        assertEquals(CheckupTask.ACTION_DELETE, delete.getAction());
        // The task found by its own id still holds the realm id it was created with.
        assertEquals(6, db().getCheckupTask(delete.getId()).getCheckupRealmId());
        assertEquals(3, db().getIncompleteCheckupTask().size());

        // Removing the middle task deletes it outright, and the two that remain keep their
        // creation order.
        db().removeCheckupTask(edit.getId());
        assertNull(db().getCheckupTask(edit.getId()));
        List<CheckupTask> left = db().getIncompleteCheckupTask();
        assertEquals(2, left.size());
        assertEquals(add.getId(), left.get(0).getId());
        assertEquals(delete.getId(), left.get(1).getId());
    }

    /**
     * Lookups by checkupId see deleted rows (a delete task is queued right after the soft delete);
     * lists, the export range and its bounds leave them out, newest first; a range takes its end
     * day up to midnight; dates are shown in the Buddhist era.
     */
    @Test
    public void checkupLookupsAndLists() {
        // With no checkups saved, the latest id is 0.
        assertEquals(0, db().getRealmLatestId(Checkup.class));
        checkup(1, at(5, 9));
        checkup(2, at(10, 9));
        checkup(3, at(1, 9));
        checkup(4, at(20, 23));
        checkup(5, at(21, 0));
        assertEquals(5, db().getRealmLatestId(Checkup.class));
        // The Item table is filled before this test's code runs, so its latest id is already set.
        assertEquals(905, db().getRealmLatestId(Item.class));

        // The checkup saved with id 2 has checkupId -2, so lookups by checkupId take the negative
        // number.
        assertEquals(-2, db().getHealthCheck(-2).getCheckupId());
        assertEquals(2, db().getHealthCheck(-2).getId());
        // The soft delete flags the row but keeps it, so lookups by checkupId or by realm id still
        // find it.
        db().softDeleteHealthCheck(-3);
        assertTrue(db().getHealthCheck(-3).isSoftDeleted());
        assertEquals(3, db().getHealthCheck(-3).getId());
        assertTrue(db().getHealthCheckFromRealmId(3).isSoftDeleted());
        assertNull(db().getHealthCheckFromRealmId(6));

        // Checkup 3 is left out as deleted, and the rest come newest first: 5 (21st, 00:30), 4
        // (20th, 23:30), 2, then 1.
        assertEquals(Arrays.asList(5, 4, 2, 1), ids(db().getAllHealthChecks()));
        Date start = new GregorianCalendar(2024, 0, 1).getTime();
        // end is midnight at the start of the 20th, yet checkup 4 at 23:30 that day is included,
        // while 5, at 00:30 on the 21st, is not.
        Date end = new GregorianCalendar(2024, 0, 20).getTime();
        assertEquals(Arrays.asList(4, 2, 1), ids(db().getAllHealthChecks(start, end)));
        // The earliest date is the 5th, not the 1st, because checkup 3 is soft deleted.
        assertEquals(at(5, 9), db().getMinDateHealthCheck());
        assertEquals(at(21, 0), db().getMaxDateHealthCheck());
        // The Buddhist era adds 543 to the year, so 2024 is shown as 2567.
        assertEquals("15 Jan 2567", FormatDateHelper.formatBuddhistDate(at(15, 9)));
    }
}
