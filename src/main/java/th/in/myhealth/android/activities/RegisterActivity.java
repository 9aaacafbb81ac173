/*
 * Collects a new account's details in a form, validates them, and registers the user through the
 * API. Every edit passes through afterTextChanged into the shared mUser or mPassword. Losing focus
 * runs the matching ValidationHelper check and shows its message on that field's TextInputLayout.
 * buttonCheck enables Register only when the required fields are filled and no layout shows an
 * error. A stored local user prefills the profile fields. After a successful createUser, the
 * token, user and using mode are saved. Then either the questionnaire opens, or, when the
 * RECOMMEND_REGISTER extra is true, local checkups are queued for upload and recommended checkups
 * are fetched before the main screen opens.
 */
package th.in.myhealth.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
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
import th.in.myhealth.android.managers.api.responsemodels.RecommendCheckupResponse;
import th.in.myhealth.android.managers.api.responsemodels.TokenResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.managers.services.ModifyCheckupIntent;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.CheckupTask;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.User;

public class RegisterActivity extends AppCompatActivity implements TextWatcher, View.OnFocusChangeListener, OnPickDateListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // Const
    private static final String LOG_TAG = RegisterActivity.class.getSimpleName();


    private EditText mEmailInput;
    private EditText mPasswordInput;
    private EditText mConfirmPasswordInput;
    private EditText mNameInput;
    private EditText mCitizenIdInput;
    private EditText mDOBInput;
    private EditText mHeightInput;
    private EditText mWeightInput;
    private EditText mWaistlineInput;
    private Button mBtnRegister;

    private TextInputLayout mEmailInputLayout;
    private TextInputLayout mPasswordInputLayout;
    private TextInputLayout mConfirmPasswordInputLayout;
    private TextInputLayout mNameInputLayout;
    private TextInputLayout mCitizenIdInputLayout;
    private TextInputLayout mDOBInputLayout;
    private TextInputLayout mHeightInputLayout;
    private TextInputLayout mWeightInputLayout;

    /**
     * The password is kept apart from mUser: it is sent to createUser as its own argument and is
     * the reference value for the confirmation check.
     */
    private String mPassword;

    /**
     * Form model filled in field by field as the user types; this same object is sent to
     * createUser and then saved with its token.
     */
    private User mUser = new User();

    /**
     * Text last written by the date picker. afterTextChanged restores it whenever the date field's
     * text differs, so typing into that field is undone; it starts empty.
     */
    private String mOnPickerDateString = "";

    /**
     * Stays false unless the launching intent carries RECOMMEND_REGISTER as true; when true, it
     * selects the recommend-checkup path after registration.
     */
    private boolean mRecommendRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Google Analytic
        AnalyticManager.trackScreenName(this, R.string.ga_screen_register);

        // Intent
        if (getIntent().hasExtra("RECOMMEND_REGISTER")) {
            mRecommendRegister = getIntent().getExtras().getBoolean("RECOMMEND_REGISTER");
        }

        // Fetch input
        mEmailInput = (EditText) findViewById(R.id.input_register_email);
        mEmailInputLayout = (TextInputLayout) findViewById(R.id.input_register_email_layout);

        mPasswordInput = (EditText) findViewById(R.id.input_register_password);
        mPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_register_password_layout);

        mConfirmPasswordInput = (EditText) findViewById(R.id.input_register_password_confirmation);
        mConfirmPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_register_password_confirmation_layout);

        mNameInput = (EditText) findViewById(R.id.input_register_name);
        mNameInputLayout = (TextInputLayout) findViewById(R.id.input_register_name_layout);

        mCitizenIdInput = (EditText) findViewById(R.id.input_register_citizen_id);
        mCitizenIdInputLayout = (TextInputLayout) findViewById(R.id.input_register_citizen_id_layout);

        mDOBInput = (EditText) findViewById(R.id.input_register_dob);
        mDOBInputLayout = (TextInputLayout) findViewById(R.id.input_register_dob_layout);

        mHeightInput = (EditText) findViewById(R.id.input_register_height);
        mHeightInputLayout = (TextInputLayout) findViewById(R.id.input_register_height_layout);

        mWeightInput = (EditText) findViewById(R.id.input_register_weight);
        mWeightInputLayout = (TextInputLayout) findViewById(R.id.input_register_weight_layout);

        mWaistlineInput = (EditText) findViewById(R.id.input_register_waistline);

        RadioGroup mRadioGender = (RadioGroup) findViewById(R.id.radio_register_gender);

        mBtnRegister = (Button) findViewById(R.id.btn_register_register);


        // An existing local user prefills the name, date of birth, body measures and gender, while
        // email, password and citizen ID must still be entered. The mUser fields are copied
        // explicitly because these setText calls happen before the text watchers are attached, so
        // afterTextChanged never sees them.
        User user = DatabaseManager.getInstance(this).getUser();
        if (user != null) {
            mUser.setId(user.getId());
            mUser.setName(user.getName());
            mUser.setDob(user.getDob());
            mUser.setGender(user.getGender());
            mUser.setHeight(user.getHeight());
            mUser.setWeight(user.getWeight());
            mUser.setWaistline(user.getWaistline());

            mNameInput.setText(mUser.getName());
            DateFormat df = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
            // Unlike onPickerDateListener, the prefilled date always uses the display pattern,
            // even on Thai-language devices.
            mDOBInput.setText(df.format(mUser.getDob()));
            mHeightInput.setText(String.valueOf(mUser.getHeight()));
            mWeightInput.setText(String.valueOf(mUser.getWeight()));
            mWaistlineInput.setText(String.valueOf(mUser.getWaistline()));

            // Any gender other than "F" checks the male button; the group listener is attached
            // later, so this does not go through onCheckedChanged.
            if (mUser.getGender().equals("F")) {
                ((RadioButton) findViewById(R.id.radio_register_gender_female)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radio_register_gender_male)).setChecked(true);
            }
        }


        // Setup listener
        mEmailInput.addTextChangedListener(this);
        mEmailInput.setOnFocusChangeListener(this);

        mPasswordInput.addTextChangedListener(this);
        mPasswordInput.setOnFocusChangeListener(this);

        mConfirmPasswordInput.addTextChangedListener(this);
        mConfirmPasswordInput.setOnFocusChangeListener(this);

        mNameInput.addTextChangedListener(this);
        mNameInput.setOnFocusChangeListener(this);

        mCitizenIdInput.addTextChangedListener(this);
        mCitizenIdInput.setOnFocusChangeListener(this);

        mDOBInput.addTextChangedListener(this);
        mDOBInput.setOnFocusChangeListener(this);

        mHeightInput.addTextChangedListener(this);
        mHeightInput.setOnFocusChangeListener(this);

        mWeightInput.addTextChangedListener(this);
        mWeightInput.setOnFocusChangeListener(this);

        // Waistline gets a text watcher but no focus listener, so it is never validated, and
        // buttonCheck does not require it.
        mWaistlineInput.addTextChangedListener(this);

        mRadioGender.setOnCheckedChangeListener(this);

        // Register button stays disabled until the form is valid
        mBtnRegister.setEnabled(false);
        // Only the register button is given this click listener here.
        mBtnRegister.setOnClickListener(this);

    }

    /**
     *
     * TextWatcher
     *
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared watcher for all nine text fields. The confirmation field matches no branch: its text
     * is never copied and is read straight from the field when it is validated, but its edits
     * still reach buttonCheck.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Finds the edited field by its Editable: each field's getText() is the object passed here.
        if (mEmailInput.getText() == s) {

            // Email
            mUser.setEmail(mEmailInput.getText().toString());

        } else if (mPasswordInput.getText() == s) {

            // Password
            mPassword = mPasswordInput.getText().toString();

        } else if (mNameInput.getText() == s) {

            // Name
            mUser.setName(mNameInput.getText().toString());

        } else if (mCitizenIdInput.getText() == s) {

            // Citizen ID
            mUser.setCitizenId(mCitizenIdInput.getText().toString());

        } else if (mHeightInput.getText() == s) {

            // Height
            try {
                // Empty or non-numeric text, such as "" or "1.7.0", throws NumberFormatException,
                // so the height falls back to 0.0 and validNumeric judges that 0.0 when the field
                // loses focus.
                mUser.setHeight(Double.parseDouble(mHeightInput.getText().toString()));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
                mUser.setHeight(0.0);
            }

        } else if (mWeightInput.getText() == s) {

            // Weight
            try {
                // Same fallback as height: unparsable text stores 0.0.
                mUser.setWeight(Double.parseDouble(mWeightInput.getText().toString()));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
                mUser.setWeight(0.0);
            }

        } else if (mWaistlineInput.getText() == s) {

            // Waistline
            try {
                // Same fallback for the optional waistline; nothing validates the 0.0.
                mUser.setWaistline(Double.parseDouble(mWaistlineInput.getText().toString()));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
                mUser.setWaistline(0.0);
            }

        } else if (mDOBInput.getText() == s) {

            // Date of birth: only the picker may change the text
            if (!s.toString().equals(mOnPickerDateString)) {
                // Setting the text re-enters afterTextChanged. The second pass finds the text
                // equal to mOnPickerDateString and stops, so a typed character is undone without
                // looping.
                mDOBInput.setText(mOnPickerDateString);
            }

        }

        // Runs after every edit, so the button reflects emptiness at once. An error message,
        // however, only changes on focus loss or in updateFormView, so a shown error keeps the
        // button disabled until then.
        buttonCheck();
    }

    /**
     *
     * RadioButton
     *
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any unexpected id falls back to "M", the same as the male button.
        switch (checkedId) {
            case R.id.radio_register_gender_male:
                mUser.setGender("M");
                break;
            case R.id.radio_register_gender_female:
                mUser.setGender("F");
                break;
            default:
                mUser.setGender("M");
        }

        buttonCheck();
    }

    /**
     *
     * View.OnClickListener
     *
     */

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; the register button leads to the full validation
        // and request path.
        switch (v.getId()) {
            case R.id.btn_register_register:
                requestRegister();
                break;
            case R.id.input_register_dob:
                pickDate();
                break;
        }
    }

    /**
     * Enables Register only when the eight required fields are non-empty and none of their eight
     * layouts has error display turned on; waistline is not part of either check. It reads
     * isErrorEnabled, so it relies on updateErrorTextInputLayout switching that flag together with
     * the message.
     */
    private void buttonCheck () {

        // Not error
        // Not empty
        boolean enabled = !mEmailInput.getText().toString().equals("")
                && !mPasswordInput.getText().toString().equals("")
                && !mConfirmPasswordInput.getText().toString().equals("")
                && !mNameInput.getText().toString().equals("")
                && !mCitizenIdInput.getText().toString().equals("")
                && !mDOBInput.getText().toString().equals("")
                && !mHeightInput.getText().toString().equals("")
                && !mWeightInput.getText().toString().equals("")
                && !mEmailInputLayout.isErrorEnabled()
                && !mPasswordInputLayout.isErrorEnabled()
                && !mConfirmPasswordInputLayout.isErrorEnabled()
                && !mNameInputLayout.isErrorEnabled()
                && !mCitizenIdInputLayout.isErrorEnabled()
                && !mDOBInputLayout.isErrorEnabled()
                && !mHeightInputLayout.isErrorEnabled()
                && !mWeightInputLayout.isErrorEnabled();

        mBtnRegister.setEnabled(enabled);

    }

    private void pickDate () {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard the focused date field would otherwise raise, then shows the dialog
        // fragment; the chosen date comes back through onPickerDateListener.
        imm.hideSoftInputFromWindow(mDOBInput.getWindowToken(), 0);

        DialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     *
     * OnPickDateListener
     *
     */
    @Override
    public void onPickerDateListener(Date date) {
        // A null date leaves the field text as it was but still clears the stored date of birth,
        // so validDate sees null at the next check.
        if (date != null) {

            // Same locale choice as the recommendation detail screen: Buddhist-era text for Thai,
            // the display pattern otherwise.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("th")) {
                // The string is stored before setText so that afterTextChanged accepts the new
                // text instead of reverting it.
                mOnPickerDateString = FormatDateHelper.formatBuddhistDate(date);
                mDOBInput.setText(mOnPickerDateString);
            } else {
                DateFormat df = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
                mOnPickerDateString = df.format(date);
                mDOBInput.setText(mOnPickerDateString);
            }
        }
        mUser.setDob(date);
        buttonCheck();
    }


    /**
     *
     * View.OnFocusChange
     *
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Each required field is validated when it loses focus, using the value afterTextChanged
        // has already copied into mUser or mPassword. The date field instead opens the picker when
        // it gains focus and validates the stored date when it loses focus.
        switch (v.getId()) {
            case R.id.input_register_email:
                // Email
                if (!hasFocus) {
                    updateErrorTextInputLayout(mEmailInputLayout,
                            ValidationHelper.getInstance(this).validEmail(mUser.getEmail()));
                }
                break;
            case R.id.input_register_password:
                // Password
                if (!hasFocus) {
                    updateErrorTextInputLayout(mPasswordInputLayout,
                            ValidationHelper.getInstance(this).validPassword(mPassword));
                }
                break;
            case R.id.input_register_password_confirmation:
                // Password confirmation
                if (!hasFocus) {
                    // The confirmation is compared with the current mPassword. Changing the
                    // password afterwards does not re-check the confirmation until that field
                    // loses focus again or the form is submitted.
                    String passwordConfirmation = mConfirmPasswordInput.getText().toString();
                    updateErrorTextInputLayout(mConfirmPasswordInputLayout,
                            ValidationHelper.getInstance(this).validMatchPassword(mPassword, passwordConfirmation));
                }
                break;
            case R.id.input_register_name:
                // Name
                if (!hasFocus) {
                    updateErrorTextInputLayout(mNameInputLayout,
                            ValidationHelper.getInstance(this).validText(mUser.getName()));
                }
                break;
            case R.id.input_register_citizen_id:
                // Citizen ID
                if (!hasFocus) {
                    updateErrorTextInputLayout(mCitizenIdInputLayout,
                            ValidationHelper.getInstance(this).validCitizenId(mUser.getCitizenId()));
                }
                break;
            case R.id.input_register_dob:
                if (hasFocus) {
                    pickDate();
                } else {
                    updateErrorTextInputLayout(mDOBInputLayout,
                            ValidationHelper.getInstance(this).validDate(mUser.getDob()));
                }
                break;
            case R.id.input_register_height:
                // Height
                if (!hasFocus) {
                    updateErrorTextInputLayout(mHeightInputLayout,
                            ValidationHelper.getInstance(this).validNumeric(mUser.getHeight()));
                }
                break;
            case R.id.input_register_weight:
                // Weight
                if (!hasFocus) {
                    updateErrorTextInputLayout(mWeightInputLayout,
                            ValidationHelper.getInstance(this).validNumeric(mUser.getWeight()));
                }
                break;
        }
        // Recomputed after every focus change, because an error may just have been set or cleared.
        buttonCheck();

    }

    /**
     * A null message clears the error and turns error display off; any other string turns it on
     * and shows the message. Both branches must set errorEnabled, because buttonCheck reads that
     * flag rather than the text.
     */
    private void updateErrorTextInputLayout (TextInputLayout textInputLayout, String errorMessage) {
        if (errorMessage == null) {
            // Error message not found
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        } else {
            // Error message found
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorMessage);
        }
    }

    /**
     * Validates all eight required fields at once, including ones that never had focus, and then
     * recomputes the button; the date check comes first.
     */
    private void updateFormView () {

        // Date of birth
        updateErrorTextInputLayout(mDOBInputLayout,
                ValidationHelper.getInstance(this).validDate(mUser.getDob()));

        // Email
        updateErrorTextInputLayout(mEmailInputLayout,
                ValidationHelper.getInstance(this).validEmail(mUser.getEmail()));


        // Password
        updateErrorTextInputLayout(mPasswordInputLayout,
                ValidationHelper.getInstance(this).validPassword(mPassword));

        // Password confirmation
        String passwordConfirmation = mConfirmPasswordInput.getText().toString();
        updateErrorTextInputLayout(mConfirmPasswordInputLayout,
                ValidationHelper.getInstance(this).validMatchPassword(mPassword, passwordConfirmation));

        // Name
        updateErrorTextInputLayout(mNameInputLayout,
                ValidationHelper.getInstance(this).validText(mUser.getName()));

        // Citizen ID
        updateErrorTextInputLayout(mCitizenIdInputLayout,
                ValidationHelper.getInstance(this).validCitizenId(mUser.getCitizenId()));

        // Height
        updateErrorTextInputLayout(mHeightInputLayout,
                ValidationHelper.getInstance(this).validNumeric(mUser.getHeight()));

        // Weight
        updateErrorTextInputLayout(mWeightInputLayout,
                ValidationHelper.getInstance(this).validNumeric(mUser.getWeight()));

        buttonCheck();
    }

    /**
     * Runs full validation, then sends createUser behind a blocking progress dialog. The success
     * callback stores the returned token with the user and picks the next screen from
     * mRecommendRegister. The failure callback only reports the error.
     */
    private void requestRegister () {

        // Validate all input field
        updateFormView();

        // Stop request if have any error.
        if (!mBtnRegister.isEnabled()) {
            // After updateFormView, the button's enabled state is the validation result, so any
            // empty required field or shown error stops here with no request sent.
            return;
        }

        // Show progress dialog
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.registering), true, false);

        // Request API create user
        APIManager apiManager = new APIManager();
        apiManager.createUser(mUser, mPassword, new ResponseCallback<TokenResponse>() {
            @Override
            public void success(TokenResponse response) {

                // Progress dialog dismiss
                progressDialog.dismiss();

                // Save token
                mUser.setToken(response.getToken());

                // Save
                DatabaseManager.getInstance(RegisterActivity.this).saveUser(mUser);

                // Set using mode
                PreferencesManager preferencesManager = new PreferencesManager(RegisterActivity.this);
                // Mode 1 is the value that shows the delete menu in RecommendationDetailActivity.
                preferencesManager.setUsingMode(1);

                if (mRecommendRegister) {

                    // Get All questionnaire
                    RealmResults<Questionnaire> questionnaires = DatabaseManager.getInstance(RegisterActivity.this).getQuestionnaire();
                    // Copies the query results into a RealmList, index by index, because that is
                    // the type recommendCheckup takes.
                    RealmList<Questionnaire> questionnaireList = new RealmList<>();
                    for (int i=0;i<questionnaires.size();i++) {
                        questionnaireList.add(i, questionnaires.get(i));
                    }

                    // Add checkup task
                    List<Checkup> checkups = DatabaseManager.getInstance(RegisterActivity.this).getAllHealthChecks();
                    // Each local checkup gets its own "addCheckup" task and a service start with
                    // that task's id; with no checkups, no service is started.
                    if (checkups.size() > 0) {
                        for (Checkup checkup : checkups ) {
                            CheckupTask checkupTask = DatabaseManager.getInstance(RegisterActivity.this).createCheckupTask(
                                    "addCheckup", checkup.getId()
                            );
                            startModifyCheckupService(checkupTask.getId());
                        }
                    }

                    // Call recommendation API
                    requestRecommendCheckUp(questionnaireList, checkups);

                } else {

                    // Open questionnaire
                    Intent questionnaireIntent = new Intent(RegisterActivity.this, QuestionnaireActivity.class);
                    // The questionnaire opens in NOT_EDIT mode, and this activity finishes so that
                    // Back does not return to the form.
                    questionnaireIntent.putExtra("EDIT", Constants.NOT_EDIT);
                    startActivity(questionnaireIntent);
                    RegisterActivity.this.finish();
                }



            }

            @Override
            public void failure(String error) {

                // Progress dialog dismiss
                progressDialog.dismiss();

                // The form stays open with all its values, so the user can submit again.
                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Reads the just-saved user back from the database and sends it with the questionnaires and
     * checkups; this APIManager is built with true, unlike the one used for createUser. On
     * success, the returned groups are saved and MainActivity opens at START_PAGE 3.
     */
    private void requestRecommendCheckUp(RealmList<Questionnaire> questionnaireList, List<Checkup> checkups) {
        User user = DatabaseManager.getInstance(RegisterActivity.this).getUser();
        APIManager apiManager = new APIManager(true);
        apiManager.recommendCheckup(user, questionnaireList, checkups, new ResponseCallback<RecommendCheckupResponse>() {

            @Override
            public void success(RecommendCheckupResponse response) {

                // Save recommendation checkup
                DatabaseManager.getInstance(RegisterActivity.this).saveRecommendCheckupGroup(response.getRecommendCheckupGroups());

                // Open main activity with recommendation checkup tab
                Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                mainIntent.putExtra("START_PAGE", 3);
                startActivity(mainIntent);
                RegisterActivity.this.finish();
            }

            @Override
            public void failure(String error) {
                // The user is already saved and registered, so the main screen opens on the same
                // tab without the recommended checkups instead of offering register again.
                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_LONG).show();
                startActivity(new Intent(RegisterActivity.this, MainActivity.class).putExtra("START_PAGE", 3));
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * Builds the service intent for one checkup task id through ModifyCheckupIntent and starts the
     * service with it.
     */
    private void startModifyCheckupService (int taskId) {
        ModifyCheckupIntent checkupIntent = new ModifyCheckupIntent(this);
        startService(checkupIntent.buildModifyCheckupIntent(taskId));
    }
}
