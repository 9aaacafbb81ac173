/*
 * Shows one recommendation message, loaded from the local database by the id passed in the intent,
 * and tracks whether it is unread, read or deleted. onCreate reads the using mode from
 * preferences, fetches the record, marks an unread message as read, and fills the title, sender,
 * localized date and an HTML body. The status moves from 0 (unread) to 1 (read) to 2 (deleted),
 * and every change goes through updateMessageStatus. That method writes the change locally first
 * and then sends it to the server when the stored user has a token. The delete menu and its
 * confirmation dialog appear only when the mode is 1.
 */
package th.in.myhealth.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.UpdateMessageStatusResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Recommendation;
import th.in.myhealth.android.models.User;

public class RecommendationDetailActivity extends AppCompatActivity {

    // Const
    public static final String EXTRA_RECOMMENDATION_ID = "RECOMMENDATION_ID";

    // Variable
    private Recommendation mRecommendation;
    /**
     * Using mode, read once in onCreate; 1 enables the delete menu and its handling, and any other
     * value gives a screen with only the up button.
     */
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticManager.trackScreenName(this, R.string.ga_screen_recommendation_detail);

        setContentView(R.layout.activity_recommendation_detail);

        // Read here, before the options menu is created, because onCreateOptionsMenu branches on
        // this value.
        mMode = new PreferencesManager(this).getUsingMode();

        Toolbar toolbar = (Toolbar) findViewById(R.id.recommendation_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Check intent extra
        if (!getIntent().hasExtra(EXTRA_RECOMMENDATION_ID)) {
            // A missing extra fails at creation instead of silently looking up the -1 default id
            // used below.
            throw new IllegalArgumentException(RecommendationDetailActivity.class.getSimpleName() + " need RECOMMENDATION_ID intent extra.");
        }

        // Get recommendation detail
        mRecommendation = DatabaseManager.getInstance(this).getRecommendation(getIntent().getIntExtra(EXTRA_RECOMMENDATION_ID, -1));

        // When no row matches the id, including the -1 default, the layout stays unfilled and no
        // status change is made.
        if (mRecommendation != null) {

            // Change status: unread (0) -> read (1)
            if (mRecommendation.getStatus() == 0) {
                // This runs each time an unread message is opened, before the views are filled.
                updateMessageStatus(1);
            }

            // View
            TextView title = (TextView) findViewById(R.id.text_recommendation_title);
            TextView doc = (TextView) findViewById(R.id.text_recommendation_doc);
            TextView date = (TextView) findViewById(R.id.text_recommendation_date);
            WebView description = (WebView) findViewById(R.id.text_recommendation_description);

            // Set content
            title.setText(mRecommendation.getTitle());
            doc.setText(mRecommendation.getFrom());

            if (mRecommendation.getDate() != null) {

                String language = Locale.getDefault().getLanguage();
                // Thai-language devices get the Buddhist-era date from FormatDateHelper; all
                // others use the shared display pattern in the device locale.
                if (language.equals("th")) {
                    date.setText(FormatDateHelper.formatBuddhistDate(mRecommendation.getDate()));
                } else {
                    DateFormat df = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
                    date.setText(df.format(mRecommendation.getDate()));
                }

            }
            
            // With a null base URL and an explicit MIME type and encoding, the WebView renders the
            // stored description string as UTF-8 HTML.
            description.loadDataWithBaseURL(null, mRecommendation.getDescription(), "text/html", "utf-8", null);

        }

    }

    private void showDeleteMessageDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_message_dialog_title);
        builder.setMessage(R.string.delete_message_dialog_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Status 2: deleted
                updateMessageStatus(2);
                // The activity finishes right after the call; the server sync runs asynchronously,
                // and its failure toast still uses this activity as the context.
                RecommendationDetailActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Writes the new status to the local record first, so the screen never waits on the network.
     * Only when the stored user has a token is the same status and message id sent to the API. A
     * server failure shows its error as a toast but leaves the local status as written, and
     * success needs no action.
     */
    private void updateMessageStatus (int status) {

        DatabaseManager.getInstance(RecommendationDetailActivity.this).updateRecommendationStatus(mRecommendation, status);

        // Synchronize API
        User user = DatabaseManager.getInstance(RecommendationDetailActivity.this).getUser();
        if (user.getToken() != null) {
            new APIManager().updateMessageStatus(user.getToken(), mRecommendation.getId(), status, new ResponseCallback<UpdateMessageStatusResponse>() {
                @Override
                public void success(UpdateMessageStatusResponse response) {

                }

                @Override
                public void failure(String error) {
                    Toast.makeText(RecommendationDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMode == 1) {
            getMenuInflater().inflate(R.menu.menu_message_delete, menu);
        }
        // Returning true shows the options menu even in modes where nothing was inflated into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mMode == 1) { // Profile Mode : Show delete button
            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    finish();
                    return true;
                case R.id.delete_message_action_menu:
                    showDeleteMessageDialog();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } else { // Guest Mode : Show none delete button
            // In non-profile modes only the up arrow is handled; it finishes the activity and
            // still passes the item on to the superclass.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
