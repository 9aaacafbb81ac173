/*
 * Robolectric tests covering three ways a checkup leaves or enters the app: scanning a QR code
 * into the save form, exporting a date range to a page opened with ACTION_VIEW, and the web result
 * screen with its QR code dialog and delete. Each test first sets up an offline or online user,
 * then drives the activities through shadows and waits with await for work that finishes
 * asynchronously. The helper get reads pages from the test server over plain HTTP, and decode
 * reads a QR bitmap back to its text with ZXing, so the tests check both the server and the
 * screen.
 */
package th.in.myhealth.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.BloodCheckupResultActivity;
import th.in.myhealth.android.activities.BloodCheckupSaveActivity;
import th.in.myhealth.android.activities.CheckupWebViewResultActivity;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.managers.services.ModifyCheckupService;
import th.in.myhealth.android.models.Checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckupSharingJobsTest extends CheckupJobsBase {

    /** The save form in scan mode fetches the scanned checkup, shows it for review and saves it. */
    @Test
    public void scannedCheckupFillsTheFormAndIsSaved() throws Exception {
        // The checkup is created under a second account, and its QR code string is what the fake
        // scanner hands back; item 14 with value "180" is checked later through both the form row
        // and the stored values.
        Checkup shared = serverCheckup(createAccount("friend@example.com", "secret123"), "Siriraj Hospital", 14, "180");
        offlineUser();
        Intent start = new Intent(app, BloodCheckupSaveActivity.class)
                .putExtra(BloodCheckupSaveActivity.EXTRA_SCAN_QR_CODE, true);
        // setup() runs create, start and resume; in scan mode the form starts the scanner for a
        // result during this.
        ActivityController<BloodCheckupSaveActivity> controller =
                Robolectric.buildActivity(BloodCheckupSaveActivity.class, start).setup();
        BloodCheckupSaveActivity form = controller.get();
        // receiveResult must get the same intent the form started so Robolectric routes the result
        // to the right request code; the "SCAN_RESULT" extra carries the QR text.
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", shared.getQrcode()));

        EditText hospital = form.findViewById(R.id.save_form_check_hospital_input);
        // The checkup is fetched asynchronously, so the test polls until the hospital field is
        // filled before reading the other rows.
        await(() -> "Siriraj Hospital".equals(hospital.getText().toString()));
        EditText cholesterol = row(form, "Total cholesterol").findViewById(R.id.input_adapter_edittext);
        assertEquals("180", cholesterol.getText().toString());
        // Turning the device keeps the form with the scanned checkup; no new scan starts.
        Configuration landscape = new Configuration(form.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // assertSame holds only if the activity handles the orientation change itself; if it were
        // recreated, a new instance would be returned.
        assertSame(form, controller.get());
        // A null here means the rotation queued no second scanner intent.
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        shadowOf(form).clickMenuItem(R.id.save_form_action_menu);
        // The database is read only after the activity has been torn down.
        controller.pause().stop().destroy();

        Checkup stored = db().getAllHealthChecks().get(0);
        assertEquals("Siriraj Hospital", stored.getHospital());
        // Calendar months are zero-based, so (2024, 0, 10) is 10 January 2024, the date carried
        // over from the shared checkup.
        assertEquals(new GregorianCalendar(2024, 0, 10).getTime(), stored.getCheckedDate());
        assertEquals("180", values(stored).get(14));
    }

    /** The checkups of the picked range (up to the end of its last day) are exported and opened. */
    @Test
    public void exportCheckupsOfADateRange() throws Exception {
        offlineUser();
        // One checkup 40 days back at 09:00 and one 2 days back at 10:30; the page must list both
        // for the test to pass.
        localCheckup(1, "Clinic", daysAgo(40, 9, 0));
        localCheckup(2, "Siriraj Hospital", daysAgo(2, 10, 30)); // the range's last day, after midnight
        MainActivity main = checkupsTab();
        main.findViewById(R.id.checkup_export_blood_check_results_fab).performClick();
        // The range picker is found by its fragment tag and accepted unchanged, so its default
        // range has to span both checkups.
        AlertDialog range = dialog(main, "dialog_date_rang_picker");
        press(range.getButton(DialogInterface.BUTTON_POSITIVE));

        // The export finishes asynchronously; the wait ends when an AlertDialog other than the
        // range picker is on top.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != range);
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        String page = get(open.getDataString());
        // The page body is passed as the assertion message, so a failure shows what the server
        // returned.
        assertTrue(page, page.contains("Clinic") && page.contains("Siriraj Hospital"));
    }

    /** Export with no checkups: the picker opens on today and its empty range sends nothing. */
    @Test
    public void exportWithoutCheckupsSendsNothing() throws Exception {
        offlineUser();
        MainActivity main = checkupsTab();
        main.findViewById(R.id.checkup_export_blood_check_results_fab).performClick();
        // With nothing stored, accepting the picker ends in this toast rather than a started
        // activity.
        press(((AlertDialog) dialog(main, "dialog_date_rang_picker")).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("ไม่มีข้อมูล ในช่วงวันเวลาที่ท่านเลือก", ShadowToast.getTextOfLatestToast());
    }

    /** A server checkup's web result: its page, its QR code, and delete (mode 1: on the server too). */
    @Test
    public void webResultShowsPageAndQrCodeAndDeletes() throws Exception {
        String token = onlineUser();
        serverCheckup(token, "Siriraj Hospital", 14, "180");
        // Copying the server's checkups into the local database gives the stored checkup its
        // server URL and QR code.
        db().saveHealthChecksFromServer(serverCheckups(token));
        Checkup stored = db().getAllHealthChecks().get(0);
        Intent intent = new Intent(app, BloodCheckupResultActivity.class)
                .putExtra(BloodCheckupResultActivity.EXTRA_HEALTH_CHECK_ID, stored.getId());
        // The result screen takes the local id from getId, while
        // CheckupWebViewResultActivity.startActivity further down takes getCheckupId.
        BloodCheckupResultActivity result = Robolectric.buildActivity(BloodCheckupResultActivity.class, intent).setup().get();
        shadowOf(result).clickMenuItem(R.id.blood_checkup_result_web_menu);
        CheckupWebViewResultActivity web = follow(result, CheckupWebViewResultActivity.class);

        WebView page = web.findViewById(R.id.webViewResult);
        // The shadow WebView only records the address passed to loadUrl, so the page content is
        // checked separately through get.
        assertEquals(stored.getUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(get(stored.getUrl()).contains("Siriraj Hospital"));

        shadowOf(web).clickMenuItem(R.id.show_qr_code);
        Dialog qr = dialog(web, "dialog");
        ImageView image = qr.findViewById(R.id.ivQRCode);
        // Decoding the dialog's bitmap and comparing the text shows the image encodes the stored
        // QR string.
        assertEquals(stored.getQrcode(), decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        qr.findViewById(R.id.btnContinue).performClick();
        assertFalse(qr.isShowing());

        // After the delete is confirmed the screen finishes, then ModifyCheckupService is run so
        // the soft delete reaches the server and the page answers 404.
        shadowOf(web).clickMenuItem(R.id.delete_form_action_menu);
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(web.isFinishing());
        runService(ModifyCheckupService.class);
        assertTrue(db().getHealthCheck(stored.getCheckupId()).isSoftDeleted());
        assertTrue(serverCheckups(token).get(0).isSoftDeleted());
        assertEquals("HTTP 404", get(stored.getUrl()));

        // A checkup that came without a QR code shows no QR code dialog.
        stored.setQrcode(null);
        db().updateHealthCheck(stored);
        CheckupWebViewResultActivity.startActivity(result, stored.getCheckupId());
        web = follow(result, CheckupWebViewResultActivity.class);
        shadowOf(web).clickMenuItem(R.id.show_qr_code);
        assertNull(web.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** Recent days keep the range picker's calendar short. */
    private static Date daysAgo(int days, int hour, int minute) {
        // Starts from the current local time; add with a negative count rolls back across months
        // and years, and seconds and milliseconds stay those of now, e.g. daysAgo(2, 10, 30) is
        // two days back at 10:30 plus the current seconds.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day.getTime();
    }

    /** The body the address answers with, or "HTTP code" when it refuses. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request; any status other than 200 is returned as text, e.g.
        // "HTTP 404", instead of reading a body that would throw.
        if (connection.getResponseCode() != 200) {
            return "HTTP " + connection.getResponseCode();
        }
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills the array row by row with ARGB values, using the width as the stride.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns the luminance values into the black and white grid the QR reader
        // works on.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // PURE_BARCODE tells ZXing the image holds only an unrotated code with no background,
        // which fits a generated bitmap; the reader throws if it finds no code.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
