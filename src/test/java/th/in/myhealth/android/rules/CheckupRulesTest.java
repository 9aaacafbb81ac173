/*
 * Tests two checkup rules. The first is how AnalysisHelper judges a result against its catalog
 * item; the second is how a hospital QR import refuses bad passcodes. result builds an ItemResult
 * from the item's default minimum and maximum, so each case is judged by the range its catalog
 * item carries. The import test drives MainActivity through the scan button, returns a QR issued
 * by the test server as the scan result, and types passcodes into the confirm dialog it opens.
 */
package th.in.myhealth.android.rules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.GregorianCalendar;

import io.realm.RealmList;
import th.in.myhealth.android.AppTest;
import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.ItemResult;
import th.in.myhealth.android.models.User;
import th.in.myhealth.android.managers.preferences.PreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckupRulesTest extends AppTest {

    /**
     * The normal-range dot and the list's normal/abnormal: "<" and ">" bounds are strict, a range
     * includes both ends, text results match the normal text in any case.
     */
    @Test
    public void valuesAreJudgedByTheInterpretTypeOfTheirItem() {
        // For example, item 14 with "200" is not below 200, so it is abnormal, while "199" is
        // normal.
        String[][] cases = {
                // item id (interpret type), value, normal?
                {"14", "199", "y"}, {"14", "200", "n"},                       // 1: < 200
                {"16", "41", "y"}, {"16", "40", "n"},                         // 2: > 40
                {"24", "91", "y"}, {"24", "90", "n"}, {"24", "n/a", "n"},     // 3: > 90
                {"2", "139", "y"}, {"2", "140", "n"},                         // 4: < 140
                {"1", "60", "y"}, {"1", " 100 ", "y"}, {"1", "59", "n"}, {"1", "101", "n"}, // 5: 60 - 100, spaces ignored
                {"51", "negative", "y"}, {"51", "Positive", "n"},             // 6: Negative
                {"50", "yellow", "y"}, {"50", "Red", "n"},                    // 7: Yellow
        };
        for (String[] c : cases) {
            // The message names the item and the value, so a failing row can be identified among
            // the loop's cases.
            assertEquals(c[0] + " " + c[1], c[2].equals("y"), AnalysisHelper.isNormalResult(result(c[0], c[1])));
        }

        // Judged as a whole, the checkup stays normal while 180 and 72 are in range, the text
        // result is skipped and the null-item result is left out. A single abnormal analysed
        // result, 35 against item 16's "> 40", makes the whole checkup abnormal.
        Checkup checkup = new Checkup();
        checkup.setItemResults(new RealmList<ItemResult>());
        checkup.getItemResults().add(result("14", "180"));
        checkup.getItemResults().add(result("1", "72"));
        checkup.getItemResults().add(result("50", "Red"));   // text items are not analysed
        // an imported result whose item is not in the catalog (getItem gives null) is left out
        checkup.getItemResults().add(new ItemResult(0, null, "1", "", 0, 0));
        assertTrue(AnalysisHelper.isNormalResult(checkup));
        checkup.getItemResults().add(result("16", "35"));
        assertFalse(AnalysisHelper.isNormalResult(checkup));
    }

    /** A passcode of the wrong length is not sent; a wrong passcode is refused and nothing stored. */
    @Test
    public void wrongPasscodesImportNothing() throws Exception {
        db().saveUser(new User(1, "somchai@example.com", "Somchai Jaidee", "M", "1101700203451",
                new GregorianCalendar(1980, 0, 15).getTime(), 70, 170, 80, null));
        new PreferencesManager(app).setUsingMode(2);
        // The server issues a checkup guarded by passcode AB12CD, carrying one result: item 14
        // with the value 190.
        String qr = server.issueHospitalCheckup("Bangkok Hospital", "AB12CD", "2024-03-05",
                Collections.singletonMap(14, "190"));
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.START_PAGE, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.checkup_scan_qr_code_fab).performClick();
        // The scanner is started for a result. The test answers that intent with RESULT_OK and the
        // QR text under SCAN_RESULT, as a scanner would.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        // Lets the confirm dialog's fragment be shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_confirm")).getDialog();
        EditText input = confirm.findViewById(R.id.inputPassword);

        // Five characters, one short of AB12CD. The field shows an error and the dialog stays
        // open, so nothing is sent.
        input.setText("AB12C");
        confirm.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(input.getError());
        assertTrue(confirm.isShowing());

        // Right length but wrong last character. The dialog closes, the server refuses the code,
        // and the not-found toast appears.
        input.setText("AB12CE");
        confirm.findViewById(R.id.btnSubmit).performClick();
        assertFalse(confirm.isShowing());
        await(() -> main.getString(R.string.error_not_found_qr).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db().getAllHealthChecks().size());
    }

    /**
     * The id must exist in the catalog, because the item's ranges are read before the result is
     * built.
     */
    private ItemResult result(String itemId, String value) {
        double max = db().getItem(Integer.parseInt(itemId)).getDefaultMaxRange();
        double min = db().getItem(Integer.parseInt(itemId)).getDefaultMinRange();
        return new ItemResult(0, db().getItem(Integer.parseInt(itemId)), value, "", min, max);
    }
}
