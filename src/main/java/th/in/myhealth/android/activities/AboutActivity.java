/*
 * Shows the app's label and installed version name, both read from the package manager, under a
 * toolbar whose up arrow closes the screen.
 */
package th.in.myhealth.android.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import th.in.myhealth.android.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    private static final String LOG_TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setSupportActionBar((Toolbar) findViewById(R.id.about_toolbar));
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.screens_about_title);

        TextView nameText = (TextView) findViewById(R.id.about_app_name_text);
        nameText.setText(getApplicationInfo().loadLabel(getPackageManager()));

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        try {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup throws, the error is only logged and the version view keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.screens_about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Package not found", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen rather than starting a parent, so the back stack decides what
        // shows next.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
