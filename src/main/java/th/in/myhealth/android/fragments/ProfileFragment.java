/*
 * Displays the stored user's name, date of birth, height, weight and waistline, plus illness
 * answers from the questionnaire. Three buttons open the profile editor, the questionnaire in edit
 * mode, or recommended checkups. onCreate fills code-to-label maps from string resources using the
 * context saved in onAttach. onCreateView loads the user and questionnaire list from
 * DatabaseManager and fills the views. onResume fills them again from those same objects without
 * fetching them again. castToString turns a questionnaire's answer codes and free-text extras into
 * one comma-separated line.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.EditProfileActivity;
import th.in.myhealth.android.activities.QuestionnaireActivity;
import th.in.myhealth.android.activities.RecommendCheckupActivity;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Questionnaire;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.User;

public class ProfileFragment extends Fragment implements View.OnClickListener{

    /**
     * Passed to castToString to pick which code-to-label map resolves the answer codes.
     */
    private static final String TYPE_PERSONAL = "personal";
    private static final String TYPE_FAMILY = "family";

    private Context mContext;

    private TextView mName, mDOB, mHeight, mWeight, mWaistline, mPersonalIllness, mFamilyIllness;
    private User mUser;
    private List<Questionnaire> mQuestionnaires;
    /**
     * Maps personal-illness answer codes "1" to "7" to localized labels; filled in onCreate.
     */
    private Map<String, String> mPersonalIllnessMaps = new HashMap<>();
    /**
     * Maps family-illness answer codes "1" to "11" to localized labels; filled in onCreate.
     */
    private Map<String, String> mFamilyIllnessMaps = new HashMap<>();

    public ProfileFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on mContext, which onAttach sets before onCreate runs.
        mPersonalIllnessMaps.put("1", mContext.getString(R.string.personalIllness1));
        mPersonalIllnessMaps.put("2", mContext.getString(R.string.personalIllness2));
        mPersonalIllnessMaps.put("3", mContext.getString(R.string.personalIllness3));
        mPersonalIllnessMaps.put("4", mContext.getString(R.string.personalIllness4));
        mPersonalIllnessMaps.put("5", mContext.getString(R.string.personalIllness5));
        mPersonalIllnessMaps.put("6", mContext.getString(R.string.personalIllness6));
        mPersonalIllnessMaps.put("7", mContext.getString(R.string.personalIllness7));

        mFamilyIllnessMaps.put("1", mContext.getString(R.string.familyIllness1));
        mFamilyIllnessMaps.put("2", mContext.getString(R.string.familyIllness2));
        mFamilyIllnessMaps.put("3", mContext.getString(R.string.familyIllness3));
        mFamilyIllnessMaps.put("4", mContext.getString(R.string.familyIllness4));
        mFamilyIllnessMaps.put("5", mContext.getString(R.string.familyIllness5));
        mFamilyIllnessMaps.put("6", mContext.getString(R.string.familyIllness6));
        mFamilyIllnessMaps.put("7", mContext.getString(R.string.familyIllness7));
        mFamilyIllnessMaps.put("8", mContext.getString(R.string.familyIllness8));
        mFamilyIllnessMaps.put("9", mContext.getString(R.string.familyIllness9));
        mFamilyIllnessMaps.put("10", mContext.getString(R.string.familyIllness10));
        mFamilyIllnessMaps.put("11", mContext.getString(R.string.familyIllness11));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mName = (TextView) view.findViewById(R.id.text_profile_name);
        mDOB = (TextView) view.findViewById(R.id.text_profile_dob);
        mHeight = (TextView) view.findViewById(R.id.text_profile_height);
        mWeight = (TextView) view.findViewById(R.id.text_profile_weight);
        mWaistline = (TextView) view.findViewById(R.id.text_profile_waistline);
        mPersonalIllness = (TextView) view.findViewById(R.id.text_profile_personal_illness);
        mFamilyIllness = (TextView) view.findViewById(R.id.text_profile_family_illness);

        View mCheckup = view.findViewById(R.id.profile_recommend_check_up_button);
        ImageView editProfileButton = (ImageView) view.findViewById(R.id.btn_profile_edit);
        ImageView mQuestionnaireEdit = (ImageView) view.findViewById(R.id.btn_questionnaire_edit);

        // Loaded once per view creation; later updateView calls reuse these objects.
        mUser = DatabaseManager.getInstance(mContext).getUser();
        mQuestionnaires = DatabaseManager.getInstance(mContext).getQuestionnaire();
        updateView();

        editProfileButton.setOnClickListener(this);
        mQuestionnaireEdit.setOnClickListener(this);
        mCheckup.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        // Nothing to show without a stored user (logged out).
        if (mUser == null) {
            return;
        }
        mName.setText(mUser.getName());

        // With no date of birth stored, the DOB view keeps its layout text.
        if (mUser.getDob() != null) {
            String languageCode = Locale.getDefault().getLanguage();
            // For Thai, the date is formatted by FormatDateHelper.formatBuddhistDate. Every other
            // language uses the Constants.DATE_FORMATTER_DISPLAY pattern in the default locale.
            if (languageCode != null && languageCode.equals("th")) {
                mDOB.setText(String.format(mContext.getString(R.string.profile_dob),
                        FormatDateHelper.formatBuddhistDate(mUser.getDob())));
            }
            else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY,
                        Locale.getDefault());
                mDOB.setText(String.format(mContext.getString(R.string.profile_dob), simpleDateFormat.format(mUser.getDob())));
            }
        }

        // Each measurement is converted with String.valueOf and inserted into its resource format
        // string.
        mHeight.setText(String.format(mContext.getString(R.string.profile_height),
                String.valueOf(mUser.getHeight())));
        mWeight.setText(String.format(mContext.getString(R.string.profile_weight),
                String.valueOf(mUser.getWeight())));
        mWaistline.setText(String.format(mContext.getString(R.string.profile_waistline),
                String.valueOf(mUser.getWaistline())));

        // A non-empty list is read at indexes 1 and 2 as the personal and family questionnaires,
        // so it must hold at least three entries. Index 0 is not shown here.
        if (mQuestionnaires.size() != 0) {
            Questionnaire personalQuestionnaire = mQuestionnaires.get(1);
            Questionnaire familyQuestionnaire = mQuestionnaires.get(2);

            // The personal line passes null for the second extra, so it can carry one free-text
            // entry, while the family line can carry two.
            mPersonalIllness.setText(castToString(personalQuestionnaire.getAns(),
                    personalQuestionnaire.getOther1(), null, TYPE_PERSONAL));
            mFamilyIllness.setText(castToString(familyQuestionnaire.getAns(),
                    familyQuestionnaire.getOther1(), familyQuestionnaire.getOther2(), TYPE_FAMILY));
        }
    }

    /**
     * Builds the result in two stages. Mapped labels come first, then each non-null, non-empty
     * extra, all joined with ", ". For example, codes "1" and "3" with other1 "x" give "label1,
     * label3, x". An empty code list with other1 "" and other2 "y" gives "y". No codes and no
     * extras give "".
     */
    private String castToString(List<RealmString> realmStringList, String other1,
                                String other2, String type) {
        StringBuilder stringBuilder = null;
        for (RealmString string : realmStringList) {
            String illness = null;
            switch (type) {
                case TYPE_PERSONAL:
                    illness = mPersonalIllnessMaps.get(string.getStr());
                    break;
                case TYPE_FAMILY:
                    illness = mFamilyIllnessMaps.get(string.getStr());
                    break;
            }
            // The first label starts the builder and each later label is prefixed with ", ", so
            // there is never a leading separator.
            if (stringBuilder != null) {
                stringBuilder.append(", ");
                stringBuilder.append(illness);
            } else {
                stringBuilder = new StringBuilder(illness);
            }
        }

        // A non-null builder means at least one code was present, so each extra needs a separator
        // before it.
        if (stringBuilder != null) {
            if (other1 != null && !other1.equals("")) {
                stringBuilder.append(", ");
                stringBuilder.append(other1);
            }

            if (other2 != null && !other2.equals("")) {
                stringBuilder.append(", ");
                stringBuilder.append(other2);
            }
        } else {
            if (other1 != null && !other1.equals("")) {
                if (other2 != null && !other2.equals("")) {
                    stringBuilder = new StringBuilder(other1 + ", " + other2);
                } else {
                    stringBuilder = new StringBuilder(other1);
                }
            } else {
                if (other2 != null && !other2.equals("")) {
                    stringBuilder = new StringBuilder(other2);
                }
            }
        }

        // Returns an empty string rather than null when there is nothing to show, so setText
        // clears the view.
        return stringBuilder != null ? stringBuilder.toString() : "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_profile_edit:
                Intent editProfileIntent = new Intent(mContext, EditProfileActivity.class);
                startActivity(editProfileIntent);
                break;
            case R.id.btn_questionnaire_edit:
                Intent questionnaireIntent = new Intent(mContext, QuestionnaireActivity.class);
                // The "EDIT" key and Constants.EDIT value must match what QuestionnaireActivity
                // checks for.
                questionnaireIntent.putExtra("EDIT", Constants.EDIT);
                startActivity(questionnaireIntent);
                break;
            case R.id.profile_recommend_check_up_button:
                Intent recommendCheckupIntent = new Intent(mContext, RecommendCheckupActivity.class);
                startActivity(recommendCheckupIntent);
                break;
        }
    }

}
