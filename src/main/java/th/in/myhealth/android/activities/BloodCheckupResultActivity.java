/*
 * Flattens one checkup into a list of rows and shows them through the inner ResultAdapter.
 * onCreate reads the local id and wires the list; onResume loads mCheckup from DatabaseManager,
 * rebuilds mRows and refreshes the menu, so updateRows and the menu items depend on mCheckup
 * having been set there. The adapter picks each row's layout from the row's Java type, so
 * updateRows may add only Strings, Groups and ItemResults. The menu opens the edit screen, keyed
 * by the local id, and the web result page, keyed by the server's id.
 */
package th.in.myhealth.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.viewholder.ItemLongTextResultViewHolder;
import th.in.myhealth.android.adapters.viewholder.ItemResultViewHolder;
import th.in.myhealth.android.adapters.viewholder.ResultGroupViewHolder;
import th.in.myhealth.android.adapters.viewholder.ResultViewHolder;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Group;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

/**
 * Shows one stored checkup (hospital, date, note) and its item results under their groups. The
 * checkup is read again on every resume, so an edit shows and a deleted checkup closes the screen.
 */
public class BloodCheckupResultActivity extends AppCompatActivity {

    /**
     * The checkup's local id (Checkup.getId()), not the server's checkupId.
     */
    public static final String EXTRA_HEALTH_CHECK_ID = "health_check_id";

    /**
     * Row kinds for the adapter; they must stay distinct. VIEW_TYPE_RESULT has no case of its own
     * when creating or binding and is served by the default branches there.
     */
    private static final int VIEW_TYPE_LINE = 1;
    private static final int VIEW_TYPE_GROUP = 2;
    private static final int VIEW_TYPE_RESULT = 3;
    private static final int VIEW_TYPE_LONG_TEXT_RESULT = 4;

    /**
     * Set once in onCreate, -1 when the intent lacks the extra.
     */
    private int mCheckupRealmId;
    /**
     * Null until onResume first loads it; onCreateOptionsMenu checks for null before using it.
     */
    private Checkup mCheckup;

    /**
     * Mixed rows in display order: String lines, Group headers and ItemResult rows.
     */
    private List<Object> mRows = new ArrayList<>();
    /**
     * The adapter reads mRows directly, so every change to mRows has to be followed by a notify
     * call, as updateRows ends with.
     */
    private ResultAdapter mAdapter = new ResultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_checkup_result);

        setSupportActionBar((Toolbar) findViewById(R.id.blood_checkup_result_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.screens_checkup_result_title);

        mCheckupRealmId = getIntent().getIntExtra(EXTRA_HEALTH_CHECK_ID, -1);

        RecyclerView resultList = (RecyclerView) findViewById(R.id.blood_checkup_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume rather than kept from onCreate.
        mCheckup = DatabaseManager.getInstance(this).getHealthCheckFromRealmId(mCheckupRealmId);
        if (mCheckup == null || mCheckup.isSoftDeleted()) {
            finish();
            return;
        }

        updateRows();
        // Rebuilds the menu so the web item's visibility follows the reloaded checkup's URL.
        invalidateOptionsMenu();
    }

    private void updateRows() {
        // Clearing first keeps rows from doubling each time onResume runs again.
        mRows.clear();

        mRows.add(getString(R.string.screens_checkup_result_hospital, mCheckup.getHospital()));
        // A checkup without a date gets no date row at all rather than an empty one.
        if (mCheckup.getCheckedDate() != null) {
            String date;
            // A Thai default locale gets FormatDateHelper's Buddhist-era date; every other locale
            // gets Constants.DATE_FORMATTER_DISPLAY in that locale.
            if (Locale.getDefault().getLanguage().equals("th")) {
                date = FormatDateHelper.formatBuddhistDate(mCheckup.getCheckedDate());
            } else {
                date = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault())
                        .format(mCheckup.getCheckedDate());
            }
            mRows.add(getString(R.string.screens_checkup_result_date, date));
        }
        if (!TextUtils.isEmpty(mCheckup.getNote())) {
            mRows.add(getString(R.string.screens_checkup_result_note, mCheckup.getNote()));
        }

        // Each group is followed by the checkup's results for the group's items, in item order.
        List<Group> groups = DatabaseManager.getInstance(this).getGroups(mCheckup);
        for (Group group : groups) {
            mRows.add(group);
            for (Item item : group.getItems()) {
                // Only the first result whose item id matches is added, because of the break; an
                // item with no result adds no row, so a group whose items all lack results shows
                // just its header. With 3 items and 10 results this loop does at most 30
                // comparisons.
                for (ItemResult result : mCheckup.getItemResults()) {
                    if (result.getItem().getId() == item.getId()) {
                        mRows.add(result);
                        break;
                    }
                }
            }
        }

        // Redraws every row, since the whole list was rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blood_checkup_result, menu);
        // Only a checkup the server knows has a result page.
        menu.findItem(R.id.blood_checkup_result_web_menu)
                .setVisible(mCheckup != null && !TextUtils.isEmpty(mCheckup.getUrl()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.blood_checkup_result_edit_menu:
                Intent intent = new Intent(this, BloodCheckupSaveActivity.class);
                // The edit screen gets the local id; its changes appear here when onResume reloads
                // the checkup.
                intent.putExtra(BloodCheckupSaveActivity.EXTRA_HEALTH_CHECK_REALM_ID, mCheckup.getId());
                startActivity(intent);
                return true;
            case R.id.blood_checkup_result_web_menu:
                // The web page is keyed by the server's checkupId, unlike the edit screen.
                CheckupWebViewResultActivity.startActivity(this, mCheckup.getCheckupId());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(BloodCheckupResultActivity.this);
            // Each view type chooses its own row layout; any value not listed, VIEW_TYPE_RESULT
            // included, gets the item result layout.
            switch (viewType) {
                case VIEW_TYPE_LINE:
                    return new ResultViewHolder(inflater.inflate(R.layout.adapter_result, parent, false));
                case VIEW_TYPE_GROUP:
                    return new ResultGroupViewHolder(inflater.inflate(R.layout.adapter_result_group, parent, false));
                case VIEW_TYPE_LONG_TEXT_RESULT:
                    return new ItemLongTextResultViewHolder(
                            inflater.inflate(R.layout.adapter_item_long_text_result, parent, false));
                default:
                    return new ItemResultViewHolder(inflater.inflate(R.layout.adapter_item_result, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = mRows.get(position);
            // The casts rely on getItemViewType having chosen the type from this same row, so row
            // classes and view types line up.
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_LINE:
                    ((ResultViewHolder) holder).bindView((String) row);
                    break;
                case VIEW_TYPE_GROUP:
                    ((ResultGroupViewHolder) holder).bindView(((Group) row).getName());
                    break;
                case VIEW_TYPE_LONG_TEXT_RESULT:
                    ((ItemLongTextResultViewHolder) holder).bindView((ItemResult) row);
                    break;
                default:
                    ((ItemResultViewHolder) holder).bindView((ItemResult) row);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object row = mRows.get(position);
            if (row instanceof String) {
                return VIEW_TYPE_LINE;
            } else if (row instanceof Group) {
                return VIEW_TYPE_GROUP;
            } else if (((ItemResult) row).getItem().getInputType() == 4) {
                return VIEW_TYPE_LONG_TEXT_RESULT;
            }
            return VIEW_TYPE_RESULT;
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
