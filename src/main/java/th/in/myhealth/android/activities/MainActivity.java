/*
 * Hosts MainFragment after login and routes launches from notifications. receiveMessaging reads
 * int extras, or string extras from a notification, to pick the starting tab and an optional
 * recommendation to open, and it clears shown notifications. When a stored user has a token it
 * starts the checkup sync service, and it listens for sync broadcasts only between onResume and
 * onPause. Barcode scan results go to MainFragment by tag, and scroll callbacks hide or show that
 * fragment's floating button.
 */
package th.in.myhealth.android.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import th.in.myhealth.android.R;
import th.in.myhealth.android.fragments.MainFragment;
import th.in.myhealth.android.fragments.OnCheckupScrollListener;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.MessagesResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.services.SyncCheckupsReceiver;
import th.in.myhealth.android.managers.services.SyncCheckupsService;
import th.in.myhealth.android.models.User;

public class MainActivity

        extends AppCompatActivity

        implements FragmentManager.OnBackStackChangedListener, OnCheckupScrollListener {

    public static final String START_PAGE = "START_PAGE";
    /**
     * String extras carried by notifications; receiveMessaging parses them into the tab and the
     * recommendation id.
     */
    public static final String KEY_NOTIFICATION_TAB = "go_to_tab";
    public static final String KEY_DOC_ADVICE = "message_id";
    /**
     * Means no recommendation to open; any other message id triggers showForm.
     */
    public static final int DEFAULT_DOC_ADVICE = -1;

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    private static final int DEFAULT_START_PAGE = 0;
    /**
     * Registered only through LocalBroadcastManager in onResume and removed in onPause, so the
     * receiver sees this action only from in-app broadcasts while the screen is in the foreground.
     */
    private IntentFilter mSyncCheckupsIntentFilter = new IntentFilter("th.in.myhealth.android.BROADCAST_SYNC_CHECKUP");
    private SyncCheckupsReceiver mSyncCheckupsReceiver = new SyncCheckupsReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        User user = DatabaseManager.getInstance(this).getUser();

        receiveMessaging();

        // The sync service is started only for a stored user with a non-empty token; offline users
        // skip it.
        if (user != null && user.getToken() != null && !user.getToken().equals("")) {

            startSyncCheckupsService(user.getToken());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns a result only for the scanner's request; scan results go to
        // MainFragment found by its tag, and every other result goes to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null && requestCode == IntentIntegrator.REQUEST_CODE) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainFragment.TAG_NAME);

            if (fragment != null) {

                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncCheckupsReceiver, mSyncCheckupsIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncCheckupsReceiver);
    }

    @Override
    public void onBackStackChanged() {

        FragmentManager manager = getSupportFragmentManager();
        // The up arrow is shown only while fragment back-stack entries exist.
        boolean hasBackStack = manager.getBackStackEntryCount() > 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);
        }
    }

    @Override
    public void onScrolled() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);

        if (fragment instanceof MainFragment) {

            ((MainFragment) fragment).hideFloatingActionButton();
        }
    }

    @Override
    public void onScrollStateChanged() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main);

        if (fragment instanceof MainFragment) {

            ((MainFragment) fragment).showFloatingActionButton();
        }
    }

    private void receiveMessaging() {

        Intent intent = getIntent();

        // Notification extras arrive as strings and override the int extras. Parsing stops at a
        // missing or non-numeric tab or message_id; what it did not set keeps the value above.
        int tabEvaluation = intent.getIntExtra(START_PAGE, DEFAULT_START_PAGE);

        int docAdvicePage = intent.getIntExtra(KEY_DOC_ADVICE, DEFAULT_DOC_ADVICE);

        if (intent.hasExtra(KEY_NOTIFICATION_TAB)) {

            try {
                tabEvaluation = Integer.parseInt(intent.getStringExtra(KEY_NOTIFICATION_TAB));
                docAdvicePage = Integer.parseInt(intent.getStringExtra(KEY_DOC_ADVICE));
            } catch (NumberFormatException ignored) {
            }

            // Notification tabs past the last page fall back to the last page.
            if (tabEvaluation >= 3) {

                tabEvaluation = 3;
            }
        }

        // Clear notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            notificationManager.cancelAll();
        }

        // The main fragment always opens on the chosen tab. With a message id, showForm then
        // fetches messages, and the recommendation screen may open on top.
        if (docAdvicePage != DEFAULT_DOC_ADVICE) {

            startMainFragment(tabEvaluation);

            showForm(docAdvicePage);
        } else {

            startMainFragment(tabEvaluation);
        }
    }

    private void showForm(final int formId) {

        User user = DatabaseManager.getInstance(this).getUser();

        // Without a stored user there is no token to fetch messages with.
        if (user == null) {
            return;
        }

        new APIManager(true).getMessages(user.getToken(), new ResponseCallback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse response) {

                DatabaseManager.getInstance(MainActivity.this).saveRecommendations(response.getRecommendations());

                startRecommendForm(formId);
            }

            @Override
            public void failure(String message) {

                Log.e(LOG_TAG, message);
            }
        });
    }

    public void startMainFragment(int page) {

        // A START_PAGE extra on the launching intent wins over page; page is used only when that
        // extra is absent.
        int startPage = getIntent().getIntExtra(START_PAGE, page);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Replacing under TAG_NAME lets onActivityResult find this fragment again by tag.
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_main, MainFragment.newInstance(startPage), MainFragment.TAG_NAME)
                .commit();

        fragmentManager.addOnBackStackChangedListener(this);
    }

    private void startRecommendForm(int messageId) {

        Intent subFormActivity = new Intent(this, RecommendationDetailActivity.class);
        subFormActivity.putExtra("RECOMMENDATION_ID", messageId);

        // The detail screen opens only if the id matches a stored recommendation; an unknown id
        // opens nothing.
        if (DatabaseManager.getInstance(this).getRecommendation(messageId) != null) {

            startActivity(subFormActivity);
        }
    }

    private void startSyncCheckupsService(String token) {

        Intent intent = new Intent(this, SyncCheckupsService.class);
        // The service receives the user's token under the "token" extra.
        intent.putExtra("token", token);

        startService(intent);
    }
}
