/*
 * Lists the stored checkups in a vertical RecyclerView and shows an error layout instead when the
 * adapter has no items. Tapping a checkup opens BloodCheckupResultActivity with that checkup's id.
 * The host context must implement OnCheckupScrollListener, and list scroll movement and
 * scroll-state changes are forwarded to it. While the fragment is resumed, a ModifyCheckupReceiver
 * is registered through LocalBroadcastManager. A completed modification refreshes the list, and
 * onResume also refreshes it, so changes made while paused appear on return.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import th.in.myhealth.android.R;
import th.in.myhealth.android.activities.BloodCheckupResultActivity;
import th.in.myhealth.android.adapters.CheckResultAdapter;
import th.in.myhealth.android.adapters.interfaces.ItemClickListener;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.services.ModifyCheckupReceiver;
import th.in.myhealth.android.models.Checkup;

public class BloodCheckupsFragment extends Fragment implements ItemClickListener<Checkup>,
        ModifyCheckupReceiver.OnModifyCheckupStatusChange {

    private static final String LOG_TAG = BloodCheckupsFragment.class.getSimpleName();
    private CheckResultAdapter mCheckResultAdapter;
    private RecyclerView mCheckResultsRecyclerView;
    private LinearLayout mErrorLayout;
    private Context mContext;
    /**
     * Only local broadcasts whose action equals this exact string reach mModifyCheckupReceiver, so
     * the sender must use the same action.
     */
    private IntentFilter mModifyCheckupIntentFilter = new IntentFilter("th.in.myhealth.android.BROADCASTODIFY_CHECKUP");
    /**
     * Built once with this fragment as its callback, so the same instance is registered in
     * onResume and unregistered in onPause.
     */
    private ModifyCheckupReceiver mModifyCheckupReceiver = new ModifyCheckupReceiver(this);

    OnCheckupScrollListener listener;

    public BloodCheckupsFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Attachment fails immediately with an exception for a host without the interface, so the
        // scroll callbacks below call listener without a type check.
        if (context instanceof OnCheckupScrollListener) {
            listener = (OnCheckupScrollListener) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implemenet OnItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save, container, false);
        mErrorLayout = (LinearLayout) view.findViewById(R.id.save_error_layout);
        mCheckResultsRecyclerView = (RecyclerView) view.findViewById(R.id.save_list_recyclerview);
        LinearLayoutManager llManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mCheckResultsRecyclerView.setLayoutManager(llManager);

        mCheckResultAdapter = new CheckResultAdapter(mContext, this);
        mCheckResultsRecyclerView.setAdapter(mCheckResultAdapter);

        mCheckResultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // RecyclerView also calls onScrolled with zero deltas after a layout
                // recalculation. Requiring dy to be nonzero forwards only real vertical movement.
                if(dy > 0 || dy < 0) {
                    listener.onScrolled();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every state change is forwarded, but the new state value is not passed on.
                listener.onScrollStateChanged();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
        // Refreshes before registering. Registration is paired with the unregister in onPause, so
        // broadcasts sent while paused are not received.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mModifyCheckupReceiver, mModifyCheckupIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mModifyCheckupReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so it is not held after detach.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
            // onHiddenChanged fires only when show or hide changes the hidden state, so this
            // tracks the screen when it becomes visible again, not on the first add.
            if (!hidden) {
                AnalyticManager.trackScreenName(getActivity(), R.string.ga_screen_checkups);
            }
    }

    @Override
    public void onItemClickListener(Checkup checkup) {
        startHealthCheckActivity(checkup.getId());
    }

    private void startHealthCheckActivity(int checkupId) {
        Intent intent = new Intent(mContext, BloodCheckupResultActivity.class);
        // The "health_check_id" key must match the key BloodCheckupResultActivity reads the id
        // from.
        intent.putExtra("health_check_id", checkupId);
        startActivity(intent);
    }

    private void updateView() {
        // notifyView runs first so the item count below reflects the adapter after that call. The
        // count then decides which of the two views is visible.
        mCheckResultAdapter.notifyView();
        if (mCheckResultAdapter.getItemCount() > 0) {
            mCheckResultsRecyclerView.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
        } else {
            mCheckResultsRecyclerView.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartModifyCheckup() {
        // Only logged; the list is left unchanged until the modification completes.
        Log.d(LOG_TAG, "start modify");
    }

    @Override
    public void onCompletedModifyCheckup() {
        Log.d(LOG_TAG, "receive modify checkup.");
        updateView();
    }

    @Override
    public void onFailedModifyCheckup() {
        // Only logged; the list keeps its current contents.
        Log.e(LOG_TAG, "failed modify");
    }

}
