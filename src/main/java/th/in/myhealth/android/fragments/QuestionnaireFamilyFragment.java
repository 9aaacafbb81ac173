/*
 * Collects the family-history answers of a questionnaire as thirteen checkboxes plus two free-text
 * fields, then saves them and asks the server for recommended checkups. Ticking a box adds its
 * code "1" to "11" to mTempQes3, while boxes 12 and 13 carry their answer as text in
 * mCancerOtherChoice and mOtherChoice instead. Every checkbox and text change ends in buttonCheck,
 * which enables Next only when some answer exists. Pressing Next copies the codes into mQes3,
 * saves a Questionnaire, gathers all stored questionnaires and health checks, and sends them
 * through APIManager. A successful reply is stored and reported to the host activity through
 * OnQuestionnaireFamilyListener. In edit mode the saved answers are first loaded back into the
 * widgets, and a close menu is shown.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.managers.api.APIManager;
import th.in.myhealth.android.managers.api.interfaces.ResponseCallback;
import th.in.myhealth.android.managers.api.responsemodels.RecommendCheckupResponse;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.User;

/**
 * One instance listens to all thirteen checkboxes, both text fields and the Next button, so each
 * callback tells its source apart by view id or by text.
 */
public class QuestionnaireFamilyFragment extends Fragment implements CheckBox.OnCheckedChangeListener, View.OnClickListener, TextWatcher {
        private static final String LOG_TAG = QuestionnaireFamilyFragment.class.getSimpleName();

        private Context mContext;
        private CheckBox mCheckBox1;
        private CheckBox mCheckBox2;
        private CheckBox mCheckBox3;
        private CheckBox mCheckBox4;
        private CheckBox mCheckBox5;
        private CheckBox mCheckBox6;
        private CheckBox mCheckBox7;
        private CheckBox mCheckBox8;
        private CheckBox mCheckBox9;
        private CheckBox mCheckBox10;
        private CheckBox mCheckBox11;
        private CheckBox mCheckBox12;
        private CheckBox mCheckBox13;
        private EditText mInputCheckBox12;
        private EditText mInputCheckBox13;
        /**
         * Empty means no "other" answer; either field may also become null after loading from the
         * database, which is why every check tests for both.
         */
        private String mCancerOtherChoice = "";
        private String mOtherChoice = "";
        /**
         * Selected codes as strings, in the order they were ticked, holding only boxes 1 to 11.
         */
        private List<String> mTempQes3 = new ArrayList<>();
        /**
         * Rebuilt from mTempQes3 by castToRealmList just before saving, because Questionnaire
         * takes a RealmList of RealmString.
         */
        private RealmList<RealmString> mQes3 = new RealmList<>();
        private Button mBtnNext;
        /**
         * Read from PreferencesManager in onCreate; when it equals 2 outside edit mode, the close
         * menu is shown and clears user data.
         */
        private int mMode;
        private Boolean mEdit;

        private OnQuestionnaireFamilyListener mListener;

        public interface OnQuestionnaireFamilyListener {
                void onQuestionnaireFamilyComplete();
        }

        /**
         * onCreate reads "EDIT" from the arguments, so the fragment must be built here; an
         * instance made any other way has null arguments.
         */
        public static QuestionnaireFamilyFragment newInstance(Boolean edit) {
                QuestionnaireFamilyFragment questionnaireFamilyFragment = new QuestionnaireFamilyFragment();
                Bundle args = new Bundle();
                args.putBoolean("EDIT", edit);
                questionnaireFamilyFragment.setArguments(args);
                return questionnaireFamilyFragment;
        }

        @Override
        public void onAttach(Context context) {
                super.onAttach(context);

                mContext = context;

                // This makes sure that the container activity has implemented
                // the callback interface. If not, it throws an exception.
                try {
                        // The host activity, not the passed context, must implement the listener,
                        // because the success callback of the server request calls it.
                        mListener = (OnQuestionnaireFamilyListener) getActivity();
                } catch (ClassCastException e) {
                        throw new IllegalStateException("must implement " + OnQuestionnaireFamilyListener.class.getSimpleName() + ".");
                }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                mMode = new PreferencesManager(getActivity()).getUsingMode();
                // The arguments were stored through the Boolean parameter of newInstance; a null
                // value there would fail when it is unboxed into the bundle.
                mEdit = getArguments().getBoolean("EDIT");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
                View rootView = inflater.inflate(R.layout.fragment_questionnaire_family, container, false);

                mCheckBox1 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_1);
                mCheckBox2 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_2);
                mCheckBox3 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_3);
                mCheckBox4 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_4);
                mCheckBox5 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_5);
                mCheckBox6 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_6);
                mCheckBox7 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_7);
                mCheckBox8 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_8);
                mCheckBox9 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_9);
                mCheckBox10 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_10);
                mCheckBox11 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_11);
                mCheckBox12 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_12);
                mCheckBox13 = (CheckBox) rootView.findViewById(R.id.checkbox_family_box_13);
                mInputCheckBox12 = (EditText) rootView.findViewById(R.id.input_checkbox_family_box_12);
                mInputCheckBox13 = (EditText) rootView.findViewById(R.id.input_checkbox_family_box_13);

                mBtnNext = (Button) rootView.findViewById(R.id.btn_next_family);
                // Stays disabled until buttonCheck finds at least one answer.
                mBtnNext.setEnabled(false);

                if (mEdit) {
                        setHasOptionsMenu(true);
                        // Edit mode restores the answers already saved before any listener is
                        // attached.
                        RealmResults<Questionnaire> questionnaireList = DatabaseManager.getInstance(mContext).getQuestionnaire();
                        // The family answers are read as the entry at index 2; this throws if
                        // fewer than three questionnaires are stored.
                        Questionnaire familyData = questionnaireList.get(2);

                        // The listeners are attached only further down, so setChecked here does
                        // not reach onCheckedChanged; checkBoxTextCheck therefore fills mTempQes3
                        // itself, and each code is added just once.
                        checkBoxTextCheck(familyData.getAns());
                        mCancerOtherChoice = familyData.getOther1();
                        mOtherChoice = familyData.getOther2();

                        // setText runs before the text watcher is added, so afterTextChanged does
                        // not fire; the choice fields already hold the loaded values.
                        if (mCancerOtherChoice != null && !mCancerOtherChoice.equals("")) {
                                mCheckBox12.setChecked(true);
                                mInputCheckBox12.setVisibility(View.VISIBLE);
                                mInputCheckBox12.setText(mCancerOtherChoice);
                        }

                        if (mOtherChoice != null && !mOtherChoice.equals("")) {
                                mCheckBox13.setChecked(true);
                                mInputCheckBox13.setVisibility(View.VISIBLE);
                                mInputCheckBox13.setText(mOtherChoice);
                        }

                        // Needed because the restored "other" text is set after checkBoxTextCheck
                        // last called buttonCheck.
                        buttonCheck();

                } else if (mMode == 2) {
                        setHasOptionsMenu(true);
                }

                // Registered last, so the restore steps above do not run the exclusivity rules of
                // onCheckedChanged.
                mCheckBox1.setOnCheckedChangeListener(this);
                mCheckBox2.setOnCheckedChangeListener(this);
                mCheckBox3.setOnCheckedChangeListener(this);
                mCheckBox4.setOnCheckedChangeListener(this);
                mCheckBox5.setOnCheckedChangeListener(this);
                mCheckBox6.setOnCheckedChangeListener(this);
                mCheckBox7.setOnCheckedChangeListener(this);
                mCheckBox8.setOnCheckedChangeListener(this);
                mCheckBox9.setOnCheckedChangeListener(this);
                mCheckBox10.setOnCheckedChangeListener(this);
                mCheckBox11.setOnCheckedChangeListener(this);
                mCheckBox12.setOnCheckedChangeListener(this);
                mCheckBox13.setOnCheckedChangeListener(this);
                mInputCheckBox12.addTextChangedListener(this);
                mInputCheckBox13.addTextChangedListener(this);
                mBtnNext.setOnClickListener(this);

                return rootView;
        }

        /**
         * Next is enabled when any code is selected or either "other" text is non-empty. For
         * example, with only box 12 ticked and an empty field, all three tests pass and Next stays
         * off; typing "a" sets mCancerOtherChoice to "a" through afterTextChanged, and Next turns
         * on.
         */
        public void buttonCheck() {
                if (mTempQes3.size() == 0 && (mOtherChoice == null || mOtherChoice.equals("")) && (mCancerOtherChoice == null || mCancerOtherChoice.equals(""))) {
                        mBtnNext.setEnabled(false);
                } else {
                        mBtnNext.setEnabled(true);
                }
        }

        /**
         * Maps each stored code to its checkbox after trimming. An unknown code such as "12" ticks
         * nothing but is still added to mTempQes3, where buttonCheck counts it.
         */
        public void checkBoxTextCheck(RealmList<RealmString> tempChecked) {
                for (RealmString str : tempChecked) {
                        String checkedData = str.getStr().trim();
                        switch (checkedData) {
                                case "1":
                                        mCheckBox1.setChecked(true);
                                        break;
                                case "2":
                                        mCheckBox2.setChecked(true);
                                        break;
                                case "3":
                                        mCheckBox3.setChecked(true);
                                        break;
                                case "4":
                                        mCheckBox4.setChecked(true);
                                        break;
                                case "5":
                                        mCheckBox5.setChecked(true);
                                        break;
                                case "6":
                                        mCheckBox6.setChecked(true);
                                        break;
                                case "7":
                                        mCheckBox7.setChecked(true);
                                        break;
                                case "8":
                                        mCheckBox8.setChecked(true);
                                        break;
                                case "9":
                                        mCheckBox9.setChecked(true);
                                        break;
                                case "10":
                                        mCheckBox10.setChecked(true);
                                        break;
                                case "11":
                                        mCheckBox11.setChecked(true);
                                        break;
                                default:
                                        break;
                        }

                        mTempQes3.add(str.getStr().trim());
                        buttonCheck();
                }
        }

        /**
         * Clears mQes3 first, so pressing Next again after a failed request does not append a
         * second copy of the codes.
         */
        public void castToRealmList(List<String> list) {
                mQes3.clear();
                for(int i = 0; i < list.size(); i++) {
                        mQes3.add(new RealmString(list.get(i)));
                }
        }

        /**
         * Keeps mTempQes3 and the two "other" strings in step with the checkboxes, then recomputes
         * the Next button.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                        switch (compoundButton.getId()) {
                                // Boxes 1 and 2 exclude every other box. Each setChecked(false) on
                                // a box that is ticked fires this method again through the else
                                // branch, which removes that box's code or clears its text, before
                                // control returns here.
                                case R.id.checkbox_family_box_1:
                                        mCheckBox2.setChecked(false);
                                        mCheckBox3.setChecked(false);
                                        mCheckBox4.setChecked(false);
                                        mCheckBox5.setChecked(false);
                                        mCheckBox6.setChecked(false);
                                        mCheckBox7.setChecked(false);
                                        mCheckBox8.setChecked(false);
                                        mCheckBox9.setChecked(false);
                                        mCheckBox10.setChecked(false);
                                        mCheckBox11.setChecked(false);
                                        mCheckBox12.setChecked(false);
                                        mCheckBox13.setChecked(false);
                                        // Also set here because the nested callbacks only clear
                                        // these when box 12 or 13 was actually ticked; an
                                        // unchanged box does not call the listener.
                                        mCancerOtherChoice = "";
                                        mOtherChoice = "";
                                        // Added after the unchecking, so the nested removals
                                        // cannot touch it.
                                        mTempQes3.add("1");
                                        break;
                                case R.id.checkbox_family_box_2:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox3.setChecked(false);
                                        mCheckBox4.setChecked(false);
                                        mCheckBox5.setChecked(false);
                                        mCheckBox6.setChecked(false);
                                        mCheckBox7.setChecked(false);
                                        mCheckBox8.setChecked(false);
                                        mCheckBox9.setChecked(false);
                                        mCheckBox10.setChecked(false);
                                        mCheckBox11.setChecked(false);
                                        mCheckBox12.setChecked(false);
                                        mCheckBox13.setChecked(false);
                                        mCancerOtherChoice = "";
                                        mOtherChoice = "";
                                        mTempQes3.add("2");
                                        break;
                                // Boxes 3 to 11 clear only boxes 1 and 2, so any number of them
                                // can be ticked together.
                                case R.id.checkbox_family_box_3:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("3");
                                        break;
                                case R.id.checkbox_family_box_4:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("4");
                                        break;
                                case R.id.checkbox_family_box_5:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("5");
                                        break;
                                case R.id.checkbox_family_box_6:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("6");
                                        break;
                                case R.id.checkbox_family_box_7:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("7");
                                        break;
                                case R.id.checkbox_family_box_8:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("8");
                                        break;
                                case R.id.checkbox_family_box_9:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("9");
                                        break;
                                case R.id.checkbox_family_box_10:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("10");
                                        break;
                                case R.id.checkbox_family_box_11:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mTempQes3.add("11");
                                        break;
                                // Box 12 adds no code. Its answer is whatever text the field
                                // already holds, which may be empty, so Next may stay off until
                                // something is typed.
                                case R.id.checkbox_family_box_12:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mInputCheckBox12.setVisibility(View.VISIBLE);
                                        // If the field kept text from an earlier tick, that text
                                        // is taken up again here.
                                        mCancerOtherChoice = mInputCheckBox12.getText().toString();
                                        break;
                                case R.id.checkbox_family_box_13:
                                        mCheckBox1.setChecked(false);
                                        mCheckBox2.setChecked(false);
                                        mInputCheckBox13.setVisibility(View.VISIBLE);
                                        mOtherChoice = mInputCheckBox13.getText().toString();
                                        break;
                                default:
                                        break;
                        }
                } else {
                        switch (compoundButton.getId()) {
                                case R.id.checkbox_family_box_1:
                                        mTempQes3.remove("1");
                                        break;
                                case R.id.checkbox_family_box_2:
                                        mTempQes3.remove("2");
                                        break;
                                case R.id.checkbox_family_box_3:
                                        mTempQes3.remove("3");
                                        break;
                                case R.id.checkbox_family_box_4:
                                        mTempQes3.remove("4");
                                        break;
                                case R.id.checkbox_family_box_5:
                                        mTempQes3.remove("5");
                                        break;
                                case R.id.checkbox_family_box_6:
                                        mTempQes3.remove("6");
                                        break;
                                case R.id.checkbox_family_box_7:
                                        mTempQes3.remove("7");
                                        break;
                                case R.id.checkbox_family_box_8:
                                        mTempQes3.remove("8");
                                        break;
                                case R.id.checkbox_family_box_9:
                                        mTempQes3.remove("9");
                                        break;
                                case R.id.checkbox_family_box_10:
                                        mTempQes3.remove("10");
                                        break;
                                case R.id.checkbox_family_box_11:
                                        mTempQes3.remove("11");
                                        break;
                                case R.id.checkbox_family_box_12:
                                        // Hiding the field keeps its text; only the stored choice
                                        // is reset to empty.
                                        mInputCheckBox12.setVisibility(View.INVISIBLE);
                                        mCancerOtherChoice = "";
                                        break;
                                case R.id.checkbox_family_box_13:
                                        mInputCheckBox13.setVisibility(View.INVISIBLE);
                                        mOtherChoice = "";
                                        break;
                                default:
                                        break;
                        }
                }

                // Runs once for the outer change, after all nested callbacks, so the final button
                // state reflects the settled selection.
                buttonCheck();
        }

        @Override
        public void onClick(View view) {
                if(view.getId() == R.id.btn_next_family) {
                        castToRealmList(mTempQes3);
                        // The answers are stored before the request is sent, so they stay saved
                        // even if the request fails.
                        DatabaseManager.getInstance(mContext).saveQuestionnaire(new Questionnaire(3, mQes3, mCancerOtherChoice, mOtherChoice));
                        RealmResults<Questionnaire> qesList = DatabaseManager.getInstance(mContext).getQuestionnaire();
                        RealmList<Questionnaire> questionnaire = new RealmList<>();
                        // Copies the query results into a RealmList, the type that
                        // requestRecommendCheckup and APIManager take.
                        for(int i = 0; i < qesList.size(); i++) {
                                questionnaire.add(i, qesList.get(i));
                        }

                        List<Checkup> healthChecks = DatabaseManager.getInstance(mContext).getAllHealthChecks();
                        requestRecommendCheckup(questionnaire, healthChecks);
                }
        }

        /**
         * Sends the user, all questionnaires and all health checks to the server; the result
         * arrives later through the callback.
         */
        private void requestRecommendCheckup(RealmList<Questionnaire> questionnaire, List<Checkup> healthChecks) {
                User userData = DatabaseManager.getInstance(mContext).getUser();
                APIManager api = new APIManager(true);

                ResponseCallback<RecommendCheckupResponse> responseCallback = new ResponseCallback<RecommendCheckupResponse>() {
                        @Override
                        public void success(RecommendCheckupResponse response) {
                                // The groups are stored before the listener is told, so whatever
                                // the host shows next can already read them from DatabaseManager.
                                DatabaseManager.getInstance(mContext).saveRecommendCheckupGroup(response.getRecommendCheckupGroups());
                                mListener.onQuestionnaireFamilyComplete();
                        }

                        @Override
                        public void failure(String errorMessage) {
                                // On failure the fragment stays as it is with Next still enabled,
                                // so the user can press it again.
                                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                        }
                };

                api.recommendCheckup(userData, questionnaire, healthChecks, responseCallback);
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Works out which field changed by comparing the hash code of the passed Editable with the
         * current text of each field, then copies that field's text into its choice string.
         */
        @Override
        public void afterTextChanged(Editable editable) {
                if (mInputCheckBox12.getText().hashCode() == editable.hashCode()) {
                        mCancerOtherChoice = mInputCheckBox12.getText().toString();
                } else if (mInputCheckBox13.getText().hashCode() == editable.hashCode()) {
                        mOtherChoice = mInputCheckBox13.getText().toString();
                }

                // Typing into or clearing an "other" field can turn Next on or off without any
                // checkbox changing.
                buttonCheck();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                inflater.inflate(R.menu.menu_close, menu);
                super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.close) {
                        // In edit mode, closing ends the activity without saving the current
                        // answers.
                        if (mEdit) {
                                getActivity().finish();
                        } else if (mMode == 2) {
                                // Mode 2 clears the user data but leaves the activity open; the
                                // event is consumed in both cases.
                                DatabaseManager.getInstance(mContext).clearUserData();
                        }
                        return true;
                }

                return super.onOptionsItemSelected(item);
        }
}
