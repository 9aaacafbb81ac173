/*
 * Shows the checkup recommendation groups stored by the login flow as a vertical list; the up
 * button closes the screen.
 */
package th.in.myhealth.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.RecommendCheckupAdapter;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.RecommendCheckupGroup;

public class RecommendCheckupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_checkup);

        AnalyticManager.trackScreenName(this, R.string.ga_screen_recommendcheckup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.result_toolbar);
        setSupportActionBar(toolbar);

        // The toolbar was set as action bar just above, so getSupportActionBar returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The groups are read from the database once, when the screen is created; later saves do
        // not show until it is recreated.
        List<RecommendCheckupGroup> recommendCheckupGroups = DatabaseManager.getInstance(this).
                                                                             getRecommendCheckupGroups();

        RecyclerView recommendCheckupList = (RecyclerView) findViewById(R.id.result_list);

        recommendCheckupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recommendCheckupList.setAdapter(new RecommendCheckupAdapter(this, recommendCheckupGroups));
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up finishes the activity, and the super call still runs and supplies the return
            // value.
            case android.R.id.home:

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
