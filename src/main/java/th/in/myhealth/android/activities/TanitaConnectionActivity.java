package th.in.myhealth.android.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder screen; only MainFragment's unused startShowQRCode names it.
 */
public class TanitaConnectionActivity extends AppCompatActivity {
}
