/*
 * Lets the user create, edit or delete a blood checkup record by editing an in-memory Checkup that
 * the form widgets and a SaveFormAdapter write into; the record is written through DatabaseManager
 * only when saved. Launch extras choose the mode. A stored record id loads a copy of that record.
 * The QR flag starts a scanner whose scanned URL is fetched through APIManager to prefill the
 * form. Otherwise a new id is computed and a group filter dialog opens. Saving validates hospital
 * and date, stores the checkup with its non-empty item results, then in connected mode creates a
 * CheckupTask and starts a service when the network is up; in QR mode, leaving without saving
 * soft-deletes the record.
 */
package th.in.myhealth.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.SaveFormAdapter;
import th.in.myhealth.android.dialogs.DatePickerDialogFragment;
import th.in.myhealth.android.dialogs.GroupFilterDialogFragment;
import th.in.myhealth.android.dialogs.interfaces.GroupFilterDialogClickListener;
import th.in.myhealth.android.dialogs.interfaces.OnPickDateListener;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.QrCodeCheckupResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.network.NetworkManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.managers.services.ModifyCheckupIntent;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.Group;
import th.in.myhealth.android.models.ItemResult;

/**
 * The activity is itself the listener for the date field's clicks and focus, the share switch, the
 * date picker and the group filter dialog, so the click and focus handlers tell views apart by id.
 */
public class BloodCheckupSaveActivity extends AppCompatActivity
        implements View.OnClickListener, OnPickDateListener, View.OnFocusChangeListener, GroupFilterDialogClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = BloodCheckupSaveActivity.class.getSimpleName();
    private RecyclerView saveFormRecyclerView;
    private SaveFormAdapter mSaveFormAdapter;
    private EditText mNoteInput;
    private EditText mHospitalInput;
    private EditText mCheckDateInput;

    private TextInputLayout mNoteInputLayout;
    private TextInputLayout mHospitalInputLayout;
    private TextInputLayout mCheckDateInputLayout;

    private SwitchCompat mShareWithDocSwitch;

    public static final String EXTRA_HEALTH_CHECK_REALM_ID = "health_check_realm_id";
    public static final String EXTRA_SCAN_QR_CODE = "scan_qr_code";
    /**
     * onActivityResult accepts a scan result only when the request code equals this value.
     */
    public static final int REQUEST_CODE_QR_CODE_SCANNER = IntentIntegrator.REQUEST_CODE;

    /**
     * Working copy edited by the form and read by validation and saving; a QR response replaces it
     * wholesale, keeping only the local id.
     */
    private Checkup mCheckupResult;

    private PreferencesManager mUserPreferences;

    /**
     * Set only after a successful database write; onDestroy reads it to decide whether a
     * QR-created record must be soft-deleted.
     */
    private boolean mSaveCheckupToDbCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_checkup_save);
        mUserPreferences = new PreferencesManager(this);

        // Define form result variable
        mCheckupResult = defineHealthCheckResult();

        mNoteInput = (EditText) findViewById(R.id.save_form_note_input);
        mHospitalInput = (EditText) findViewById(R.id.save_form_check_hospital_input);
        mCheckDateInput = (EditText) findViewById(R.id.save_form_check_datetime_input);

        mNoteInputLayout = (TextInputLayout) findViewById(R.id.save_form_note_input_layout);
        mHospitalInputLayout = (TextInputLayout) findViewById(R.id.save_form_check_hospital_input_layout);
        mCheckDateInputLayout = (TextInputLayout) findViewById(R.id.save_form_check_date_input_layout);

        // Get share status switch
        mShareWithDocSwitch = (SwitchCompat) findViewById(R.id.save_form_share_with_doctor_switch);
        // Attached before updateCheckupFormView, so the initial setChecked writes the same share
        // status back into the checkup.
        mShareWithDocSwitch.setOnCheckedChangeListener(this);

        // Create input form listener
        mCheckDateInput.setOnClickListener(this);
        // Both listeners open the date picker: clicks cover taps on an already focused field, and
        // focus covers the first touch.
        mCheckDateInput.setOnFocusChangeListener(this);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.save_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Show back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        saveFormRecyclerView = (RecyclerView) findViewById(R.id.save_form_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        saveFormRecyclerView.setLayoutManager(linearLayoutManager);
        mSaveFormAdapter = new SaveFormAdapter(this, mCheckupResult);
        saveFormRecyclerView.setAdapter(mSaveFormAdapter);

        // Runs before the text watchers are attached, so filling the fields here does not write
        // back into the checkup; later refreshes from a QR response do trigger them.
        updateCheckupFormView();
        addTextChangedListener();

        // The QR flag wins over the record id; when neither extra is present, a new checkup starts
        // with the filter dialog so the user picks which groups to fill.
        if (getIntent().hasExtra(EXTRA_SCAN_QR_CODE)
                && getIntent().getBooleanExtra(EXTRA_SCAN_QR_CODE, false)) {
            startQRCodeScannerActivity();
        } else if (!getIntent().hasExtra(EXTRA_HEALTH_CHECK_REALM_ID)) {
            // Show filter dialog for checkup
            DialogFragment filterDialog = new GroupFilterDialogFragment();
            filterDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers every exit without saving, including a cancelled scan or failed fetch that calls
        // finish; outside QR mode deleteCheckupFromQrCode does nothing.
        if (!mSaveCheckupToDbCompleted) {
            deleteCheckupFromQrCode();
        }
    }

    /*
    Actions
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Editing an existing record shows the delete menu; a new record shows the plain form
        // menu. onOptionsItemSelected handles the items of both.
        if (getIntent().hasExtra(EXTRA_HEALTH_CHECK_REALM_ID)) {
            getMenuInflater().inflate(R.menu.menu_form_delete, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_form, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_form_action_menu:
                performSaveCheckup();
                return true;

            case R.id.delete_form_action_menu:
                showDeleteFormDialog();
                return true;

            case R.id.filter_form_action_menu:
                showFilterDialog();
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    Perform Actions
     */

    private void performSaveCheckup() {
        if (!validateFormInputs()) {
            Toast.makeText(this, R.string.error_invalide_input, Toast.LENGTH_SHORT).show();

            return;
        }

        // The record is written before the service task is created, because
        // startModifyCheckupService looks the stored checkup up by its checkup id to build the
        // task.
        saveBloodCheckupToDb();

        if (getIntent().hasExtra(EXTRA_HEALTH_CHECK_REALM_ID)) {
            // The task name tells the service whether the server copy is updated or created,
            // depending on whether the activity was opened for an existing record.
            startModifyCheckupService("editCheckup");
        } else {
            startModifyCheckupService("addCheckup");
        }

        finish();
    }

    private void showDeleteFormDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.delete_dialog_title);
        dialogBuilder.setMessage(R.string.delete_dialog_message);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local soft delete happens first and regardless of mode; only connected
                        // mode also queues the server delete.
                        softDeleteBloodCheckupFromDb();

                        // Send request to delete data on server side (connected mode)
                        if (mUserPreferences.getUsingMode() == 1) {
                            startModifyCheckupService("deleteCheckup");
                        }

                        // Return result and finish this one
                        Intent viewIntent = new Intent();

                        setResult(Activity.RESULT_OK, viewIntent);
                        finish();
                    }
                });

        dialogBuilder.show();
    }

    private void showFilterDialog() {
        // Passes the adapter's current filtered groups into the dialog; the chosen list comes back
        // through onGroupFilterDialogFinish.
        DialogFragment filterDialog = GroupFilterDialogFragment.newInstance(mSaveFormAdapter.getFilteredGroups());
        filterDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult qrCodeResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult is combined with the request code check, so results of any other
        // request fall through to the superclass.
        if (qrCodeResult != null && requestCode == REQUEST_CODE_QR_CODE_SCANNER) {
            if (qrCodeResult.getContents() != null) {
                // Null contents means the scan was cancelled; that branch finishes, and onDestroy
                // then soft-deletes the QR-mode record because nothing was saved.
                requestCheckupFromQrCode(qrCodeResult.getContents());
            } else {
                Toast.makeText(this, "Scan QR code cancelled.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Soft-deletes on back in QR mode; onDestroy repeats the same check if the save flag is
        // still false.
        deleteCheckupFromQrCode();
    }

    /*
    Handle events
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_form_check_datetime_input: {
                hideKeyboard();
                pickDate();
                break;
            }
        }
    }

    @Override
    public void onPickerDateListener(Date date) {
        // The date lives only in the checkup; the EditText is re-rendered from it, and its watcher
        // clears the error once the date is non-null.
        mCheckupResult.setCheckedDate(date);
        updateDateFrom();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.save_form_check_datetime_input: {
                hideKeyboard();
                // The keyboard is hidden on both gaining and losing focus, while the picker opens
                // only on gaining it.
                if (hasFocus) {
                    pickDate();
                }
                break;
            }
        }
    }

    @Override
    public void onGroupFilterDialogFinish(List<Group> groups) {
        mSaveFormAdapter.setFilteredGroups(groups);
        // Stores the chosen groups on the adapter and asks it to rebuild the form rows.
        mSaveFormAdapter.notifyFormChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fires when updateCheckupFormView calls setChecked, keeping the checkup and switch
        // in step.
        mCheckupResult.setShareStatus(isChecked);
    }

    /*
    Methods
     */

    private void updateCheckupFormView() {
        // Set user interface data
        mNoteInput.setText(mCheckupResult.getNote());
        // With the watchers attached, setting these texts writes them back into the checkup, so a
        // null note or hospital can come back as an empty string; validation treats both as
        // missing.
        mHospitalInput.setText(mCheckupResult.getHospital());
        mShareWithDocSwitch.setChecked(mCheckupResult.isShareStatus());
        updateDateFrom();

        // Bind blood checkup values for save form adapter
        mSaveFormAdapter.setCheckup(mCheckupResult);
        mSaveFormAdapter.notifyFormChanged();
    }

    private void updateDateFrom() {
        // Render date string in EditText string
        if (mCheckupResult.getCheckedDate() != null) {
            String preferredLanguage = Locale.getDefault().getLanguage();
            // Thai locale uses the Buddhist-era formatter; every other locale uses the display
            // pattern from Constants with the default locale.
            if(preferredLanguage.equals("th")){
                mCheckDateInput.setText(FormatDateHelper.formatBuddhistDate(mCheckupResult.getCheckedDate()));
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
                mCheckDateInput.setText(dateFormat.format(mCheckupResult.getCheckedDate()));
            }
        } else {
            // Clears stale text when there is no date, so the field never shows a date the checkup
            // does not hold.
            mCheckDateInput.setText("");
        }
    }

    private void startQRCodeScannerActivity() {
        IntentIntegrator qrCodeIntegrator = new IntentIntegrator(this);
        // Routes the scan to ZxingScannerActivity and limits it to QR formats; the result returns
        // through onActivityResult.
        qrCodeIntegrator.setCaptureActivity(ZxingScannerActivity.class);
        qrCodeIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        qrCodeIntegrator.initiateScan();
    }

    private void deleteCheckupFromQrCode() {
        // Only a record started from a QR scan is removed this way; new manual records were never
        // written, and edited ones must survive.
        if (getIntent().hasExtra(EXTRA_SCAN_QR_CODE)
                && getIntent().getBooleanExtra(EXTRA_SCAN_QR_CODE, false)) {
            softDeleteBloodCheckupFromDb();
        }
    }

    private void saveBloodCheckupToDb() {
        // Prepare items result
        List<ItemResult> itemResults = new ArrayList<>();
        // Keys come from the adapter's temporary input map; only entries with a non-null,
        // non-empty value are kept, so a cleared row is left out of the list passed to the
        // database.
        for (Integer key : mSaveFormAdapter.getTempInputMap().keySet()) {
            ItemResult itemResult = mSaveFormAdapter.getTempInputMap().get(key);
            if (itemResult.getValue() != null && !itemResult.getValue().equals("")) {
                itemResults.add(itemResult);
            }
        }

        // Save checkup result to the database
        Checkup updatedCheckup = DatabaseManager.getInstance(this).updateHealthCheck(mCheckupResult);
        // Results are attached by the id of the checkup returned from updateHealthCheck, not the
        // in-memory one.
        DatabaseManager.getInstance(this).updateHealthCheckResults(updatedCheckup.getId(), itemResults);

        // Success toast and continue
        Toast.makeText(this, R.string.save_form_saved, Toast.LENGTH_SHORT).show();

        mSaveCheckupToDbCompleted = true;
    }

    private void startModifyCheckupService(String task) {
        // Only in connected mode
        if (mUserPreferences.getUsingMode() == 1) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(this);
            CheckupTask checkupTask = databaseManager.createCheckupTask(task, databaseManager.getHealthCheck(mCheckupResult.getCheckupId()).getId());
            NetworkManager networkManager = new NetworkManager(this);
            // When offline or when no task comes back, the service is not started from here.
            if (networkManager.isNetworkAvailable() && checkupTask != null) {
                startModifyCheckupService(checkupTask.getId());
            }
        }
    }

    private void startModifyCheckupService(int checkupTaskId) {
        // The service receives only the task id and reads the task from the database.
        Intent modifyIntent = new ModifyCheckupIntent(this).buildModifyCheckupIntent(checkupTaskId);
        startService(modifyIntent);
    }

    private void requestCheckupFromQrCode(String url) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(this, null, getString(R.string.checkup_preparing), false);
        APIManager apiManager = new APIManager(true);
        apiManager.getCheckupFromQrCode(url, new ResponseCallback<QrCodeCheckupResponse>() {
            @Override
            public void success(QrCodeCheckupResponse response) {
                loadingProgressDialog.dismiss();

                Checkup checkup = response.getCheckup();
                // Keeps the locally computed id so the saved and soft-deleted record is the one
                // this screen reserved, not an id from the response.
                checkup.setId(mCheckupResult.getId());

                // Generate ID for item results and load item object
                int latestItemResultsId = DatabaseManager.getInstance(BloodCheckupSaveActivity.this).getRealmLatestId(ItemResult.class) + 1;
                for (ItemResult itemResult : checkup.getItemResults()) {
                    itemResult.setId(latestItemResultsId);
                    itemResult.setItem(DatabaseManager.getInstance(BloodCheckupSaveActivity.this).getItem(itemResult.getItemId()));
                    latestItemResultsId++;
                }

                mCheckupResult = checkup;
                mSaveFormAdapter.setCheckup(mCheckupResult);
                updateCheckupFormView();
            }

            @Override
            public void failure(String message) {
                loadingProgressDialog.dismiss();
                Toast.makeText(BloodCheckupSaveActivity.this, message, Toast.LENGTH_SHORT).show();
                // A failed fetch closes the screen, and in QR mode onDestroy then soft-deletes the
                // unsaved record.
                BloodCheckupSaveActivity.this.finish();
            }
        });
    }

    private void softDeleteBloodCheckupFromDb() {
        // Delete checkup record from the database
        DatabaseManager.getInstance(this).softDeleteHealthCheck(mCheckupResult.getCheckupId());
    }

    private boolean validateFormInputs() {
        // Validate all required inputs

        // Hospital input
        if (mCheckupResult.getHospital() == null || mCheckupResult.getHospital().equals("")) {
            mHospitalInputLayout.setErrorEnabled(true);
            mHospitalInputLayout.setError(getString(R.string.error_form_empty_data));
        } else {
            mHospitalInputLayout.setErrorEnabled(false);
        }

        // Check date input
        if (mCheckupResult.getCheckedDate() == null || mCheckupResult.getCheckedDate().toString().equals("")) {
            mCheckDateInputLayout.setErrorEnabled(true);
            mCheckDateInputLayout.setError(getString(R.string.error_form_empty_data));
        } else {
            mCheckDateInputLayout.setErrorEnabled(false);
        }

        // Return false if has error or true if not
        if (mCheckupResult.getHospital() != null) {
            return !(mCheckupResult.getHospital().equals("") || mCheckupResult.getCheckedDate() == null);
        } else {
            return !(mCheckupResult.getHospital() == null || mCheckupResult.getCheckedDate() == null);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mCheckDateInput.getWindowToken(), 0);
    }

    private void pickDate() {
        DialogFragment datePickerFragment = new DatePickerDialogFragment();
        // The picked date comes back through onPickerDateListener, which this activity implements.
        datePickerFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void addTextChangedListener() {
        // Listener for note input
        mNoteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text changed
                mCheckupResult.setNote(mNoteInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Listener for hospital input
        mHospitalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCheckupResult.setHospital(mHospitalInput.getText().toString());

                if (mCheckupResult.getHospital() != null) {
                    // The check follows a setHospital call with a non-null string, so any hospital
                    // edit clears the error, even to an empty value; validation sets it again on
                    // save.
                    mHospitalInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Listener for check date input
        mCheckDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes come from updateDateFrom, which runs after the date is set, so a
                // non-null date means the field is valid.
                if (mCheckupResult.getCheckedDate() != null) {
                    mCheckDateInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private Checkup defineHealthCheckResult() {
        Checkup checkup = null;

        // Copy an existing checkup, or generate new id (set to realm_id)
        if (getIntent().hasExtra(EXTRA_HEALTH_CHECK_REALM_ID)) {
            // The -1 default is never used because the extra was just checked.
            int realmId = getIntent().getIntExtra(EXTRA_HEALTH_CHECK_REALM_ID, -1);
            Checkup existingCheckup = DatabaseManager.getInstance(this).getHealthCheckFromRealmId(realmId);

            // A fresh Checkup is filled field by field from the stored record, so form edits go
            // into this object rather than the stored one until saveBloodCheckupToDb writes them.
            checkup = new Checkup();
            checkup.setId(realmId);
            checkup.setCheckupId(existingCheckup.getCheckupId());
            checkup.setNote(existingCheckup.getNote());
            checkup.setShareStatus(existingCheckup.isShareStatus());
            checkup.setHospital(existingCheckup.getHospital());
            checkup.setCheckedDate(existingCheckup.getCheckedDate());
            checkup.setItemResults(existingCheckup.getItemResults());
        } else {
            // A new record gets the highest stored Checkup id plus one; with a highest id of 41,
            // it gets 42. Nothing is written until save.
            int latestRealmId = DatabaseManager.getInstance(this).getRealmLatestId(Checkup.class) + 1;
            checkup = new Checkup();
            checkup.setId(latestRealmId);
        }

        return checkup;
    }
}
