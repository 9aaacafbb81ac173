/*
 * Checks the data rules the main screen relies on: each test fills the store through db(), calls
 * its methods in a set order and asserts what that order leaves for recommendation messages,
 * synced checkups and a clear of user data. Models come from JSON built here and parsed by one
 * shared Gson.
 */
package th.in.myhealth.android.rules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Group;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.Recommendation;
import th.in.myhealth.android.models.RecommendCheckupGroup;
import th.in.myhealth.android.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored-data rules the main screen rests on. */
public class MainRulesTest extends AppTest {

    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    /** Parsed as the server's answers are. */
    private <T> List<T> fromServer(String json, TypeToken<List<T>> type) {
        // The TypeToken keeps the element type that erasure would drop, so Gson builds model
        // objects, not generic maps.
        return mGson.fromJson(json, type.getType());
    }

    /**
     * messages(0, 0, 1) gives ids 1 to 3, titles m1 to m3, dates 2024-01-01 to 2024-03-01 and
     * statuses 0, 0, 1; the month is written as 0 then i + 1, so it is a valid date for at most
     * nine statuses.
     */
    private List<Recommendation> messages(int... statuses) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < statuses.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"title\":\"m").append(i + 1)
                    .append("\",\"date\":\"2024-0").append(i + 1).append("-01\",\"status\":").append(statuses[i]).append("}");
        }
        return fromServer(json + "]", new TypeToken<List<Recommendation>>() {});
    }

    private List<Checkup> serverCheckups(String fbs, boolean deleted) {
        return fromServer("[{\"checkupId\":50,\"checkedDate\":\"2024-03-01\",\"hospital\":\"Siriraj\",\"softDeleted\":" + deleted
                + ",\"itemResults\":[{\"itemId\":22,\"value\":\"" + fbs + "\"}]}]", new TypeToken<List<Checkup>>() {});
    }

    /** The badge counts only unread messages; a deleted one leaves the list, a read one stays, also after a late answer. */
    @Test
    public void badgeCountsUnreadAndDeletedLeaveList() {
        db().saveRecommendations(messages(0, 0, 1));
        assertEquals(2, db().countUnReadRecommendations());

        // Message 1 moves to status 2 and message 2 to status 1; the asserts below show that 2
        // takes a message out of the list and 1 only marks it read.
        db().updateRecommendationStatus(db().getRecommendation(1), 2);
        db().updateRecommendationStatus(db().getRecommendation(2), 1);
        db().saveRecommendations(messages(0, 0, 1)); // an answer sent before the changes undoes none
        assertEquals(0, db().countUnReadRecommendations());
        List<String> titles = new ArrayList<>();
        for (Recommendation r : db().getAllRecommendations()) {
            titles.add(r.getTitle());
        }
        // Dates rise with id, so newest first gives m3 before m2, and m1 is missing because it has
        // status 2.
        assertEquals("newest first, deleted left out", "[m3, m2]", titles.toString());
    }

    /** A sync upserts by server id: a known checkup keeps its local id and a local delete, a new one gets the next id. */
    @Test
    public void syncUpsertKeepsLocalIds() {
        // A local checkup with id 1 and no server id takes the first local id, so the synced one
        // must get 2.
        Checkup local = new Checkup();
        local.setId(1);
        db().updateHealthCheck(local);

        db().saveHealthChecksFromServer(serverCheckups("150", false));
        Checkup synced = db().getHealthCheck(50);
        assertEquals(2, synced.getId());
        assertEquals(22, synced.getItemResults().get(0).getItem().getId());

        // The second answer says not deleted and brings 95; the asserts expect the new value, the
        // local delete kept and no new row, so the latest id stays 2.
        db().softDeleteHealthCheck(50);
        db().saveHealthChecksFromServer(serverCheckups("95", false));
        assertEquals(2, db().getRealmLatestId(Checkup.class));
        assertEquals(2, db().getHealthCheck(50).getId());
        assertEquals("95", db().getHealthCheck(50).getItemResults().get(0).getValue());
        assertTrue(db().getHealthCheck(50).isSoftDeleted());
        // Two rows exist, local 1 and synced 2, so a size of 1 means the soft-deleted one is left
        // out of this list.
        assertEquals(1, db().getAllHealthChecks().size());
    }

    /** Logout and clear data remove the user's data, messages and recommended checkups; the catalog is loaded once and stays. */
    @Test
    public void clearUserDataKeepsOnlyTheCatalog() {
        db().saveUser(new User(1, "a@example.com", "A", "M", null, null, 0, 0, 0, "t"));
        RealmList<RealmString> answer = new RealmList<>();
        answer.add(new RealmString("x"));
        db().saveQuestionnaire(new Questionnaire(1, answer));
        db().saveHealthChecksFromServer(serverCheckups("95", false));
        db().createCheckupTask("addCheckup", 1);
        db().saveRecommendations(messages(0));
        db().saveRecommendCheckupGroup(fromServer("[{\"id\":1,\"name\":\"Blood\"}]", new TypeToken<List<RecommendCheckupGroup>>() {}));

        db().clearUserData();
        assertNull(db().getUser());
        assertEquals(0, db().getQuestionnaire().size());
        assertEquals(0, db().getAllHealthChecks().size());
        assertEquals(0, db().getIncompleteCheckupTask().size());
        assertNull(db().getRecommendation(1));
        assertEquals(0, db().getRecommendCheckupGroups().size());
        // The catalog must be exactly ten groups in id order 1 to 10, each with at least one item.
        List<Group> groups = db().getAllGroups();
        assertEquals(10, groups.size());
        for (int i = 0; i < groups.size(); i++) {
            assertEquals(i + 1, groups.get(i).realmGet$id());
            assertFalse(groups.get(i).getItems().isEmpty());
        }
        // Every item id in the doctor-interest list and in the TANITA trend list must still
        // resolve after the clear.
        for (int id : db().getDoctorInterest()) {
            assertNotNull("item " + id, db().getItem(id));
        }
        for (int id : Constants.TREND_TANITA_ITEM_LIST) {
            assertNotNull("item " + id, db().getItem(id));
        }
    }
}
