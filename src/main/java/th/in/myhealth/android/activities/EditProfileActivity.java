/*
 * Loads the stored user from the local database into a form of name, date of birth, gender,
 * height, weight, waistline and, in mode 1, citizen id, and keeps a working User copy in step with
 * each edit. Text, focus, click, radio and date-picker callbacks all write into that copy and then
 * call buttonCheck, which enables the save button only when the required fields are filled and no
 * field shows a validation error. Saving in mode 1 sends the copy to the server and stores it
 * locally only after success; other modes store it locally at once. Either way the activity
 * finishes after a successful save.
 */
package th.in.myhealth.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.DatePickerDialogFragment;
import th.in.myhealth.android.dialogs.interfaces.OnPickDateListener;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.helpers.ValidationHelper;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.BaseResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.User;

@SuppressWarnings("ALL")
public class EditProfileActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, OnPickDateListener, RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG = EditProfileActivity.class.getSimpleName();

    // View
    private EditText mNameInput, mCitizenIdInput, mDOBInput, mHeightInput, mWeightInput, mWaistlineInput;
    private TextInputLayout mNameInputLayout, mCitizenIdInputLayout, mDOBInputLayout, mHeightInputLayout, mWeightInputLayout;
    private Button mBtnEdit;

    // Model variable
    private User mUser = new User();

    private SimpleDateFormat mFormatter = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
    /**
     * Text last set from the stored or picked date. The date-of-birth watcher restores the field
     * to this text whenever it differs, so the field only changes through the picker; it stays
     * empty until a date is known.
     */
    private String mOnPickerDateString = "";

    // Mode 1 uses an account: citizen id is shown and edits are sent to the server
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Tracker
        AnalyticManager.trackScreenName(EditProfileActivity.this,
                R.string.ga_screen_edit_profile);

        // The mode is read once here, and every branch below and in the callbacks uses this value.
        mode = new PreferencesManager(this).getUsingMode();

        DatabaseManager dbManager = DatabaseManager.getInstance(this);
        // The stored profile; its values are copied field by field into mUser rather than edited
        // in place, so the stored record is untouched until a save.
        User user = dbManager.getUser();

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.edit_profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Wire Widget
        mNameInput = (EditText) findViewById(R.id.input_edit_profile_name);
        mNameInputLayout = (TextInputLayout) findViewById(R.id.input_edit_profile_name_layout);
        mDOBInput = (EditText) findViewById(R.id.input_edit_profile_dob);
        mDOBInputLayout = (TextInputLayout) findViewById(R.id.input_edit_profile_dob_layout);
        mHeightInput = (EditText) findViewById(R.id.input_edit_profile_height);
        mHeightInputLayout = (TextInputLayout) findViewById(R.id.input_edit_profile_height_layout);
        mWeightInput = (EditText) findViewById(R.id.input_edit_profile_weight);
        mWeightInputLayout = (TextInputLayout) findViewById(R.id.input_edit_profile_weight_layout);
        mWaistlineInput = (EditText) findViewById(R.id.input_edit_profile_waistline);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_edit_profile_gender);

        // Citizen-id views are only looked up in mode 1, so mCitizenIdInput and its layout stay
        // null otherwise, and every later use of them sits behind the same mode check.
        if (mode == 1) {
            mCitizenIdInput = (EditText) findViewById(R.id.input_edit_profile_citizen_id);
            mCitizenIdInput.setVisibility(View.VISIBLE);
            mCitizenIdInputLayout = (TextInputLayout) findViewById(R.id.input_edit_profile_citizen_id_layout);
        }

        mBtnEdit = (Button) findViewById(R.id.btn_edit_profile_edit);

        mUser.setId(user.getId());

        mUser.setName(user.getName());
        mNameInput.setText(user.getName());
        // Listeners are attached after setText, so filling in the stored value does not run
        // afterTextChanged during setup.
        mNameInput.addTextChangedListener(this);
        mNameInput.setOnFocusChangeListener(this);

        // Date of Birth
        mUser.setDob(user.getDob());
        if (mUser.getDob() != null) {
            // In a Thai-language locale the date is shown through the Buddhist-calendar helper;
            // other locales use the display pattern with the default locale. The chosen text is
            // also kept in mOnPickerDateString so the watcher accepts it later.
            if (Locale.getDefault().getLanguage().equals("th")) {
                mOnPickerDateString = FormatDateHelper.formatBuddhistDate(mUser.getDob());
                mDOBInput.setText(mOnPickerDateString);
            } else {
                mOnPickerDateString = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault()).format(mUser.getDob());
                mDOBInput.setText(mOnPickerDateString);
            }
        }
        // Set input text Listener
        mDOBInput.addTextChangedListener(this);
        // Set on focus Change Listener
        mDOBInput.setOnFocusChangeListener(this);
        // Set on click Listener
        mDOBInput.setOnClickListener(this);

        // Gender
        mUser.setGender(user.getGender());
        // Set Gender CheckedChanged Listener
        radioGroup.setOnCheckedChangeListener(this);
        // The checked-change listener is already registered, so checking a button here runs
        // onCheckedChanged, which writes the same gender back and calls buttonCheck. Any stored
        // value other than "F" selects male.
        if (mUser.getGender().equals("F")) {
            ((RadioButton) findViewById(R.id.radio_edit_profile_gender_female)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radio_edit_profile_gender_male)).setChecked(true);
        }

        // Height
        mUser.setHeight(user.getHeight());
        // String.valueOf on the double shows a stored height of 170 as "170.0".
        mHeightInput.setText(String.valueOf(mUser.getHeight()));
        mHeightInput.addTextChangedListener(this);
        mHeightInput.setOnFocusChangeListener(this);

        // Weight
        mUser.setWeight(user.getWeight());
        mWeightInput.setText(String.valueOf(mUser.getWeight()));
        mWeightInput.addTextChangedListener(this);
        mWeightInput.setOnFocusChangeListener(this);

        // Waist Line
        mUser.setWaistline(user.getWaistline());
        // Waistline gets a watcher but no focus listener, so it is never validated, and
        // buttonCheck does not require it.
        mWaistlineInput.setText(String.valueOf(mUser.getWaistline()));
        mWaistlineInput.addTextChangedListener(this);

        if (mode == 1) {
            mUser.setEmail(user.getEmail());
            mUser.setCitizenId(user.getCitizenId());
            mCitizenIdInput.setText(String.valueOf(mUser.getCitizenId()));
            mCitizenIdInput.addTextChangedListener(this);
            mCitizenIdInput.setOnFocusChangeListener(this);
            mUser.setToken(user.getToken());
        } else {
            // Outside mode 1 the account fields are blanked rather than copied from the stored
            // user, so a local save writes empty email, citizen id and token.
            mUser.setEmail("");
            mUser.setCitizenId("");
            mUser.setToken("");
        }

        // The button starts disabled and buttonCheck below sets its first state from the
        // pre-filled fields; since no layout has an error yet, a complete stored profile enables
        // it at once.
        mBtnEdit.setEnabled(false);
        mBtnEdit.setOnClickListener(this);

        // First Validation
        buttonCheck();
    }

    /**
     * Sends mUser to the server. The local copy is written only in success, so a failed request
     * leaves the database unchanged and the screen open, showing the server's message as a toast.
     */
    private void requestProfileEdit() {
        final APIManager apiManager = new APIManager();
        apiManager.editUser(mUser, new ResponseCallback<BaseResponse>() {
            @Override
            public void success(BaseResponse response) {
                // save user to the local database
                DatabaseManager databaseManager = DatabaseManager.getInstance(EditProfileActivity.this);
                databaseManager.saveUser(mUser);

                finish();
            }

            @Override
            public void failure(String message) {
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each branch finds which field changed by comparing that field's Editable with s, then
        // copies the text into mUser. The else branch differs only by leaving
        // out the citizen-id case, because mCitizenIdInput is null outside mode 1.
        if (mode == 1) {
            // set mUser again (compare Editable)
            if (mNameInput.getText() == s) {
                mUser.setName(mNameInput.getText().toString());

            } else if (mCitizenIdInput.getText() == s) {
                mUser.setCitizenId(mCitizenIdInput.getText().toString());

            } else if (mHeightInput.getText() == s) {
                try {
                    // Text that does not parse, such as "" after the field is cleared, stores 0
                    // instead; an empty field also keeps the button disabled through buttonCheck.
                    mUser.setHeight(Double.parseDouble(mHeightInput.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    mUser.setHeight(0);
                }

            } else if (mWeightInput.getText() == s) {
                try {
                    mUser.setWeight(Double.parseDouble(mWeightInput.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    mUser.setWeight(0);
                }

            } else if (mWaistlineInput.getText() == s) {
                try {
                    mUser.setWaistline(Double.parseDouble(mWaistlineInput.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    mUser.setWaistline(0);
                }

            } else if (mDOBInput.getText() == s) {
                // Typed edits to the date are undone by restoring the picker text. The setText
                // re-enters afterTextChanged, but the text then equals mOnPickerDateString, so it
                // does not loop.
                if (!s.toString().equals(mOnPickerDateString)) {
                    mDOBInput.setText(mOnPickerDateString);
                }
            }
        } else {
            // set mUser again (compare Editable)
            if (mNameInput.getText() == s) {
                // Same handling as above without the citizen-id field.
                mUser.setName(mNameInput.getText().toString());

            } else if (mHeightInput.getText() == s) {
                try {
                    mUser.setHeight(Double.parseDouble(mHeightInput.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    mUser.setHeight(0);
                }

            } else if (mWeightInput.getText() == s) {
                try {
                    mUser.setWeight(Double.parseDouble(mWeightInput.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    mUser.setWeight(0);
                }

            } else if (mWaistlineInput.getText() == s) {
                try {
                    mUser.setWaistline(Double.parseDouble(mWaistlineInput.getText().toString()));
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    mUser.setWaistline(0);
                }

            } else if (mDOBInput.getText() == s) {
                if (!s.toString().equals(mOnPickerDateString)) {
                    mDOBInput.setText(mOnPickerDateString);
                }
            }
        }
        // Button check again (every time when input change)
        buttonCheck();
    }

    @Override
    public void onClick(View v) {
        // Tapping the date field opens the picker just as gaining focus does; the edit button can
        // only be tapped once buttonCheck has enabled it.
        switch (v.getId()) {
            case R.id.input_edit_profile_dob:
                hideKeyboard();
                pickDate();
                break;
            case R.id.btn_edit_profile_edit:
                if (mode == 1) {
                    // Mode 1 saves through the server callback; other modes write to the database
                    // and close right away.
                    requestProfileEdit();
                } else {
                    DatabaseManager.getInstance(EditProfileActivity.this).saveUser(mUser);
                    finish();
                }

                break;
        }
    }

    /**
     * Enables the button only when name, date, height, weight and, in mode 1, citizen id are
     * non-empty and none of their layouts has error display switched on by
     * updateErrorTextInputLayout. Waistline is not checked.
     */
    private void buttonCheck() {
        boolean enable = false;

        if (mode == 1) {
            if (!mNameInput.getText().toString().equals("")
                    && !mCitizenIdInput.getText().toString().equals("")
                    && !mDOBInput.getText().toString().equals("")
                    && !mHeightInput.getText().toString().equals("")
                    && !mWeightInput.getText().toString().equals("")) {


                if (!mNameInputLayout.isErrorEnabled()
                        && !mCitizenIdInputLayout.isErrorEnabled()
                        && !mDOBInputLayout.isErrorEnabled()
                        && !mHeightInputLayout.isErrorEnabled()
                        && !mWeightInputLayout.isErrorEnabled()) {


                    enable = true;
                }
            }
        } else {
            if (!mNameInput.getText().toString().equals("")
                    && !mDOBInput.getText().toString().equals("")
                    && !mHeightInput.getText().toString().equals("")
                    && !mWeightInput.getText().toString().equals("")) {

                if (!mNameInputLayout.isErrorEnabled()
                        && !mDOBInputLayout.isErrorEnabled()
                        && !mHeightInputLayout.isErrorEnabled()
                        && !mWeightInputLayout.isErrorEnabled()) {
                    enable = true;
                }
            }
        }


        mBtnEdit.setEnabled(enable);
    }

    /**
     * The picked date comes back through onPickerDateListener.
     */
    private void pickDate() {
        new DatePickerDialogFragment().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onPickerDateListener(Date date) {
        // A null date leaves the shown text as it was but still clears the date in mUser, so
        // validDate sees null on the next focus loss.
        if (date != null) {
            if (Locale.getDefault().getLanguage().equals("th")) {
                mOnPickerDateString = FormatDateHelper.formatBuddhistDate(date);
                mDOBInput.setText(mOnPickerDateString);
            } else {
                mOnPickerDateString = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault()).format(date);
                mDOBInput.setText(mOnPickerDateString);
            }
        }
        mUser.setDob(date);
        buttonCheck();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field is validated when it loses focus, using the value already copied into mUser
        // by afterTextChanged rather than the raw text. buttonCheck runs after every focus change
        // so a new or cleared error updates the button.
        switch (v.getId()) {

            case R.id.input_edit_profile_name:
                if (!hasFocus) {
                    updateErrorTextInputLayout(mNameInputLayout,
                            ValidationHelper.getInstance(this).validText(mUser.getName()));
                }
                break;

            case R.id.input_edit_profile_citizen_id:
                // Citizen id is validated only in mode 1, where its view and listener exist.
                if (!hasFocus && mode == 1) {
                    updateErrorTextInputLayout(mCitizenIdInputLayout,
                            ValidationHelper.getInstance(this).validCitizenId(mUser.getCitizenId()));
                }
                break;

            case R.id.input_edit_profile_dob:
                // Gaining focus on the date field opens the picker in place of the keyboard.
                if (hasFocus) {
                    hideKeyboard();
                    pickDate();
                } else {
                    updateErrorTextInputLayout(mDOBInputLayout,
                            ValidationHelper.getInstance(this).validDate(mUser.getDob()));
                }
                break;

            case R.id.input_edit_profile_height:
                if (!hasFocus) {
                    updateErrorTextInputLayout(mHeightInputLayout,
                            ValidationHelper.getInstance(this).validNumeric(mUser.getHeight()));
                }
                break;

            case R.id.input_edit_profile_weight:
                if (!hasFocus) {
                    updateErrorTextInputLayout(mWeightInputLayout,
                            ValidationHelper.getInstance(this).validNumeric(mUser.getWeight()));
                }
                break;
        }

        buttonCheck();
    }

    /**
     * A null message means valid: the error text is cleared and error display turned off, which is
     * what buttonCheck reads through isErrorEnabled.
     */
    private void updateErrorTextInputLayout(TextInputLayout textInputLayout, String error) {
        if (error == null) {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);

        } else {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(error);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mDOBInput.getWindowToken(), 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_edit_profile_gender_female:
                mUser.setGender("F");
                break;

            case R.id.radio_edit_profile_gender_male:
                mUser.setGender("M");
                break;

            // Any other id, including -1 when the group has no checked button, falls back to "M".
            default:
                mUser.setGender("M");
                break;
        }
        buttonCheck();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen; the call still falls through to the superclass
            // result.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
