/*
 * Walks the user through a three-step questionnaire: personal details, then family details, then a
 * summary, each step shown as one fragment in the same container. Each fragment reports completion
 * through a listener callback, and the activity replaces the fragment and updates the step header
 * image and title colours. mEdit comes from the launching intent and is passed to every step. It
 * also decides what Back does: leaving a first-time questionnaire deletes its data and ends the
 * process, while editing just closes the screen.
 */
package th.in.myhealth.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.fragments.QuestionnaireFamilyFragment;
import th.in.myhealth.android.fragments.QuestionnairePersonalFragment;
import th.in.myhealth.android.fragments.QuestionnaireSummaryFragment;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;

public class QuestionnaireActivity

        extends AppCompatActivity

        implements FragmentManager.OnBackStackChangedListener,
                   QuestionnairePersonalFragment.OnQuestionnairePersonalListener,
                   QuestionnaireFamilyFragment.OnQuestionnaireFamilyListener {

    private static final String LOG_TAG = QuestionnaireActivity.class.getSimpleName();

    private ImageView mStepImage;
    private TextView mStep1Text;
    private TextView mStep2Text;
    private TextView mStep3Text;

    /**
     * Read once in onCreate and handed to every step fragment and to onBackPressed.
     */
    private Boolean mEdit;

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        AnalyticManager.trackScreenName(this, R.string.ga_screen_questionnaire);

        mStepImage = findViewById(R.id.questionnaire_step_image);
        mStep1Text = findViewById(R.id.questionnaire_step1_title_text);
        mStep2Text = findViewById(R.id.questionnaire_step2_title_text);
        mStep3Text = findViewById(R.id.questionnaire_step3_title_text);

        setSupportActionBar((Toolbar) findViewById(R.id.questionnaire_toolbar));

        // The launching intent must carry extras or this line throws; a missing "EDIT" key reads
        // as false, which is first-time mode.
        mEdit = getIntent().getExtras().getBoolean("EDIT");

        mFragmentManager = getSupportFragmentManager();

        // Only the first step is added directly; later steps replace it.
        mFragmentManager
                .beginTransaction()
                .add(R.id.content_questionnaire, QuestionnairePersonalFragment.newInstance(mEdit))
                .commit();

        // Keeps the up arrow in sync with back-stack entries, which the replace transactions below
        // do not add.
        mFragmentManager.addOnBackStackChangedListener(this);

        // Header starts at step 1 to match the personal fragment added above.
        updateStepView(1);
    }

    @Override
    public void onBackStackChanged() {

        boolean hasBackStack = mFragmentManager.getBackStackEntryCount() > 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);
        }
    }

    @Override
    public void onQuestionnairePersonalComplete() {

        updateStepView(2);

        QuestionnaireFamilyFragment familyFormFragment = QuestionnaireFamilyFragment.newInstance(mEdit);

        // Not added to the back stack, so Back from this step goes to onBackPressed rather than to
        // the previous step.
        mFragmentManager
                .beginTransaction()
                .replace(R.id.content_questionnaire, familyFormFragment)
                .commit();
    }

    @Override
    public void onQuestionnaireFamilyComplete() {

        updateStepView(3);

        QuestionnaireSummaryFragment summaryFormFragment = QuestionnaireSummaryFragment.newInstance(mEdit);

        mFragmentManager
                .beginTransaction()
                .replace(R.id.content_questionnaire, summaryFormFragment)
                .commit();
    }

    private void updateStepView(int step) {

        // Exactly one title is full white and the others are dimmed; a step outside 1 to 3 leaves
        // the header unchanged.
        switch (step) {

            case 1:

                mStepImage.setImageResource(R.drawable.questionnaire_bar01);

                mStep1Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                mStep2Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite54));
                mStep3Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite54));
                break;

            case 2:

                mStepImage.setImageResource(R.drawable.questionnaire_bar02);

                mStep1Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite54));
                mStep2Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                mStep3Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite54));
                break;

            case 3:

                mStepImage.setImageResource(R.drawable.questionnaire_bar03);

                mStep1Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite54));
                mStep2Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite54));
                mStep3Text.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // With no back-stack entries the super call finishes the activity, and the cleanup below
        // still runs.
        super.onBackPressed();

        if (!mEdit) {

            // Using mode 2 is the offline mode.
            if (new PreferencesManager(this).getUsingMode() == 2) {

                // Removing the offline user means the next launch of LoginActivity finds no stored
                // user and shows the form.
                DatabaseManager.getInstance(this).removeUser();
            }

            // Deleting the answers makes the next login route back here, since fewer than seven
            // questionnaire entries remain.
            DatabaseManager.getInstance(this).removeQuestionnaire();

            // Ends the whole process, not only this activity, so no screen from the back stack
            // reappears.
            System.exit(0);
        } else {

            finish();
        }
    }
}
