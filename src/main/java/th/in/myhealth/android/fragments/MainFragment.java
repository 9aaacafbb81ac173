/*
 * Runs the app's main screen: a toolbar, a four-tab ViewPager and a floating checkup menu whose
 * buttons lead to manual checkup entry, QR scanning and a date-range export. A QR scan comes back
 * through onActivityResult and is held in mQrCode. Once a confirm dialog returns a code, the
 * matching API request runs. The returned checkup gets fresh local ids, is written through
 * DatabaseManager, and is handed to a modify-checkup service when the using mode is 1 and a
 * network is available. Local broadcast receivers, registered in onResume and removed in onPause,
 * report that service's progress back. They toggle the task progress bar and refresh the
 * unread-recommendation badge on tab 2.
 */
package th.in.myhealth.android.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.realm.RealmResults;

import java.util.Date;
import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.AboutActivity;
import th.in.myhealth.android.activities.BloodCheckupSaveActivity;
import th.in.myhealth.android.activities.LoginActivity;
import th.in.myhealth.android.activities.RegisterActivity;
import th.in.myhealth.android.activities.TanitaConnectionActivity;
import th.in.myhealth.android.activities.ZxingScannerActivity;
import th.in.myhealth.android.adapters.SectionPagerAdapter;
import th.in.myhealth.android.dialogs.ClearDataDialogFragment;
import th.in.myhealth.android.dialogs.ConfirmDialogFragment;
import th.in.myhealth.android.dialogs.DateRangePickerDialogFragment;
import th.in.myhealth.android.dialogs.interfaces.OnClearDataAgreementListener;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.ExportCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.MessagesResponse;
import th.in.myhealth.android.managers.api.responsemodels.QrCodeCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.UnRegisterNotificationResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.network.NetworkManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.managers.services.ModifyCheckupIntent;
import th.in.myhealth.android.managers.services.ModifyCheckupReceiver;
import th.in.myhealth.android.managers.services.ToStartSendCheckupReceiver;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.ItemResult;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.User;

/**
 * Implements page, click, dialog and broadcast listener interfaces so that one object receives
 * every callback. Dialogs reach it through setTargetFragment, and the two receivers get it through
 * their constructors.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, OnClearDataAgreementListener,
        ModifyCheckupReceiver.OnModifyCheckupStatusChange, ToStartSendCheckupReceiver.OnStartSendCheckupListener, ConfirmDialogFragment.OnConfirmDialogListener, DateRangePickerDialogFragment.OnSelectedRangeDate {
    /**
     * Used as the log tag for most messages here and for the unregister result logs.
     */
    public static final String TAG_NAME = MainFragment.class.getSimpleName();

    /**
     * Argument key for the tab index that setupTabsOnTabLayout selects when the view is first
     * built.
     */
    private static final String ARG_START_PAGE = "START_PAGE";
    /**
     * Extra key that the register intent carries together with Constants.RECOMMEND_REGISTER.
     */
    private static final String RECOMMEND_REGISTER = "RECOMMEND_REGISTER";
    /**
     * Substring searched for in scanned QR contents. It picks the confirm message, the passcode
     * length (13 rather than 6) and which checkup request is sent.
     */
    private static final String RAJAVITHI_WHITELIST = "online.rajavithi.go.th";

    /**
     * Request code given to the confirm dialog's target fragment.
     */
    private static final int DIALOG_CONFIRM = 0;

    /**
     * Set in onAttach, so it is null before attachment; most database, dialog and toast calls go
     * through it.
     */
    private Context mContext;
    /**
     * mMode is read once in onCreate and only decides the menu. setNotificationNumber, onResume
     * and startModifyCheckupService read the using mode from preferences again on every call.
     */
    private int mStartPage, mMode;

    private AppBarLayout mAppBar;
    private FloatingActionsMenu mCheckUpActionsMenu;
    private TabLayout mTabLayout;
    /**
     * Badge view on the recommendation tab, assigned only by the three-argument createTabMenu;
     * setNotificationNumber dereferences it, so it must not run before onCreateView.
     */
    private TextView mNotificationNumberText;
    /**
     * Shown while checkup tasks are being sent and hidden when none remain incomplete or a modify
     * fails.
     */
    private ProgressBar mProgressBarTasks;
    /**
     * Starts empty rather than null so that the contains check in onConfirmSuccessListener cannot
     * hit a null.
     */
    private String mQrCode = "";
    /**
     * Local broadcast filters paired with the receivers below; the receivers forward matching
     * broadcasts to this fragment's status callbacks.
     */
    private IntentFilter mModifyCheckupIntentFilter = new IntentFilter("th.in.myhealth.android.BROADCASTODIFY_CHECKUP");
    private IntentFilter mToStartSendCheckupsIntentFilter = new IntentFilter("th.in.myhealth.android.ACTION_START");
    private ModifyCheckupReceiver mModifyCheckupReceiver = new ModifyCheckupReceiver(this);
    private ToStartSendCheckupReceiver mToStartSendCheckupReceiver = new ToStartSendCheckupReceiver(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Kept empty because the framework may re-create the fragment itself; the start page travels
     * in the arguments bundle instead.
     */
    public MainFragment() {
    }

    /**
     * startPage must be a valid tab index (0 to 3 here), because setupTabsOnTabLayout calls select
     * on getTabAt(startPage) without a range check.
     */
    public static Fragment newInstance(int startPage) {
        Fragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_START_PAGE, startPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newInstance; otherwise getArguments returns null
        // and this line throws.
        mStartPage = getArguments().getInt(ARG_START_PAGE);
        mMode = new PreferencesManager(getActivity()).getUsingMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mAppBar = (AppBarLayout) view.findViewById(R.id.appbar);
        mProgressBarTasks = (ProgressBar) view.findViewById(R.id.progress_run_tasks);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        mCheckUpActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.checkup_fab_menu);

        SectionPagerAdapter sectionPagerAdapter = new SectionPagerAdapter(getActivity().getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(sectionPagerAdapter);
        // Registers this fragment so that scrolling collapses the FAB menu and page selection
        // decides whether the menu is visible.
        viewPager.addOnPageChangeListener(this);

        FloatingActionButton addQrCodeButton = (FloatingActionButton) view.findViewById(R.id.checkup_scan_qr_code_fab);
        addQrCodeButton.setOnClickListener(this);

        FloatingActionButton addCheckupButton = (FloatingActionButton) view.findViewById(R.id.checkup_add_fab);
        addCheckupButton.setOnClickListener(this);

        FloatingActionButton exportCheckupButton = (FloatingActionButton) view.findViewById(R.id.checkup_export_blood_check_results_fab);
        exportCheckupButton.setOnClickListener(this);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        // setupWithViewPager builds the tabs from the adapter, and setupTabsOnTabLayout then
        // assumes at least four of them exist.
        mTabLayout.setupWithViewPager(viewPager);
        setupTabsOnTabLayout();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && requestCode == IntentIntegrator.REQUEST_CODE) {
            initScanSuccessfully(result.getContents());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gives each of the four tabs a custom icon-and-title view, and only tab 2 gets the badge,
     * seeded with the stored unread-recommendation count. The start tab is then selected, and its
     * custom view is also marked selected so that its look matches the selection.
     */
    private void setupTabsOnTabLayout() {
        mTabLayout.getTabAt(0).setCustomView(createTabMenu(R.drawable.ic_timeline, R.string.graph));
        mTabLayout.getTabAt(1).setCustomView(createTabMenu(R.drawable.ic_clipboard, R.string.save));
        mTabLayout.getTabAt(2).setCustomView(
                createTabMenu(R.drawable.ic_lightbulb, R.string.recommendation,
                        DatabaseManager.getInstance(mContext).countUnReadRecommendations()));
        mTabLayout.getTabAt(3).setCustomView(createTabMenu(R.drawable.ic_face, R.string.me));

        mTabLayout.getTabAt(mStartPage).select();
        mTabLayout.getTabAt(mStartPage).getCustomView().setSelected(true);
    }

    @SuppressLint("InflateParams")
    private View createTabMenu(@DrawableRes int iconResId, @StringRes int textResId) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_tab_menu, null);
        TextView tab_menu_title = (TextView) v.findViewById(R.id.tab_menu_title);
        tab_menu_title.setText(textResId);
        ImageView tab_menu_image = (ImageView) v.findViewById(R.id.tab_menu_image);
        tab_menu_image.setImageResource(iconResId);
        return v;
    }

    /**
     * Also stores the badge view in mNotificationNumberText and applies the count. Since only tab
     * 2 uses this overload, the field always points at that tab's badge.
     */
    private View createTabMenu(@DrawableRes int iconResId, @StringRes int textResId, int notificationNumber) {
        View v = createTabMenu(iconResId, textResId);
        mNotificationNumberText = (TextView) v.findViewById(R.id.tab_menu_notification_number_text);
        setNotificationNumber(notificationNumber);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mMode == 1) {
            inflater.inflate(R.menu.menu_logout, menu);
        } else {
            inflater.inflate(R.menu.menu_logout_offline, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mMode == 1) {
            switch (item.getItemId()) {
                case R.id.logout:
                    if (DatabaseManager.getInstance(mContext).getIncompleteCheckupTask().size() < 1) {
                        logout();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.txt_warning_tasks));
                        builder.setMessage(getString(R.string.msg_warning_tasks));
                        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(mContext, "Please, Connect internet", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                logout();
                            }
                        });
                        builder.show();
                    }
                    return true;
                case R.id.about:
                    Intent intent = new Intent(mContext, AboutActivity.class);
                    startActivity(intent);
                    return true;
            }
        } else {
            switch (item.getItemId()) {
                case R.id.clear_data:
                    showClearDataDialog();
                    return true;
                case R.id.about_offline:
                    Intent intent = new Intent(mContext, AboutActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.register:
                    Intent intentRegister = new Intent(mContext, RegisterActivity.class);
                    intentRegister.putExtra(RECOMMEND_REGISTER, Constants.RECOMMEND_REGISTER);
                    startActivity(intentRegister);
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The unregister call is only fired when both the stored user token and the Firebase token are
     * non-null, and it is not awaited. User data is cleared, acceptance is reset and the login
     * screen replaces this activity whatever the request's outcome.
     */
    private void logout() {
        User user = DatabaseManager.getInstance(mContext).getUser();
        if (user.getToken() != null && FirebaseInstanceId.getInstance().getToken() != null) {
            sendUnRegistrationToServer(user.getToken(), FirebaseInstanceId.getInstance().getToken());
        }
        DatabaseManager.getInstance(mContext).clearUserData();
        new PreferencesManager(mContext).setAccept(false);
        startActivity(new Intent(mContext, LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Sends the unregister request asynchronously. Both the success and the failure result are
     * only logged, with Log.wtf.
     */
    private void sendUnRegistrationToServer(String token, String fcmToken) {
        APIManager apiManager = new APIManager();
        apiManager.unRegisterNotification(token, fcmToken, new ResponseCallback<UnRegisterNotificationResponse>() {
            @Override
            public void success(UnRegisterNotificationResponse unRegisterNotificationResponse) {
                Log.wtf(TAG_NAME, "unregister success:\t" + unRegisterNotificationResponse.getMessage());
            }

            @Override
            public void failure(String errorMessage) {
                Log.wtf(TAG_NAME, "unregister failure:\t" + errorMessage);
            }
        });
    }

    /**
     * Shows the count only when it is above zero and the stored using mode is 1. For example, 3 in
     * mode 1 displays "3"; 0, or any count in another mode, hides the badge with GONE.
     */
    public void setNotificationNumber(int notificationNumber) {
        if (notificationNumber > 0 && new PreferencesManager(mContext).getUsingMode() == 1) {
            mNotificationNumberText.setText(String.format("%s", notificationNumber));
            mNotificationNumberText.setVisibility(View.VISIBLE);
        } else {
            mNotificationNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches messages with the user's token and saves the recommendations locally. The badge is
     * then set from the database's unread count, not from the response itself. On failure it only
     * logs, and the badge keeps its previous value.
     */
    private void requestMessages() {
        User user = DatabaseManager.getInstance(mContext).getUser();
        // Without a stored user (logged out) there is no token to fetch messages with.
        if (user == null) {
            return;
        }
        APIManager apiManager = new APIManager(true);
        apiManager.getMessages(user.getToken(), new ResponseCallback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse messagesResponse) {
                DatabaseManager.getInstance(mContext).saveRecommendations(messagesResponse.getRecommendations());
                int countUnReadRecommendation = DatabaseManager.getInstance(mContext).countUnReadRecommendations();
                setNotificationNumber(countUnReadRecommendation);
            }

            @Override
            public void failure(String errorMessage) {
                Log.e("RecommendationFragment", errorMessage);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (new PreferencesManager(getActivity()).getUsingMode() == 1) {
            requestMessages();
        } else {
            int countUnReadRecommendation = DatabaseManager.getInstance(mContext).countUnReadRecommendations();
            setNotificationNumber(countUnReadRecommendation);
        }

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mModifyCheckupReceiver, mModifyCheckupIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mToStartSendCheckupReceiver, mToStartSendCheckupsIntentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters both receivers to match onResume. It also collapses the FAB menu so that it
        // is closed when the screen returns.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mToStartSendCheckupReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mModifyCheckupReceiver);
        mCheckUpActionsMenu.collapse();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCheckUpActionsMenu.collapse();
        mAppBar.setExpanded(true, true);
    }

    @Override
    public void onPageSelected(int position) {
        mCheckUpActionsMenu.setVisibility(View.GONE);

        // the checkup actions are shown only on the save tab
        switch (position) {
            case 0:
                mCheckUpActionsMenu.setVisibility(View.GONE);
                break;
            case 1:
                mCheckUpActionsMenu.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCheckUpActionsMenu.setVisibility(View.GONE);
                break;
            case 3:
                mCheckUpActionsMenu.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkup_add_fab:
                mCheckUpActionsMenu.collapse();
                startCheckUpFormActivity();
                break;
            case R.id.checkup_scan_qr_code_fab:
                mCheckUpActionsMenu.collapse();
                startSaveResultFromQRCodeActivity();
                break;
            case R.id.checkup_export_blood_check_results_fab:
                startExportCheckupResult();
                break;
        }
    }

    private void startShowQRCode() {
        Intent intent = new Intent(mContext, TanitaConnectionActivity.class);
        startActivity(intent);
    }

    private void startCheckUpFormActivity() {
        Intent intent = new Intent(mContext, BloodCheckupSaveActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a scan through the app's own capture activity, restricted to QR formats. The contents
     * return through onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void startSaveResultFromQRCodeActivity() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        intentIntegrator.setCaptureActivity(ZxingScannerActivity.class);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.initiateScan();
    }

    @Override
    public void onSelectedListDate(Date startDate, Date endDate) {
        Log.d("Sort Date", FormatDateHelper.formatBuddhistDate(startDate) + "  " + FormatDateHelper.formatBuddhistDate(endDate));
        RealmResults<Checkup> checkupRealmResults = DatabaseManager.getInstance(mContext).getAllHealthChecks(startDate, endDate);
        if (checkupRealmResults != null && checkupRealmResults.size() > 0) {
            requestExportCheckupApi(checkupRealmResults);
        } else {
            Toast.makeText(mContext, "ไม่มีข้อมูล ในช่วงวันเวลาที่ท่านเลือก", Toast.LENGTH_SHORT).show();
        }

    }

    private void startExportCheckupResult() {
        // The picker is given the latest and the earliest stored check dates, in that order. Its
        // target fragment is set so that the chosen range comes back to onSelectedListDate.
        DateRangePickerDialogFragment newDateRangePickerDialogFragment = DateRangePickerDialogFragment
                .newInstance(DatabaseManager.getInstance(mContext). getMaxDateHealthCheck(),DatabaseManager.getInstance(mContext). getMinDateHealthCheck());
        newDateRangePickerDialogFragment.setTargetFragment(MainFragment.this, 0);
        newDateRangePickerDialogFragment.show(getFragmentManager(), "dialog_date_rang_picker");
    }

    /**
     * Shows a blocking progress dialog (not cancelable) and sends the user, every stored
     * questionnaire and the selected checkups. subList(0, size) passes each result set as a plain
     * List view of all its rows. Both callbacks dismiss the dialog: success offers to open the
     * returned URL, and failure shows the error message in a toast.
     */
    private void requestExportCheckupApi(List<Checkup> checkups) {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, getString(R.string.checkup_preparing), true, false);

        User user = DatabaseManager.getInstance(mContext).getUser();
        RealmResults<Questionnaire> questionnaireRealmResults = DatabaseManager.getInstance(mContext).getQuestionnaire();
        APIManager apiManager = new APIManager(true);
        apiManager.exportCheckup(user, questionnaireRealmResults.subList(0, questionnaireRealmResults.size()), checkups.subList(0, checkups.size()), new ResponseCallback<ExportCheckupResponse>() {
            @Override
            public void success(ExportCheckupResponse exportCheckupResponse) {
                progressDialog.dismiss();
                showCompletedExportDialog(exportCheckupResponse.getUrl());
            }

            @Override
            public void failure(String errorMessage) {
                progressDialog.dismiss();
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Waits the system long-animation duration, then slides the menu back to translation 0 with a
     * decelerating curve.
     */
    public void showFloatingActionButton() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCheckUpActionsMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        }, getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    /**
     * Collapses an open menu first, then slides the menu down by its own height plus 16 pixels so
     * that it ends up off the bottom edge.
     */
    public void hideFloatingActionButton() {
        if (mCheckUpActionsMenu.isExpanded()) {
            mCheckUpActionsMenu.collapse();
        }
        mCheckUpActionsMenu.animate().translationY(mCheckUpActionsMenu.getHeight() + 16).setInterpolator(new AccelerateInterpolator(0)).start();
    }

    /**
     * Single-button dialog; the export URL is captured as final so that the click listener can
     * open it.
     */
    private void showCompletedExportDialog(final String exportUrl) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.export_complete_title);
        alertDialogBuilder.setMessage(R.string.export_complete_message);
        alertDialogBuilder.setPositiveButton(R.string.export_open_file,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startUrlActionView(exportUrl);
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW for its scheme.
     */
    private void startUrlActionView(String resourcesUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resourcesUrl));
        mContext.startActivity(intent);
    }

    /**
     * Uses this fragment as the target, so the user's answer comes back through onAgreeResponse.
     */
    private void showClearDataDialog() {
        ClearDataDialogFragment dialog = new ClearDataDialogFragment();
        dialog.setTargetFragment(MainFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onAgreeResponse(boolean isAgreeClearData) {
        if (isAgreeClearData) {
            logout();
        }
    }

    // call back BroadCast Intent from Service
    @Override
    public void onStartModifyCheckup() {
        Log.d(TAG_NAME, "start modify");
    }

    @Override
    public void onCompletedModifyCheckup() {
        int countUnReadRecommendation = DatabaseManager.getInstance(getContext()).countUnReadRecommendations();
        setNotificationNumber(countUnReadRecommendation);
        Log.d(TAG_NAME, "receive modify checkup.");
    }

    @Override
    public void onFailedModifyCheckup() {
        Log.e(TAG_NAME, "failed modify");
        if (mProgressBarTasks != null && mProgressBarTasks.getVisibility() == View.VISIBLE) {
            mProgressBarTasks.setVisibility(View.GONE);
            Log.d(TAG_NAME, "end progressbar checkup.");
        }
    }

    @Override
    public void onStartSendCheckup() {
        if (mProgressBarTasks.getVisibility() != View.VISIBLE) {
            mProgressBarTasks.setVisibility(View.VISIBLE);
            Log.d(TAG_NAME, "start progressbar checkup.");
        }
    }

    @Override
    public void onEndSendCheckup() {
        if (DatabaseManager.getInstance(mContext).getIncompleteCheckupTask().size() < 1) {
            mProgressBarTasks.setVisibility(View.GONE);
            Log.d(TAG_NAME, "end progressbar checkup.");
        }
    }

    private void initScanSuccessfully(String result) {
        // Null contents, as from a cancelled scan, are dropped, and no dialog is shown.
        if (result == null) {
            return;
        }
        // The scanned contents are kept in mQrCode until the confirm dialog answers.
        // onConfirmSuccessListener reads mQrCode to pick the request, so it must be set before the
        // dialog is shown.
        this.mQrCode = result;
        // Contents containing the whitelist substring ask for a 13-character passcode with their
        // own message; all other contents ask for 6.
        if (result.contains(RAJAVITHI_WHITELIST)) {
            startConfirmDialog(getString(R.string.confirm_receive_data_rajvithi), 13);
        } else {
            startConfirmDialog(getString(R.string.confirm_receive_data), 6);
        }
    }

    private void startConfirmDialog(String message, int passcodeLength) {
        // Built through newInstance on ConfirmDialogFragment's companion object. The target
        // fragment and DIALOG_CONFIRM route the entered code to onConfirmSuccessListener.
        ConfirmDialogFragment newConfirmDialogFragment = ConfirmDialogFragment.Companion.newInstance(message, passcodeLength);
        newConfirmDialogFragment.setTargetFragment(MainFragment.this, DIALOG_CONFIRM);
        newConfirmDialogFragment.show(getFragmentManager(), "dialog_confirm");
    }

    @Override
    public void onConfirmSuccessListener(String secretCode) {
        // mQrCode still holds the last scanned contents; secretCode is the value returned by
        // the confirm dialog.
        if (mQrCode.contains(RAJAVITHI_WHITELIST)) {
            requestCheckupFromRajvithiQrCode(mQrCode, secretCode);
        } else {
            requestCheckupFromQrCode(mQrCode, secretCode);
        }
    }

    /**
     * Sends the scanned contents and the entered code. On success the response checkup takes the
     * next free local Checkup id, and its item results take consecutive ids after the latest
     * stored ItemResult id. Each result is linked to the local item with the same item id. The
     * checkup and its results are written, and then queued for the service as "addCheckup". Any
     * failure shows the same not-found toast, whatever the error message.
     */
    private void requestCheckupFromRajvithiQrCode(String qrCode, String citizenId) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.checkup_preparing), false);
        APIManager apiManager = new APIManager(true);
        apiManager.getCheckupFromRajvithiQrCode(qrCode, citizenId, new ResponseCallback<QrCodeCheckupResponse>() {
            @Override
            public void success(QrCodeCheckupResponse qrCodeCheckupResponse) {
                loadingProgressDialog.dismiss();
                Checkup currentCheckup = defineHealthCheckResult();
                Checkup newCheckup = qrCodeCheckupResponse.getCheckup();
                newCheckup.setId(currentCheckup.getId());

                // For example, with 40 as the latest stored ItemResult id, three results become
                // 41, 42 and 43.
                int itemResultId = DatabaseManager.getInstance(mContext).getRealmLatestId(ItemResult.class) + 1;
                for (ItemResult r : newCheckup.getItemResults()) {
                    r.setId(itemResultId);
                    r.setItem(DatabaseManager.getInstance(mContext).getItem(r.getItemId()));
                    itemResultId += 1;
                }

                // insert checkup models to realm
                DatabaseManager.getInstance(mContext).updateHealthCheck(newCheckup);
                DatabaseManager.getInstance(mContext).updateHealthCheckResults(newCheckup.getId(), newCheckup.getItemResults());
                loadingProgressDialog.dismiss();
                startModifyCheckupService(newCheckup, "addCheckup");
            }

            @Override
            public void failure(String errorMessage) {
                loadingProgressDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.error_not_found_qr), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as requestCheckupFromRajvithiQrCode, for QR contents without the whitelist
     * substring, with the passcode sent instead. Here the progress dialog is dismissed only after
     * both database writes, just before the service is started.
     */
    private void requestCheckupFromQrCode(String qrCode, String passcode) {

        final ProgressDialog loadingProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.checkup_preparing), false);
        APIManager apiManager = new APIManager(true);
        apiManager.getCheckupFromQrCode(qrCode, passcode, new ResponseCallback<QrCodeCheckupResponse>() {
            @Override
            public void success(QrCodeCheckupResponse qrCodeCheckupResponse) {
                Checkup currentCheckup = defineHealthCheckResult();
                Checkup newCheckup = qrCodeCheckupResponse.getCheckup();
                newCheckup.setId(currentCheckup.getId());

                // Ids continue from the latest stored ItemResult id; for example, latest 7 with
                // two results gives 8 and 9.
                int itemResultId = DatabaseManager.getInstance(mContext).getRealmLatestId(ItemResult.class) + 1;
                for (ItemResult r : newCheckup.getItemResults()) {
                    r.setId(itemResultId);
                    r.setItem(DatabaseManager.getInstance(mContext).getItem(r.getItemId()));
                    itemResultId += 1;
                }

                // insert checkup models to realm
                DatabaseManager.getInstance(mContext).updateHealthCheck(newCheckup);
                DatabaseManager.getInstance(mContext).updateHealthCheckResults(newCheckup.getId(), newCheckup.getItemResults());
                loadingProgressDialog.dismiss();

                startModifyCheckupService(newCheckup, "addCheckup");
            }

            @Override
            public void failure(String errorMessage) {
                loadingProgressDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.error_not_found_qr), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Only acts in using mode 1. The stored checkup is looked up by checkup.getCheckupId(), and a
     * task for the given action is created for its local id. The task is created before the
     * network check, so it exists even when no service is started now. The service starts only if
     * a network is available and the task is non-null.
     */
    private void startModifyCheckupService(Checkup checkup, String action) {
        if (new PreferencesManager(getActivity()).getUsingMode() == 1) {
            DatabaseManager db = DatabaseManager.getInstance(mContext);
            CheckupTask checkupTask = db.createCheckupTask(action, db.getHealthCheck(checkup.getCheckupId()).getId());
            NetworkManager networkManager = new NetworkManager(mContext);
            if (networkManager.isNetworkAvailable() && checkupTask != null) {
                startModifyCheckupService(checkupTask.getId());
            }
        }
    }

    /**
     * Builds the service intent for the task id with ModifyCheckupIntent and starts the service;
     * this fragment hears about its status through the receivers registered in onResume.
     */
    private void startModifyCheckupService(int checkupTaskId) {
        Intent intent = new ModifyCheckupIntent(mContext).buildModifyCheckupIntent(checkupTaskId);
        mContext.startService(intent);
    }

    /**
     * Only the id is set and only the id is read by callers. The next id is the latest stored
     * Checkup id plus one, so a latest id of 12 yields 13.
     */
    private Checkup defineHealthCheckResult() {
        int newCheckupId = DatabaseManager.getInstance(mContext).getRealmLatestId(Checkup.class) + 1;
        Checkup checkup = new Checkup();
        checkup.setId(newCheckupId);
        return checkup;
    }

}
