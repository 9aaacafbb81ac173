package th.in.myhealth.android.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner screen handed to IntentIntegrator.setCaptureActivity.
 */
public class ZxingScannerActivity extends CaptureActivity {
}
