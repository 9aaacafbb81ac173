/*
 * Shows a list of checkup programs. On first use it shows a description dialog and records that in
 * preferences, then parses a bundled raw JSON resource into CheckupProgram objects, stores them in
 * the local database and binds the list read back from the database to a vertical RecyclerView. A
 * submit handler asks for confirmation and answers either choice with a snackbar.
 */
package th.in.myhealth.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.EnterCheckupProgramAdapter;
import th.in.myhealth.android.dialogs.DescriptionDialogFragment;
import th.in.myhealth.android.helpers.ReadFileHelper;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.managers.preferences.PreferencesManager;
import th.in.myhealth.android.models.CheckupProgram;

public class EnterCheckupProgram extends AppCompatActivity {

    public static final boolean UNACCEPTED = false;
    public static final boolean ACCEPTED = true;

    private EnterCheckupProgramAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CoordinatorLayout mCoordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_checkup_program);

        Toolbar toolbar = (Toolbar) findViewById(R.id.enter_checkup_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // The flag is set right after show, so the dialog appears only on the first visit, however
        // it is closed.
        if (!new PreferencesManager(EnterCheckupProgram.this).getAccept()) {
            //Dialog when use the feature for the 1st time.
            new DescriptionDialogFragment().show(getSupportFragmentManager(), "dialog");
            //Set flag to true -> dialog won't show again
            new PreferencesManager(EnterCheckupProgram.this).setAccept(true);
        }

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_checkup_program);
        mRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Read mock_checkup_program.json
        ReadFileHelper<JSONObject> readFileHelper = new ReadFileHelper<>();
        // readRawFile returns the resource text: a JSON object whose "data" key is the array.
        String json = readFileHelper.readRawFile(this, R.raw.mock_checkup_program);

        // Save all the CheckupProgram
        List<CheckupProgram> actualCheckupProgram = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonDataArray = jsonObject.getJSONArray("data");
            // Each element needs string keys id, title and status; a missing key throws
            // JSONException, which ends the loop.
            for(int i=0; i< jsonDataArray.length(); i++) {
                JSONObject checkupProgram = jsonDataArray.getJSONObject(i);

                String id = checkupProgram.getString("id");
                String title = checkupProgram.getString("title");
                String result = checkupProgram.getString("status");

                // Add checkup program to arraylist
                actualCheckupProgram.add(new CheckupProgram(id, title, result));

                // The save runs on every pass with the growing list, so entries parsed before a
                // failure are already stored.
                DatabaseManager.getInstance(this).saveCheckupProgram(actualCheckupProgram);
            }
        } catch (JSONException e) {
            // Parse failures are only logged; the adapter is still built from whatever the
            // database holds.
            e.printStackTrace();
        }

        //Get data from DB
        mAdapter = new EnterCheckupProgramAdapter(this, DatabaseManager.getInstance(this).getCheckupPrograms());
        // The adapter was given the programs read back from the database, not
        // actualCheckupProgram, so the list shows stored state.
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returning true marks the up action as handled without passing it to the
                // superclass.
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The public (View) signature is the form a layout's onClick attribute calls. Both buttons
     * only show a snackbar with their own label and dismiss the dialog.
     */
    public void doSubmitCheckupProgram(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EnterCheckupProgram.this);
        builder.setMessage(R.string.msg_checkup_program_dialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Snackbar.make(mCoordinatorLayout, android.R.string.ok, Snackbar.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Snackbar.make(mCoordinatorLayout, android.R.string.cancel, Snackbar.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                });
        builder.show();


    }

}
