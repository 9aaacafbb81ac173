/*
 * Collects a personal questionnaire on one screen and saves the answers as numbered Questionnaire
 * records. onCreateView binds the widgets and uses the stored using mode and the EDIT argument to
 * choose a path. It either shows an extra box for name, birth date and measurements, or fills
 * fields from the stored User and saved questionnaires. Every widget reports back to this fragment
 * through listener callbacks. These update plain fields (mGender, mDob, the mTempQes lists and
 * strings) and then call buttonCheck to decide whether next is enabled. On next, the fields are
 * copied into RealmLists and saved as questionnaires 1, 2, 4, 5, 6 and 7, and the host activity is
 * told.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import io.realm.RealmList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.dialogs.DatePickerDialogFragment;
import th.in.myhealth.android.dialogs.interfaces.OnPickDateListener;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.ValidationHelper;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.User;

/**
 * Acts as its own listener for every input, so all form state lives in the fields below. Callbacks
 * tell widgets apart by view id, and the host activity must implement
 * OnQuestionnairePersonalListener or onAttach throws.
 */
public class QuestionnairePersonalFragment extends Fragment implements View.OnClickListener,
        OnPickDateListener, TextWatcher, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

    private static final String LOG_TAG = QuestionnairePersonalFragment.class.getSimpleName();

    /**
     * Selectors for castToRealmList and checkBoxTextCheck; any value other than the first two
     * falls into their default branches and is handled as TYPE_OTHER.
     */
    private static final String TYPE_ILLNESS = "illness";
    private static final String TYPE_BEHAVIOR = "behavior";
    private static final String TYPE_OTHER = "other";

    private Context mContext;

    private EditText mInputName;
    private EditText mInputDob;
    private EditText mInputIllnessCheckBox8;
    private EditText mInputWeight;
    private EditText mInputHeight;
    private EditText mInputWaistline;


    private OnQuestionnairePersonalListener mListener;
    private CheckBox mBehaviorCheckBox1;

    private CheckBox mBehaviorCheckBox2;
    private CheckBox mBehaviorCheckBox3;
    private CheckBox mBehaviorCheckBox4;
    private CheckBox mBehaviorCheckBox5;
    private CheckBox mOtherCheckBox1;
    private CheckBox mOtherCheckBox2;
    private CheckBox mOtherCheckBox3;
    private CheckBox mOtherCheckBox4;
    private CheckBox mOtherCheckBox5;
    private CheckBox mOtherCheckBox6;
    private CheckBox mOtherCheckBox7;
    private CheckBox mOtherCheckBox8;
    private CheckBox mIllnessCheckBox1;
    private CheckBox mIllnessCheckBox2;
    private CheckBox mIllnessCheckBox3;
    private CheckBox mIllnessCheckBox4;
    private CheckBox mIllnessCheckBox5;
    private CheckBox mIllnessCheckBox6;
    private CheckBox mIllnessCheckBox7;
    private CheckBox mIllnessCheckBox8;
    private Button mBtnNext;

    private TextInputLayout mNameInputLayout;
    private TextInputLayout mDOBInputLayout;
    private TextInputLayout mHeightInputLayout;
    private TextInputLayout mWeightInputLayout;


    /**
     * Using mode read from PreferencesManager in onCreate. The value 2 with mEdit false shows the
     * name, birth date and measurement box and adds its checks to buttonCheck.
     */
    private int mMode;

    /**
     * Defaults to "M"; in mode 2 without edit this default decides which gender radio button
     * onCreateView checks at start.
     */
    private String mGender = "M";
    private String mName = "";
    private String mCitizenId;
    private String mEmail;
    private String mOtherChoice = "";
    private String mToken;
    /**
     * Selected radio answers for questionnaires 4 and 5, held as "1", "2" or "3". An empty string
     * means nothing is chosen yet and keeps the next button disabled.
     */
    private String mTempQes4 = "";

    private String mTempQes5 = "";


    /**
     * Copied from the EDIT argument in onCreate; true makes onCreateView prefill the form from the
     * stored User and questionnaires.
     */
    private Boolean mEdit;

    /**
     * Stays null until a stored User supplies it or the picker returns a date; getAge maps null to
     * 0.
     */
    private Date mDob = null;

    /**
     * Measurements as entered. Empty text resets a value to 0.0, and in mode 2 without edit height
     * and weight must be above zero before next is enabled.
     */
    private Double mHeight = 0.0;
    private Double mWeight = 0.0;
    private Double mWaistline = 0.0;

    /**
     * Working lists of checked option numbers as strings. The checkbox callbacks and
     * checkBoxTextCheck fill them, and castToRealmList copies them into the matching RealmLists on
     * next.
     */
    private List<String> mTempQes2 = new ArrayList<>();
    private List<String> mTempQes6 = new ArrayList<>();
    private List<String> mTempQes7 = new ArrayList<>();

    /**
     * Answer lists passed to the Questionnaire constructors on next. castToRealmList clears and
     * rebuilds mQes2, mQes6 and mQes7; mQes1, mQes4 and mQes5 are cleared before they are filled.
     */
    private RealmList<RealmString> mQes1 = new RealmList<>();
    private RealmList<RealmString> mQes2 = new RealmList<>();
    private RealmList<RealmString> mQes4 = new RealmList<>();
    private RealmList<RealmString> mQes5 = new RealmList<>();
    private RealmList<RealmString> mQes6 = new RealmList<>();
    private RealmList<RealmString> mQes7 = new RealmList<>();

    /**
     * Last picker result formatted with Constants.DATE_FORMATTER_DISPLAY; it stays empty until a
     * date is picked.
     */
    private String mOnPickerDateString = "";

    /**
     * Fragments must be built here, because onCreate reads the EDIT flag from the argument bundle
     * set up in this method.
     */
    public static QuestionnairePersonalFragment newInstance(Boolean edit) {
        QuestionnairePersonalFragment fragment = new QuestionnairePersonalFragment();
        Bundle args = new Bundle();
        args.putBoolean("EDIT", edit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;

        // Casts the activity, not the passed context. A host that does not implement the interface
        // turns the ClassCastException into an IllegalStateException at attach time.
        try {
            mListener = (OnQuestionnairePersonalListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException("Must implement " + OnQuestionnairePersonalListener.class.getSimpleName() + ".");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are read once here, before onCreateView uses them to pick which widgets to
        // show and how to prefill them.
        mMode = new PreferencesManager(getActivity()).getUsingMode();
        mEdit = getArguments().getBoolean("EDIT");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_personal, container, false);

        // The name, birth date and measurement inputs and their layouts are bound only in this
        // branch and stay null otherwise. That is why their listeners, the afterTextChanged cases
        // and the layout checks in buttonCheck use the same condition.
        if (mMode == 2 && !mEdit) {
            RelativeLayout box1 = (RelativeLayout) view.findViewById(R.id.personal_box1);
            box1.setVisibility(View.VISIBLE);

            mNameInputLayout = (TextInputLayout) view.findViewById(R.id.input_personal_box1_1_layout);
            mInputName = (EditText) view.findViewById(R.id.input_personal_box1_1);

            mDOBInputLayout = (TextInputLayout) view.findViewById(R.id.input_personal_box1_2_layout);
            mInputDob = (EditText) view.findViewById(R.id.input_personal_box1_2);

            mHeightInputLayout = (TextInputLayout) view.findViewById(R.id.input_personal_box1_3_layout);
            mInputHeight = (EditText) view.findViewById(R.id.input_personal_box1_3);

            mWeightInputLayout = (TextInputLayout) view.findViewById(R.id.input_personal_box1_4_layout);
            mInputWeight = (EditText) view.findViewById(R.id.input_personal_box1_4);
            mInputWaistline = (EditText) view.findViewById(R.id.input_personal_box1_5);

        }

        RadioGroup radioBox3_1Group = (RadioGroup) view.findViewById(R.id.radio_personal_box3_1);
        RadioButton radioBox3_1_1 = (RadioButton) view.findViewById(R.id.radio_personal_box3_1_1);
        RadioButton radioBox3_1_2 = (RadioButton) view.findViewById(R.id.radio_personal_box3_1_2);
        RadioButton radioBox3_1_3 = (RadioButton) view.findViewById(R.id.radio_personal_box3_1_3);

        RadioGroup radioBox3_2Group = (RadioGroup) view.findViewById(R.id.radio_personal_box3_2);
        RadioButton radioBox3_2_1 = (RadioButton) view.findViewById(R.id.radio_personal_box3_2_1);
        RadioButton radioBox3_2_2 = (RadioButton) view.findViewById(R.id.radio_personal_box3_2_2);
        RadioButton radioBox3_2_3 = (RadioButton) view.findViewById(R.id.radio_personal_box3_2_3);

        mIllnessCheckBox1 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_1);
        mIllnessCheckBox2 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_2);
        mIllnessCheckBox3 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_3);
        mIllnessCheckBox4 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_4);
        mIllnessCheckBox5 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_5);
        mIllnessCheckBox6 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_6);
        mIllnessCheckBox7 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_7);
        mIllnessCheckBox8 = (CheckBox) view.findViewById(R.id.checkbox_personal_box2_8);
        mInputIllnessCheckBox8 = (EditText) view.findViewById(R.id.input_checkbox_personal_box2_8);

        mBehaviorCheckBox1 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_3_1);
        mBehaviorCheckBox2 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_3_2);
        mBehaviorCheckBox3 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_3_3);
        mBehaviorCheckBox4 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_3_4);
        mBehaviorCheckBox5 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_3_5);

        mOtherCheckBox1 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_1);
        mOtherCheckBox2 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_2);
        mOtherCheckBox3 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_3);
        mOtherCheckBox4 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_4);
        mOtherCheckBox5 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_5);
        mOtherCheckBox6 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_6);
        mOtherCheckBox7 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_7);
        mOtherCheckBox8 = (CheckBox) view.findViewById(R.id.checkbox_personal_box3_4_8);


        mBtnNext = (Button) view.findViewById(R.id.btn_next_personal);
        // Starts disabled; only buttonCheck enables it, once every required answer is present.
        mBtnNext.setEnabled(false);

        // The checkboxes and radios are set here, before their listeners are attached near the end
        // of this method. So the mTempQes values are filled directly here and by
        // checkBoxTextCheck, not through the callbacks.
        if (mEdit) {
            setHasOptionsMenu(true);

            User user = DatabaseManager.getInstance(mContext).getUser();
            List<Questionnaire> questionnaireList = DatabaseManager.getInstance(mContext).getQuestionnaire();

            mGender = user.getGender();
            mDob = user.getDob();
            mToken = user.getToken();
            mCitizenId = user.getCitizenId();


            mHeight = user.getHeight();
            mWeight = user.getWeight();
            mWaistline = user.getWaistline();

            // Questionnaires are read by list position: index 1 is used as questionnaire 2, 3 as
            // 4, 4 as 5, 5 as 6 and 6 as 7. The list must hold at least seven entries in that
            // order.
            Questionnaire qesTwo = questionnaireList.get(1);

            checkBoxTextCheck(qesTwo.getAns(), TYPE_ILLNESS);

            // Box 8 is restored from this free-text answer, because checkBoxTextCheck has no
            // illness case for option 8.
            mOtherChoice = qesTwo.getOther1();

            if (mOtherChoice != null && !mOtherChoice.equals("")) {
                mIllnessCheckBox8.setChecked(true);
                mInputIllnessCheckBox8.setVisibility(View.VISIBLE);
                mInputIllnessCheckBox8.setText(mOtherChoice);
            }

            // Only the first stored answer is read. Any value other than "1" or "2" checks the
            // third radio and records "3"; for example, a stored "3" or "x" both end up as "3".
            if (questionnaireList.get(3).getAns().get(0).getStr().equals("1")) {
                radioBox3_1_1.setChecked(true);
                mTempQes4 = "1";
            } else if (questionnaireList.get(3).getAns().get(0).getStr().equals("2")) {
                radioBox3_1_2.setChecked(true);
                mTempQes4 = "2";
            } else {
                radioBox3_1_3.setChecked(true);
                mTempQes4 = "3";
            }

            if (questionnaireList.get(4).getAns().get(0).getStr().equals("1")) {
                radioBox3_2_1.setChecked(true);
                mTempQes5 = "1";
            } else if (questionnaireList.get(4).getAns().get(0).getStr().equals("2")) {
                radioBox3_2_2.setChecked(true);
                mTempQes5 = "2";
            } else {
                radioBox3_2_3.setChecked(true);
                mTempQes5 = "3";
            }

            checkBoxTextCheck(questionnaireList.get(5).getAns(), TYPE_BEHAVIOR);

            checkBoxTextCheck(questionnaireList.get(6).getAns(), TYPE_OTHER);

            // Runs once more after all prefills, so the button reflects the loaded answers.
            buttonCheck();
        } else if (mMode == 2) {
            setHasOptionsMenu(true);
            mEmail = "";
            mCitizenId = "";
            mWaistline = 0.0;
            mToken = "";
            if (mGender.equals("F")) {
                RadioButton rFemale = (RadioButton) view.findViewById(R.id.radio_personal_box1_female);
                rFemale.setChecked(true);
            } else {
                RadioButton rMale = (RadioButton) view.findViewById(R.id.radio_personal_box1_male);
                rMale.setChecked(true);
            }
        } else {
            // Any other mode without edit takes gender, birth date, token and measurements from
            // the stored User. The entry box stays hidden, so only the questionnaire widgets are
            // shown.
            User user = DatabaseManager.getInstance(mContext).getUser();
            mDob = user.getDob();
            mGender = user.getGender();
            mToken = user.getToken();
            mCitizenId = user.getCitizenId();

            mHeight = user.getHeight();
            mWeight = user.getWeight();
            mWaistline = user.getWaistline();

        }

        // Runs before the listeners are attached, so hiding a box here unchecks it without firing
        // onCheckedChanged. setCheckBoxVisibility removes the matching numbers from the lists
        // itself.
        setCheckBoxVisibility(mGender, getAge(mDob));


        // Waistline gets a text listener but no focus listener, because it has no layout field for
        // errors and buttonCheck does not require it.
        if (mMode == 2 && !mEdit) {
            RadioGroup radioBox1Group = (RadioGroup) view.findViewById(R.id.radio_personal_box1_6);
            radioBox1Group.setVisibility(View.VISIBLE);
            mInputName.addTextChangedListener(this);
            mInputName.setOnFocusChangeListener(this);
            mInputHeight.addTextChangedListener(this);
            mInputHeight.setOnFocusChangeListener(this);
            mInputWeight.addTextChangedListener(this);
            mInputWeight.setOnFocusChangeListener(this);
            mInputWaistline.addTextChangedListener(this);
            mInputDob.addTextChangedListener(this);
            // The birth date comes from the picker, which opens both on a click and when the field
            // gains focus.
            mInputDob.setOnClickListener(this);
            mInputDob.setOnFocusChangeListener(this);
            radioBox1Group.setOnCheckedChangeListener(this);
        }


        // These shared registrations run in every mode, after all prefilling, so only user changes
        // from here on reach the callbacks.
        radioBox3_1Group.setOnCheckedChangeListener(this);
        radioBox3_2Group.setOnCheckedChangeListener(this);
        mIllnessCheckBox1.setOnCheckedChangeListener(this);
        mIllnessCheckBox2.setOnCheckedChangeListener(this);
        mIllnessCheckBox3.setOnCheckedChangeListener(this);
        mIllnessCheckBox4.setOnCheckedChangeListener(this);
        mIllnessCheckBox5.setOnCheckedChangeListener(this);
        mIllnessCheckBox5.setOnCheckedChangeListener(this);
        mIllnessCheckBox6.setOnCheckedChangeListener(this);
        mIllnessCheckBox7.setOnCheckedChangeListener(this);
        mIllnessCheckBox8.setOnCheckedChangeListener(this);
        mIllnessCheckBox8.setOnCheckedChangeListener(this);
        mInputIllnessCheckBox8.addTextChangedListener(this);
        mBehaviorCheckBox1.setOnCheckedChangeListener(this);
        mBehaviorCheckBox2.setOnCheckedChangeListener(this);
        mBehaviorCheckBox3.setOnCheckedChangeListener(this);
        mBehaviorCheckBox4.setOnCheckedChangeListener(this);
        mBehaviorCheckBox5.setOnCheckedChangeListener(this);
        mOtherCheckBox1.setOnCheckedChangeListener(this);
        mOtherCheckBox2.setOnCheckedChangeListener(this);
        mOtherCheckBox3.setOnCheckedChangeListener(this);
        mOtherCheckBox4.setOnCheckedChangeListener(this);
        mOtherCheckBox5.setOnCheckedChangeListener(this);
        mOtherCheckBox6.setOnCheckedChangeListener(this);
        mOtherCheckBox7.setOnCheckedChangeListener(this);
        mOtherCheckBox8.setOnCheckedChangeListener(this);
        mBtnNext.setOnClickListener(this);

        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Screen tracking happens only in mode 2 without edit, and only when the fragment's hidden
        // state changes to shown.
        if (!hidden && (mMode == 2 && !mEdit )) {
            AnalyticManager.trackScreenName(getActivity(), R.string.ga_screen_offline_register);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the edit and mode 2 branches of onCreateView call setHasOptionsMenu, so this close
        // item appears only there.
        inflater.inflate(R.menu.menu_close, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Closing finishes the whole activity without saving any answers.
        if (item.getItemId() == R.id.close) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.input_personal_box1_2:
                // Repeats the focus-gain steps of onFocusChange, so tapping a date field that
                // already has focus still opens the picker.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInputDob.getWindowToken(), 0);
                pickDate();
                break;
            case R.id.btn_next_personal:

                // Mode 2 without edit first saves a new User with id 0 built from the entered
                // values, before any answers are written.
                if (mMode == 2 && !mEdit) {
                    DatabaseManager.getInstance(mContext).saveUser(new User(0, mEmail, mName, mGender, mCitizenId, mDob, mWeight, mHeight, mWaistline, mToken));
                }

                // Questionnaire 1 holds five values in a fixed order: gender, age in whole years,
                // weight, height and waistline, each as text. For example, a weight of 65.0 is
                // stored as "65.0", and a missing birth date gives age "0".
                mQes1.clear();
                mQes1.add(new RealmString(mGender));
                mQes1.add(new RealmString(String.valueOf(getAge(mDob))));
                mQes1.add(new RealmString(String.valueOf(mWeight)));
                mQes1.add(new RealmString(String.valueOf(mHeight)));
                mQes1.add(new RealmString(String.valueOf(mWaistline)));


                // The checkbox answers are rebuilt from the working lists, while the radio answers
                // are single values.
                castToRealmList(mTempQes2, TYPE_ILLNESS);
                mQes4.clear();
                mQes4.add(new RealmString(mTempQes4));
                mQes5.clear();
                mQes5.add(new RealmString(mTempQes5));
                castToRealmList(mTempQes6, TYPE_BEHAVIOR);
                castToRealmList(mTempQes7, TYPE_OTHER);

                // Questionnaires 1, 2, 4, 5, 6 and 7 are saved, and only questionnaire 2 carries
                // the free-text illness choice.
                DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(1, mQes1));
                DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(2, mQes2, mOtherChoice));
                DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(4, mQes4));
                DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(5, mQes5));
                DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(6, mQes6));
                DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(7, mQes7));

                // The host is notified only after all saves have been issued.
                mListener.onQuestionnairePersonalComplete();
                break;

        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Validation runs when a field loses focus and shows the ValidationHelper message in its
        // layout. buttonCheck in mode 2 without edit also checks isErrorEnabled on each layout. So
        // an error shown here blocks next until the field passes on a later focus loss.
        switch (view.getId()) {
            case R.id.input_personal_box1_1:
                if (!hasFocus) {
                    updateErrorTextInputLayout(mNameInputLayout, ValidationHelper.getInstance(mContext).validText(mName));
                }
                break;
            case R.id.input_personal_box1_2:
                // Gaining focus opens the picker; losing focus validates mDob, which only the
                // picker sets in this mode.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInputDob.getWindowToken(), 0);
                    pickDate();
                } else {
                    updateErrorTextInputLayout(mDOBInputLayout, ValidationHelper.getInstance(mContext).validDate(mDob));
                }
                break;
            case R.id.input_personal_box1_3:
                if (!hasFocus) {
                    updateErrorTextInputLayout(mHeightInputLayout, ValidationHelper.getInstance(mContext).validNumeric(mHeight));
                }
                break;
            case R.id.input_personal_box1_4:
                if (!hasFocus) {
                    updateErrorTextInputLayout(mWeightInputLayout, ValidationHelper.getInstance(mContext).validNumeric(mWeight));
                }
                break;

        }
    }

    /**
     * A null message means no error. Clearing and disabling the error makes isErrorEnabled false,
     * which buttonCheck reads to allow next.
     */
    private void updateErrorTextInputLayout(TextInputLayout textInputLayout, String errorMessage) {
        if (errorMessage == null) {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        } else {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorMessage);
        }
    }


    @Override
    public void onPickerDateListener(Date date) {
        // Formats the date in the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
        // The formatted text is stored before setText, so afterTextChanged sees a match and leaves
        // the field alone.
        mOnPickerDateString = simpleDateFormat.format(date);

        mInputDob.setText(mOnPickerDateString);
        mDob = date;
        // A new birth date can change the age, and so which options are shown.
        setCheckBoxVisibility(mGender, getAge(mDob));
        buttonCheck();
    }

    /**
     * Implemented by the host activity; called once the answers have been saved.
     */
    public interface OnQuestionnairePersonalListener {
        void onQuestionnairePersonalComplete();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

        // The changed field is identified by comparing its Editable with each input's text
        if (mMode == 2 && !mEdit) {
            if (mInputName.getText() == s) {

                mName = mInputName.getText().toString();
            } else if (mInputHeight.getText() == s) {

                // Empty text, or text that does not parse yet such as ".", maps to 0.0, which
                // buttonCheck rejects.
                try {
                    mHeight = Double.parseDouble(mInputHeight.getText().toString());
                } catch (NumberFormatException e) {
                    mHeight = 0.0;
                }
            } else if (mInputWeight.getText() == s) {

                try {
                    mWeight = Double.parseDouble(mInputWeight.getText().toString());
                } catch (NumberFormatException e) {
                    mWeight = 0.0;
                }
            } else if (mInputIllnessCheckBox8.getText() == s) {
                mOtherChoice = mInputIllnessCheckBox8.getText().toString();
            } else if (mInputDob.getText() == s && !s.toString().equals(mOnPickerDateString)) {
                // The date field only accepts values chosen from the picker
                mInputDob.setText(mOnPickerDateString);
            } else if (mInputWaistline.getText() == s) {

                try {
                    mWaistline = Double.parseDouble(mInputWaistline.getText().toString());
                } catch (NumberFormatException e) {
                    mWaistline = 0.0;
                }
            }
        } else {
            // Outside mode 2 without edit, only the free-text illness field has a text listener,
            // so it is the only field checked here.
            if (mInputIllnessCheckBox8.getText() == s) {
                mOtherChoice = mInputIllnessCheckBox8.getText().toString();
            }

        }

        // Every text change re-checks the next button.
        buttonCheck();

    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids from all radio groups arrive here. A gender change also reapplies option visibility,
        // because some options depend on gender.
        switch (checkedId) {
            case R.id.radio_personal_box1_female:
                mGender = "F";
                setCheckBoxVisibility(mGender, getAge(mDob));
                break;
            case R.id.radio_personal_box1_male:
                mGender = "M";
                setCheckBoxVisibility(mGender, getAge(mDob));
                break;
            case R.id.radio_personal_box3_1_1:
                mTempQes4 = "1";
                break;
            case R.id.radio_personal_box3_1_2:
                mTempQes4 = "2";
                break;
            case R.id.radio_personal_box3_1_3:
                mTempQes4 = "3";
                break;
            case R.id.radio_personal_box3_2_1:
                mTempQes5 = "1";
                break;
            case R.id.radio_personal_box3_2_2:
                mTempQes5 = "2";
                break;
            case R.id.radio_personal_box3_2_3:
                mTempQes5 = "3";
                break;
        }
        buttonCheck();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // Checking a box adds its option number to the working list, and unchecking removes it.
        if (isCheck) {

            switch (compoundButton.getId()) {
                // Illness options 1 and 2 exclude all others. Checking either unchecks every other
                // illness box, whose callbacks remove their numbers, and clears the free text.
                // Options 3 to 8 uncheck only 1 and 2. For example, checking 4 while 1 is checked
                // removes "1" and then adds "4", leaving ["4"].
                case R.id.checkbox_personal_box2_1:
                    mIllnessCheckBox2.setChecked(false);
                    mIllnessCheckBox3.setChecked(false);
                    mIllnessCheckBox4.setChecked(false);
                    mIllnessCheckBox5.setChecked(false);
                    mIllnessCheckBox6.setChecked(false);
                    mIllnessCheckBox7.setChecked(false);
                    mIllnessCheckBox8.setChecked(false);
                    mOtherChoice = "";
                    mTempQes2.add("1");
                    break;
                case R.id.checkbox_personal_box2_2:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox3.setChecked(false);
                    mIllnessCheckBox4.setChecked(false);
                    mIllnessCheckBox5.setChecked(false);
                    mIllnessCheckBox6.setChecked(false);
                    mIllnessCheckBox7.setChecked(false);
                    mIllnessCheckBox8.setChecked(false);
                    mOtherChoice = "";
                    mTempQes2.add("2");
                    break;
                case R.id.checkbox_personal_box2_3:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox2.setChecked(false);
                    mTempQes2.add("3");
                    break;
                case R.id.checkbox_personal_box2_4:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox2.setChecked(false);
                    mTempQes2.add("4");
                    break;
                case R.id.checkbox_personal_box2_5:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox2.setChecked(false);
                    mTempQes2.add("5");
                    break;
                case R.id.checkbox_personal_box2_6:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox2.setChecked(false);

                    mTempQes2.add("6");
                    break;
                case R.id.checkbox_personal_box2_7:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox2.setChecked(false);
                    mTempQes2.add("7");
                    break;
                // Option 8 adds no number; its answer is the free text, shown in the input and
                // kept in mOtherChoice.
                case R.id.checkbox_personal_box2_8:
                    mIllnessCheckBox1.setChecked(false);
                    mIllnessCheckBox2.setChecked(false);
                    mInputIllnessCheckBox8.setVisibility(View.VISIBLE);
                    mOtherChoice = mInputIllnessCheckBox8.getText().toString();
                    break;
                case R.id.checkbox_personal_box3_3_1:
                    mTempQes6.add("1");
                    break;
                case R.id.checkbox_personal_box3_3_2:
                    mTempQes6.add("2");
                    break;
                case R.id.checkbox_personal_box3_3_3:
                    mTempQes6.add("3");
                    break;
                case R.id.checkbox_personal_box3_3_4:
                    mTempQes6.add("4");
                    break;
                case R.id.checkbox_personal_box3_3_5:
                    mTempQes6.add("5");
                    break;
                case R.id.checkbox_personal_box3_4_1:
                    mTempQes7.add("1");
                    break;
                case R.id.checkbox_personal_box3_4_2:
                    mTempQes7.add("2");
                    break;
                case R.id.checkbox_personal_box3_4_3:
                    mTempQes7.add("3");
                    break;
                case R.id.checkbox_personal_box3_4_4:
                    mTempQes7.add("4");
                    break;
                case R.id.checkbox_personal_box3_4_5:
                    mTempQes7.add("5");
                    break;
                case R.id.checkbox_personal_box3_4_6:
                    mTempQes7.add("6");
                    break;
                case R.id.checkbox_personal_box3_4_7:
                    mTempQes7.add("7");
                    break;
                case R.id.checkbox_personal_box3_4_8:
                    mTempQes7.add("8");
                    break;
                default:
                    break;
            }
        } else {
            switch (compoundButton.getId()) {
                case R.id.checkbox_personal_box2_1:
                    mTempQes2.remove("1");
                    break;
                case R.id.checkbox_personal_box2_2:
                    mTempQes2.remove("2");
                    break;
                case R.id.checkbox_personal_box2_3:
                    mTempQes2.remove("3");
                    break;
                case R.id.checkbox_personal_box2_4:
                    mTempQes2.remove("4");
                    break;
                case R.id.checkbox_personal_box2_5:
                    mTempQes2.remove("5");
                    break;
                case R.id.checkbox_personal_box2_6:
                    mTempQes2.remove("6");
                    break;
                case R.id.checkbox_personal_box2_7:
                    mTempQes2.remove("7");
                    break;
                case R.id.checkbox_personal_box2_8:
                    // INVISIBLE keeps the input's space in the layout. Its text is not cleared,
                    // but it no longer counts as the answer.
                    mInputIllnessCheckBox8.setVisibility(View.INVISIBLE);
                    mOtherChoice = "";
                    break;
                case R.id.checkbox_personal_box3_3_1:
                    mTempQes6.remove("1");
                    break;
                case R.id.checkbox_personal_box3_3_2:
                    mTempQes6.remove("2");
                    break;
                case R.id.checkbox_personal_box3_3_3:
                    mTempQes6.remove("3");
                    break;
                case R.id.checkbox_personal_box3_3_4:
                    mTempQes6.remove("4");
                    break;
                case R.id.checkbox_personal_box3_3_5:
                    mTempQes6.remove("5");
                    break;
                case R.id.checkbox_personal_box3_4_1:
                    mTempQes7.remove("1");
                    break;
                case R.id.checkbox_personal_box3_4_2:
                    mTempQes7.remove("2");
                    break;
                case R.id.checkbox_personal_box3_4_3:
                    mTempQes7.remove("3");
                    break;
                case R.id.checkbox_personal_box3_4_4:
                    mTempQes7.remove("4");
                    break;
                case R.id.checkbox_personal_box3_4_5:
                    mTempQes7.remove("5");
                    break;
                case R.id.checkbox_personal_box3_4_6:
                    mTempQes7.remove("6");
                    break;
                case R.id.checkbox_personal_box3_4_7:
                    mTempQes7.remove("7");
                    break;
                case R.id.checkbox_personal_box3_4_8:
                    mTempQes7.remove("8");
                    break;
            }
        }
        buttonCheck();
    }


    /**
     * Every branch needs a gender, a birth date, at least one illness answer (a number or the free
     * text) and both radio answers. Outside mode 2 the token must also be non-empty. Mode 2
     * without edit also needs a name, height and weight above zero, and no error on any of the
     * four layouts.
     */
    public void buttonCheck() {

        if (mEdit) {
            if (mMode == 2) {
                mBtnNext.setEnabled(!mGender.equals("") && mDob != null &&
                        (mTempQes2.size() > 0 || (mOtherChoice != null && !mOtherChoice.equals(""))) && !mTempQes4.equals("") && !mTempQes5.equals(""));
            } else {
                mBtnNext.setEnabled(!mGender.equals("") && mDob != null && !mToken.equals("") &&
                        (mTempQes2.size() > 0 || (mOtherChoice != null && !mOtherChoice.equals(""))) && !mTempQes4.equals("") && !mTempQes5.equals(""));
            }
        } else {
            if (mMode == 2) {
                mBtnNext.setEnabled(!mName.equals("") && mDob != null && mHeight > 0 && mWeight > 0 &&
                        !mGender.equals("") && (mTempQes2.size() > 0 || (mOtherChoice != null && !mOtherChoice.equals(""))) && !mTempQes4.equals("") &&
                        !mTempQes5.equals("") && !mNameInputLayout.isErrorEnabled() && !mDOBInputLayout.isErrorEnabled() &&
                        !mHeightInputLayout.isErrorEnabled() && !mWeightInputLayout.isErrorEnabled());
            } else {
                mBtnNext.setEnabled(!mGender.equals("") && mDob != null && !mToken.equals("") &&
                        (mTempQes2.size() > 0 || (mOtherChoice != null && !mOtherChoice.equals(""))) && !mTempQes4.equals("") &&
                        !mTempQes5.equals(""));
            }
        }


    }

    /**
     * Clears the target list first, so a call leaves one entry per item in tempList, in tempList
     * order. Any type other than illness or behavior fills mQes7.
     */
    public void castToRealmList(List<String> tempList, String type) {

        switch (type) {
            case TYPE_ILLNESS:
                mQes2.clear();
                break;
            case TYPE_BEHAVIOR:
                mQes6.clear();
                break;
            default:
                mQes7.clear();
                break;
        }

        if (tempList.size() > 0) {
            for (int i = 0; i < tempList.size(); i++) {
                switch (type) {
                    case TYPE_ILLNESS:
                        mQes2.add(new RealmString(tempList.get(i)));
                        break;
                    case TYPE_BEHAVIOR:
                        mQes6.add(new RealmString(tempList.get(i)));
                        break;
                    default:
                        mQes7.add(new RealmString(tempList.get(i)));
                        break;
                }
            }
        }
    }

    /**
     * Checks the box for each stored number and records the trimmed number in the matching working
     * list; for example, " 3" checks box 3 and is stored as "3". Values without a box are still
     * recorded, and buttonCheck runs after each item.
     */
    public void checkBoxTextCheck(RealmList<RealmString> data, String type) {
        for (RealmString realmString : data) {
            switch (type) {
                case TYPE_ILLNESS:
                    switch (realmString.getStr().trim()) {
                        case "1":
                            mIllnessCheckBox1.setChecked(true);
                            break;
                        case "2":
                            mIllnessCheckBox2.setChecked(true);
                            break;
                        case "3":
                            mIllnessCheckBox3.setChecked(true);
                            break;
                        case "4":
                            mIllnessCheckBox4.setChecked(true);
                            break;
                        case "5":
                            mIllnessCheckBox5.setChecked(true);
                            break;
                        case "6":
                            mIllnessCheckBox6.setChecked(true);
                            break;
                        case "7":
                            mIllnessCheckBox7.setChecked(true);
                            break;
                    }
                    mTempQes2.add(realmString.getStr().trim());
                    break;
                case TYPE_BEHAVIOR:
                    switch (realmString.getStr().trim()) {
                        case "1":
                            mBehaviorCheckBox1.setChecked(true);
                            break;
                        case "2":
                            mBehaviorCheckBox2.setChecked(true);
                            break;
                        case "3":
                            mBehaviorCheckBox3.setChecked(true);
                            break;
                        case "4":
                            mBehaviorCheckBox4.setChecked(true);
                            break;
                        case "5":
                            mBehaviorCheckBox5.setChecked(true);
                            break;
                    }
                    mTempQes6.add(realmString.getStr().trim());
                    break;
                default:
                    switch (realmString.getStr().trim()) {
                        case "1":
                            mOtherCheckBox1.setChecked(true);
                            break;
                        case "2":
                            mOtherCheckBox2.setChecked(true);
                            break;
                        case "3":
                            mOtherCheckBox3.setChecked(true);
                            break;
                        case "4":
                            mOtherCheckBox4.setChecked(true);
                            break;
                        case "5":
                            mOtherCheckBox5.setChecked(true);
                            break;
                        case "6":
                            mOtherCheckBox6.setChecked(true);
                            break;
                        case "7":
                            mOtherCheckBox7.setChecked(true);
                            break;
                        case "8":
                            mOtherCheckBox8.setChecked(true);
                            break;

                    }
                    mTempQes7.add(realmString.getStr().trim());
                    break;

            }
            buttonCheck();
        }
    }

    /**
     * Opens the picker at the current birth date if there is one, otherwise uses the dialog's
     * no-argument constructor. This fragment is set as target and implements OnPickDateListener to
     * receive the date.
     */
    private void pickDate() {

        DatePickerDialogFragment dialogFragment;
        if (mDob != null) {
            dialogFragment = DatePickerDialogFragment.newInstance(mDob);
        } else {
            dialogFragment = new DatePickerDialogFragment();
        }
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "dialog");

    }

    /**
     * Counts whole years from birthDay to today, minus one if this year's birthday has not come
     * yet. Example: born on day 20 of the current month, and today is day 10, so the months match,
     * 10 < 20, and the year difference drops by one. Null gives 0, and a future date gives a
     * negative count and throws IllegalArgumentException.
     */
    public int getAge(Date birthDay) {

        if (birthDay == null)
            return 0;

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DATE);

        dob.setTime(birthDay);
        int year = todayYear - dob.get(Calendar.YEAR);

        if (todayMonth < dob.get(Calendar.MONTH)) {
            --year;
        } else if (todayMonth == dob.get(Calendar.MONTH)) {
            if (todayDay < dob.get(Calendar.DATE)) {
                --year;
            }
        }

        if (year < 0) {
            throw new IllegalArgumentException("Age < 0");
        }
        return year;
    }


    /**
     * Numbers are removed directly as well as by unchecking, because during onCreateView the
     * checkbox listeners are not attached yet. For "F", behavior 3 and other options 3 and 4 are
     * cleared and hidden, while other options 7 and 8 are shown. Any other gender clears and hides
     * 7 and 8 and shows behavior 3.
     */
    public void setCheckBoxVisibility(String gender, int age) {
        if (gender.equals("F")) {
            mTempQes6.remove("3");
            mTempQes7.remove("3");
            mTempQes7.remove("4");
            mBehaviorCheckBox3.setChecked(false);
            mOtherCheckBox3.setChecked(false);
            mOtherCheckBox4.setChecked(false);
            mBehaviorCheckBox3.setVisibility(View.GONE);
            mOtherCheckBox3.setVisibility(View.GONE);
            mOtherCheckBox4.setVisibility(View.GONE);

            mOtherCheckBox7.setVisibility(View.VISIBLE);
            mOtherCheckBox8.setVisibility(View.VISIBLE);
        } else {
            mTempQes7.remove("7");
            mTempQes7.remove("8");
            mOtherCheckBox7.setChecked(false);
            mOtherCheckBox8.setChecked(false);
            mOtherCheckBox7.setVisibility(View.GONE);
            mOtherCheckBox8.setVisibility(View.GONE);


            mBehaviorCheckBox3.setVisibility(View.VISIBLE);

            // Other options 3 and 4 appear only from age 50. For example, age 49 clears and hides
            // them, and age 50 shows them.
            if (age >= 50) {
                mOtherCheckBox3.setVisibility(View.VISIBLE);
                mOtherCheckBox4.setVisibility(View.VISIBLE);
            } else {
                mTempQes7.remove("3");
                mTempQes7.remove("4");
                mOtherCheckBox3.setChecked(false);
                mOtherCheckBox4.setChecked(false);
                mOtherCheckBox3.setVisibility(View.GONE);
                mOtherCheckBox4.setVisibility(View.GONE);
            }
        }
    }

}
