/*
 * Shows the recommended checkup groups stored by the earlier server request as a vertical list,
 * and ends the questionnaire flow. The close menu item and the finish button both go through
 * finishQuestionnaireActivity. In edit mode that only finishes the activity. Otherwise it also
 * starts MainActivity as a fresh task with a start page extra.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.MainActivity;
import th.in.myhealth.android.adapters.RecommendCheckupAdapter;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.RecommendCheckupGroup;

public class QuestionnaireSummaryFragment extends Fragment implements View.OnClickListener {
        private Context mContext;
        private Boolean mEdit;

        public static QuestionnaireSummaryFragment newInstance(Boolean edit) {
                QuestionnaireSummaryFragment questionnaireSummaryFragment = new QuestionnaireSummaryFragment();
                Bundle args = new Bundle();
                args.putBoolean("EDIT", edit);
                questionnaireSummaryFragment.setArguments(args);
                return questionnaireSummaryFragment;
        }

        @Override
        public void onAttach(Context context) {
                super.onAttach(context);
                mContext = context;
                // Read here rather than in onCreate, so the fragment must come from newInstance or
                // getArguments returns null.
                mEdit = getArguments().getBoolean("EDIT");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
                View rootView = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);
                // Read once when the view is built; later database changes do not reach the
                // adapter.
                List<RecommendCheckupGroup> recommendCheckupGroups = DatabaseManager.getInstance(mContext).getRecommendCheckupGroups();

                RecyclerView recommendList = (RecyclerView) rootView.findViewById(R.id.questionnaire_summary_suggestion_list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                recommendList.setLayoutManager(linearLayoutManager);

                RecommendCheckupAdapter recommendCheckupAdapter = new RecommendCheckupAdapter(mContext, recommendCheckupGroups);
                recommendList.setAdapter(recommendCheckupAdapter);

                // The close menu is shown in every mode, unlike the family screen.
                setHasOptionsMenu(true);

                Button finishButton = (Button) rootView.findViewById(R.id.questionnaire_summary_finish_button);
                finishButton.setOnClickListener(this);

                return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                inflater.inflate(R.menu.menu_close, menu);
                super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();

                if(id == R.id.close) {
                        finishQuestionnaireActivity();
                        return true;
                }

                return super.onOptionsItemSelected(item);
        }

        @Override
        public void onClick(View v) {
                if(v.getId() == R.id.questionnaire_summary_finish_button) {
                        finishQuestionnaireActivity();
                }
        }

        private void finishQuestionnaireActivity() {
                if (mEdit) {
                        getActivity().finish();
                } else {
                        // finish only marks the activity to close, so startActivity below still
                        // runs from this fragment.
                        getActivity().finish();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // CLEAR_TASK (which needs NEW_TASK) clears the back stack of the task, so
                        // Back from MainActivity does not return to the login or questionnaire
                        // screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("START_PAGE", 3);
                        startActivity(intent);
                }
        }
}
