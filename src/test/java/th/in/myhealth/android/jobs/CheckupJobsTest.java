/*
 * Drives the checkup screens end to end through Robolectric against the StubServer. The tests
 * cover adding a checkup by hand, saving one with no network and sending it on the next sync, and
 * opening, editing and deleting one. They also cover following a link inside a result and
 * importing hospital checkups by QR code and passcode. Each test sets a user mode and walks the
 * activities as a user would with the CheckupJobsBase helpers. It then checks the store and, in
 * mode 1, what the server holds once the sync or upload service has run.
 */
package th.in.myhealth.android.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.BloodCheckupResultActivity;
import th.in.myhealth.android.activities.BloodCheckupSaveActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.managers.services.ModifyCheckupService;
import th.in.myhealth.android.managers.services.SyncCheckupsService;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.ItemResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckupJobsTest extends CheckupJobsBase {

    /** A checkup typed into the form (mode 1) is stored and the service puts it on the server. */
    @Test
    public void addCheckupByHandStoresItAndSendsItToTheServer() throws Exception {
        String token = onlineUser();
        MainActivity main = checkupsTab();
        main.findViewById(R.id.checkup_add_fab).performClick();
        BloodCheckupSaveActivity form = follow(main, BloodCheckupSaveActivity.class);

        // The form opens with a filter dialog; only the rows of the groups checked here appear in
        // the form.
        AlertDialog filter = dialog(form, "dialog");
        check(filter, "Lipids", "Urine", "Notes");
        press(filter.getButton(DialogInterface.BUTTON_POSITIVE));

        // At 250 against the item's default range the analysis dot is red. Raising the row's upper
        // bound to 300 turns it green, so the dot follows the row's range as well as its value.
        type(row(form, "Total cholesterol"), R.id.input_adapter_edittext, "250");
        ImageView dot = row(form, "Total cholesterol").findViewById(R.id.input_adapter_analysis_state_image);
        assertEquals(R.drawable.red_circle, shadowOf(dot.getDrawable()).getCreatedFromResId());
        type(row(form, "Total cholesterol"), R.id.input_adapter_right_edittext, "300");
        assertEquals(R.drawable.green_circle, shadowOf(dot.getDrawable()).getCreatedFromResId());
        type(row(form, "Urine color"), R.id.adapter_text_input_result_input, "Amber");
        // The positive radio button is stored as the text "Positive" for item 51, as the expected
        // values below show.
        row(form, "Urine sugar").findViewById(R.id.adapter_positive_input_positive_radiobutton).performClick();
        type(row(form, "Doctor's note"), R.id.adapter_text_input_result_input, "Eat less fat.\nWalk daily.");

        form.findViewById(R.id.save_form_check_datetime_input).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog(form, "dialog");
        // Months count from 0, so this is 5 March 2024, compared below with a calendar built the
        // same way.
        picker.updateDate(2024, 2, 5);
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        type(form.getWindow().getDecorView(), R.id.save_form_check_hospital_input, "Siriraj Hospital");
        type(form.getWindow().getDecorView(), R.id.save_form_note_input, "Yearly checkup");
        form.findViewById(R.id.save_form_share_with_doctor_switch).performClick();
        // Saving stores the checkup, queues its upload task and finishes the form.
        shadowOf(form).clickMenuItem(R.id.save_form_action_menu);

        assertTrue(form.isFinishing());
        Checkup stored = db().getAllHealthChecks().get(0);
        assertEquals("Siriraj Hospital", stored.getHospital());
        assertEquals("Yearly checkup", stored.getNote());
        assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), stored.getCheckedDate());
        assertTrue(stored.isShareStatus());
        Map<Integer, String> expected = new HashMap<>();
        expected.put(14, "250");
        expected.put(50, "Amber");
        expected.put(51, "Positive");
        expected.put(99, "Eat less fat.\nWalk daily.");
        assertEquals(expected, values(stored));
        // Only the total cholesterol result, item 14, is checked for the upper bound of 300 typed
        // into its row.
        for (ItemResult result : stored.getItemResults()) {
            assertTrue(result.getItemId() != 14 || result.getMaxRange() == 300);
        }

        // The save only queued a task; running ModifyCheckupService sends the checkup and records
        // the server's id on it.
        runService(ModifyCheckupService.class);
        assertTrue(stored.getCheckupId() > 0);
        Checkup onServer = serverCheckups(token).get(0);
        assertEquals(stored.getCheckupId(), onServer.getCheckupId());
        assertEquals("Siriraj Hospital", onServer.getHospital());
        assertEquals(expected, values(onServer));
    }

    /** Saved without a network: the queued checkup goes to the server when the main screen next syncs. */
    @Test
    public void checkupSavedOfflineIsSentOnTheNextSync() throws Exception {
        String token = onlineUser();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the save still stores the checkup and queues its task, but
        // nothing reaches the server, as the empty server list shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = checkupsTab();
        main.findViewById(R.id.checkup_add_fab).performClick();
        BloodCheckupSaveActivity form = follow(main, BloodCheckupSaveActivity.class);
        AlertDialog filter = dialog(form, "dialog");
        check(filter, "Lipids");
        press(filter.getButton(DialogInterface.BUTTON_POSITIVE));
        type(row(form, "Total cholesterol"), R.id.input_adapter_edittext, "250");
        form.findViewById(R.id.save_form_check_datetime_input).performClick();
        // The date picker is confirmed without changing the date it opens with.
        press(((DatePickerDialog) dialog(form, "dialog")).getButton(DialogInterface.BUTTON_POSITIVE));
        type(form.getWindow().getDecorView(), R.id.save_form_check_hospital_input, "Siriraj Hospital");
        shadowOf(form).clickMenuItem(R.id.save_form_action_menu);
        assertEquals(1, db().getIncompleteCheckupTask().size());
        assertTrue(serverCheckups(token).isEmpty());

        // The network is back, and old started services are cleared so the next one is the sync
        // service of the new MainActivity.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(app).clearStartedServices();
        checkupsTab();
        Robolectric.buildService(SyncCheckupsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // runService finds ModifyCheckupService among the services started since, runs it and
        // waits until the queued task is done.
        runService(ModifyCheckupService.class);
        assertEquals("Siriraj Hospital", serverCheckups(token).get(0).getHospital());
    }

    /** The checkups tab lists a checkup; it opens, is edited and deleted (mode 1: on the server too). */
    @Test
    public void listOpenEditAndDeleteACheckup() throws Exception {
        String token = onlineUser();
        // The checkup exists only on the server until the sync service copies it into the store.
        serverCheckup(token, "Siriraj Hospital", 14, "180");
        MainActivity main = checkupsTab();
        runService(SyncCheckupsService.class);
        await(() -> rows(main, R.id.save_list_recyclerview).size() == 1);

        rows(main, R.id.save_list_recyclerview).get(0).performClick();
        BloodCheckupResultActivity result = follow(main, BloodCheckupResultActivity.class);
        // The hospital row shows the name through a format string, so the expected text is built
        // from the same resource.
        assertNotNull(row(result, R.id.blood_checkup_result_list,
                result.getString(R.string.screens_checkup_result_hospital, "Siriraj Hospital")));
        // The value is shown with its unit in the result row.
        assertTrue(texts(row(result, R.id.blood_checkup_result_list, "Total cholesterol")).contains("180 mg/dL"));

        shadowOf(result).clickMenuItem(R.id.blood_checkup_result_edit_menu);
        BloodCheckupSaveActivity form = follow(result, BloodCheckupSaveActivity.class);
        type(form.getWindow().getDecorView(), R.id.save_form_check_hospital_input, "Ramathibodi Hospital");
        type(row(form, "Total cholesterol"), R.id.input_adapter_edittext, "210");
        shadowOf(form).clickMenuItem(R.id.save_form_action_menu);
        runService(ModifyCheckupService.class);
        Checkup onServer = serverCheckups(token).get(0);
        assertEquals("Ramathibodi Hospital", onServer.getHospital());
        assertEquals("210", values(onServer).get(14));
        assertEquals("210", values(db().getAllHealthChecks().get(0)).get(14));

        // The edit is opened again from the same result screen, which stays open under the form.
        shadowOf(result).clickMenuItem(R.id.blood_checkup_result_edit_menu);
        form = follow(result, BloodCheckupSaveActivity.class);
        shadowOf(form).clickMenuItem(R.id.delete_form_action_menu);
        // Deleting asks for confirmation; the positive button confirms it.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        runService(ModifyCheckupService.class);
        // Deletion is soft: the checkup stays on the server and in the store, marked as deleted,
        // and drops out of the checkups list.
        assertTrue(serverCheckups(token).get(0).isSoftDeleted());
        assertTrue(db().getHealthCheck(onServer.getCheckupId()).isSoftDeleted());
        assertEquals(0, rows(main, R.id.save_list_recyclerview).size());
    }

    /** A link inside a result's text opens on its own; a value that is no number survives the form's refresh. */
    @Test
    public void resultLinkOpensAndTextValueSurvivesTheForm() throws Exception {
        offlineUser();
        localCheckup(1, "Clinic", new GregorianCalendar(2024, 0, 10).getTime());
        // Item 99 holds free text with an address inside it. Item 22 holds "<70", which is not a
        // number.
        db().updateHealthCheckResults(1, Arrays.asList(
                new ItemResult(0, db().getItem(99), "Menu at https://example.org/diet please.", "", 0, 0),
                new ItemResult(0, db().getItem(22), "<70", "", 0, 0)));
        BloodCheckupResultActivity result = Robolectric.buildActivity(BloodCheckupResultActivity.class,
                new Intent(app, BloodCheckupResultActivity.class).putExtra(BloodCheckupResultActivity.EXTRA_HEALTH_CHECK_ID, 1)).setup().get();
        TextView note = row(result, R.id.blood_checkup_result_list, "Doctor's note").findViewById(R.id.item_result_adapter_result_text);
        ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class)[0].onClick(note);
        assertEquals("https://example.org/diet", shadowOf(result).getNextStartedActivity().getDataString());

        shadowOf(result).clickMenuItem(R.id.blood_checkup_result_edit_menu);
        BloodCheckupSaveActivity form = follow(result, BloodCheckupSaveActivity.class);
        // The form is laid out so every row is bound, then the filter is reopened and confirmed to
        // refresh the rows. The stored "<70" must come through the refresh unchanged.
        rows(form, R.id.save_form_recyclerview);
        shadowOf(form).clickMenuItem(R.id.filter_form_action_menu);
        press(((AlertDialog) dialog(form, "dialog")).getButton(DialogInterface.BUTTON_POSITIVE));
        rows(form, R.id.save_form_recyclerview);
        shadowOf(form).clickMenuItem(R.id.save_form_action_menu);
        assertEquals("<70", values(db().getHealthCheckFromRealmId(1)).get(22));
    }

    /** Hospital checkups imported by QR code and passcode (6 characters, or the citizen id). */
    @Test
    public void importCheckupsByQrCodeAndPasscode() throws Exception {
        offlineUser();
        localCheckup(1, "Clinic", new GregorianCalendar(2024, 0, 10).getTime());
        Map<Integer, String> results = new HashMap<>();
        results.put(14, "190");
        results.put(51, "Negative");
        String qr = server.issueHospitalCheckup("Bangkok Hospital", "AB12CD", "2024-03-05", results);
        // This passcode is the user's 13-character citizen id, the one stored by offlineUser.
        String citizenQr = server.issueHospitalCheckup("Rajavithi Hospital", "1101700203451", "2024-04-01", results);
        MainActivity main = checkupsTab();

        scanFromMain(main, qr, "AB12CD", 6);
        // Each import waits on the server's answer, so the store grows only after that answer has
        // been handled.
        await(() -> db().getAllHealthChecks().size() == 2);
        scanFromMain(main, citizenQr, "1101700203451", 13);
        await(() -> db().getAllHealthChecks().size() == 3);

        // Realm ids 2 and 3 follow the local checkup's id 1, in the order of the imports.
        Checkup bangkok = db().getHealthCheckFromRealmId(2);
        assertEquals("Bangkok Hospital", bangkok.getHospital());
        assertEquals("Rajavithi Hospital", db().getHealthCheckFromRealmId(3).getHospital());
        assertEquals(results, values(bangkok));
        assertEquals(results, values(db().getHealthCheckFromRealmId(3)));
        // The local checkup's own total cholesterol of 170 is left as it was.
        assertEquals("170", values(db().getHealthCheckFromRealmId(1)).get(14));
        for (ItemResult result : bangkok.getItemResults()) {
            // Each imported result gets an id above 1 and links to the item its item id names.
            assertTrue(result.getId() > 1);
            assertEquals(result.getItemId(), result.getItem().getId());
        }
    }

    /** Scans the QR text from the checkups tab and answers the passcode dialog. */
    private void scanFromMain(MainActivity main, String qr, String passcode, int length) {
        main.findViewById(R.id.checkup_scan_qr_code_fab).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        // The QR result opens the passcode dialog, which is shown under the tag dialog_confirm.
        Dialog confirm = dialog(main, "dialog_confirm");
        EditText input = confirm.findViewById(R.id.inputPassword);
        // One character more than the passcode is typed. The field's limit cuts it to 6 or 13
        // characters, so the submitted text is exactly the passcode.
        input.setText(passcode + "9");
        assertEquals(length, input.getText().length()); // the dialog takes no more than its length
        confirm.findViewById(R.id.btnSubmit).performClick();
    }
}
