/*
 * Builds an ordered list of item ids for the trend list from all stored health checkups and passes
 * it, together with the checkups, to TrendAdapter. setItemList walks every checkup and splits
 * type-1 items into groups. Abnormal items that have a value follow marker -1, doctor-interest
 * items follow -2, and Tanita items follow -3. The list is built in onCreateView and rebuilt on
 * every onResume before the adapter is notified. trendHasItem then swaps between the list and the
 * error layout by the adapter's count.
 */
package th.in.myhealth.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.TrendAdapter;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.managers.analytics.AnalyticManager;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.ItemResult;

public class TrendFragment extends Fragment {
    private Context mContext;

    // view
    private RecyclerView mTrendsRecyclerView;

    private ProgressBar mLoadingProgress;
    private LinearLayout mErrorLayout;

    // list
    private List<Checkup> mCheckups;
    /**
     * Display order of item ids with the marker values -1, -2 and -3 at the start of each group;
     * it is cleared and refilled in place and never reassigned, so the reference handed to the
     * adapter keeps seeing the current contents.
     */
    private List<Integer> mItemList = new ArrayList<>();
    /**
     * Loaded once in onCreateView; onResume does not reload it.
     */
    private List<Integer> mDoctorInterest = new ArrayList<>();
    /**
     * Both filters are refilled by filterDoctorInterestOrTanita during each setItemList call and
     * emptied at its start.
     */
    private List<Integer> mDoctorInterestFilter = new ArrayList<>();
    private List<Integer> mTanitaItemFilter = new ArrayList<>();

    // adapter
    private TrendAdapter mTrendsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trend, container, false);
        bindWidgetView(view);

        mCheckups = DatabaseManager.getInstance(mContext).getAllHealthChecks();
        mDoctorInterest = DatabaseManager.getInstance(mContext).getDoctorInterest();
        setItemList();

        // The adapter is created once; updateView later passes it fresh checkups through
        // notifyView.
        mTrendsAdapter = new TrendAdapter(mContext, mCheckups, mItemList); // create adapter

        mTrendsRecyclerView.setAdapter(mTrendsAdapter); // set adapter
        trendHasItem();// check item in recyclerview

        return view;
    }

    private void bindWidgetView(View view) {
        mErrorLayout = (LinearLayout) view.findViewById(R.id.trend_error_layout);

        mTrendsRecyclerView = (RecyclerView) view.findViewById(R.id.trend_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        mTrendsRecyclerView.setLayoutManager(linearLayoutManager);

        mLoadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the database so checkups stored while the fragment was away appear.
        updateView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only tracks the screen; the list is not rebuilt when the fragment is shown again.
        if (!hidden) {
            AnalyticManager.trackScreenName(getActivity(), R.string.ga_screen_trend);
        }
    }

    private void updateView() {
        mCheckups = DatabaseManager.getInstance(mContext).getAllHealthChecks();
        setItemList();
        mTrendsAdapter.notifyView(mCheckups); // notify

        trendHasItem();
    }

    /**
     * Example: an abnormal checkup has abnormal item 5 with value "120", normal item 7 that is in
     * doctor interest, and Tanita item 9. That gives [-1, 5, -2, 7, -3, 9].
     */
    private void setItemList() {
        mDoctorInterestFilter.clear();
        mTanitaItemFilter.clear();
        mItemList.clear();
        Collections.sort(mItemList);

        if (mCheckups.size() > 0) {
            mLoadingProgress.setVisibility(View.VISIBLE);
            for (Checkup check : mCheckups) {
                // When the whole checkup is normal, its type-1 items only go to the filters and
                // never to the first group.
                if (!AnalysisHelper.isNormalResult(check)) {
                    for (ItemResult item : check.getItemResults()) {
                        int itemId = item.getItem().getId();
                        if (item.getItem().getInputType() == 1) {
                            // Normal results, ids already listed and Tanita ids are sent to the
                            // filters instead, so an id appears at most once in the first group.
                            if (AnalysisHelper.isNormalResult(item)
                                    || mItemList.contains(itemId) // skip item that show in list
                                    || Constants.TREND_TANITA_ITEM_LIST.contains(itemId) // skip Tanita item
                                    ) {
                                filterDoctorInterestOrTanita(itemId);
                            } else {
                                // Marker -1 is added only while the list is still empty, which
                                // places it once, before the first abnormal item.
                                if (mItemList.size() == 0 && !mItemList.contains(-1)) {
                                    mItemList.add(-1);
                                }
                                // Abnormal items with a null or empty value are left out; a later
                                // checkup with a value can still add that id.
                                if (item.getValue() != null && !item.getValue().equals("")) {
                                    mItemList.add(itemId);
                                }
                            }
                        }
                    }
                } else {
                    for (ItemResult item : check.getItemResults()) {
                        if (item.getItem().getInputType() == 1) {
                            filterDoctorInterestOrTanita(item.getItem().getId());
                        }
                    }
                }
            }

            // items 2 and 3 are not both kept in the list
            if (mItemList.contains(Constants.ITEM_SYSTOLIC_BP) && mItemList.contains(Constants.ITEM_DIASTOLIC_BP)) {
                // Systolic is the one kept; diastolic is also dropped from the doctor filter so it
                // does not come back in the -2 group. If only diastolic is listed, systolic is
                // dropped from the filter for the same reason.
                mItemList.remove(mItemList.indexOf(Constants.ITEM_DIASTOLIC_BP));
                if (mDoctorInterestFilter.contains(Constants.ITEM_DIASTOLIC_BP)) {
                    mDoctorInterestFilter.remove(mDoctorInterestFilter.indexOf(Constants.ITEM_DIASTOLIC_BP));
                }
            } else if (mItemList.contains(Constants.ITEM_SYSTOLIC_BP) && !mItemList.contains(Constants.ITEM_DIASTOLIC_BP)) {
                if (mDoctorInterestFilter.contains(Constants.ITEM_DIASTOLIC_BP)) {
                    mDoctorInterestFilter.remove(mDoctorInterestFilter.indexOf(Constants.ITEM_DIASTOLIC_BP));
                }
            } else if (mItemList.contains(Constants.ITEM_DIASTOLIC_BP) && !mItemList.contains(Constants.ITEM_SYSTOLIC_BP)) {
                if (mDoctorInterestFilter.contains(Constants.ITEM_SYSTOLIC_BP)) {
                    mDoctorInterestFilter.remove(mDoctorInterestFilter.indexOf(Constants.ITEM_SYSTOLIC_BP));
                }
            }

            // items 2 and 3 are not both kept in the doctor interest filter
            if (mDoctorInterestFilter.contains(Constants.ITEM_SYSTOLIC_BP)
                    && mDoctorInterestFilter.contains(Constants.ITEM_DIASTOLIC_BP)) {
                // When both are in the filter, diastolic is the one removed.
                mDoctorInterestFilter.remove(mDoctorInterestFilter.indexOf(Constants.ITEM_DIASTOLIC_BP));
            }


            // -1 sorts ahead of any id of zero or more, so the marker stays first; -2 and -3 are
            // appended after this sort, so each group keeps its position.
            Collections.sort(mItemList);
            Collections.sort(mDoctorInterestFilter);

            // append doctor interest items not already in the list
            for (int item : mDoctorInterestFilter) {
                if (!mItemList.contains(item)) {
                    // Marker -2 is added once, and only when at least one doctor-interest item is
                    // actually appended.
                    if (!mItemList.contains(-2)) {
                        mItemList.add(-2);
                    }
                    mItemList.add(item);
                }
            }

            Collections.sort(mTanitaItemFilter);
            for (int item : mTanitaItemFilter) {
                // An id already appended in the -2 group is skipped here, so an id that is both
                // doctor interest and Tanita appears only under -2.
                if (!mItemList.contains(item)) {
                    if (!mItemList.contains(-3)) {
                        mItemList.add(-3);
                    }
                    mItemList.add(item);
                }
            }
        } else {
            // No checkups leaves the list empty, so the adapter is built or notified with no ids.
            mItemList.clear();
        }
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void trendHasItem() {
        // Decides visibility by the adapter's count rather than mItemList, so it follows whatever
        // the adapter derives from the checkups and ids.
        if (mTrendsAdapter.getItemCount() > 0) {
            mTrendsRecyclerView.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
        } else {
            mTrendsRecyclerView.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One id can go into both filters; each filter holds an id only once however many checkups
     * contain it.
     */
    private void filterDoctorInterestOrTanita(int itemId) {
        ///collect the interest item to the list
        if (mDoctorInterest.contains(itemId) && !mDoctorInterestFilter.contains(itemId)) {
            mDoctorInterestFilter.add(itemId);
        }

        if (Constants.TREND_TANITA_ITEM_LIST.contains(itemId) && !mTanitaItemFilter.contains(itemId)) {
            mTanitaItemFilter.add(itemId);
        }
    }
}
