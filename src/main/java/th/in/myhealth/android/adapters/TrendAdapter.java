/*
 * Lays out a RecyclerView of trend rows, one row per id in mShowItemList, with each row drawn from
 * the same list of checkups. getItemViewType picks the row kind from the id: ids in TREND_HEAD_ID
 * become title rows, the systolic and diastolic blood pressure ids become blood pressure rows, and
 * any other id becomes a normal trend row. notifyView swaps in new checkups and redraws every row,
 * while the id list stays the one given to the constructor.
 */
package th.in.myhealth.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.viewholder.TrendGroupViewHolder;
import th.in.myhealth.android.adapters.viewholder.TrendViewHolder;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.models.Checkup;

public class TrendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_NORMAL = 2;
    private static final int VIEW_TYPE_BLOOD_PRESSURE = 3;
    /**
     * Ids in the show list that mark title rows rather than items.
     */
    private static final List<Integer> TREND_HEAD_ID = Arrays.asList(-1, -2, -3);

    private Context mContext;
    private List<Integer> mShowItemList;
    private List<Checkup> mCheckups;

    public TrendAdapter(Context context, List<Checkup> checkups, List<Integer> showItemList) {
        mContext = context;
        mCheckups = checkups;
        mShowItemList = showItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                View groupView = LayoutInflater.from(mContext).inflate(R.layout.adapter_trend_group, parent, false);
                return new TrendGroupViewHolder(groupView);
            case VIEW_TYPE_NORMAL:
                View trendView = LayoutInflater.from(mContext).inflate(R.layout.adapter_trend, parent, false);
                return new TrendViewHolder(trendView);
            case VIEW_TYPE_BLOOD_PRESSURE:
                View aBloodTrendView = LayoutInflater.from(mContext).inflate(R.layout.adapter_trend, parent, false);
                // Blood pressure rows use the same layout as normal rows, but the holder is built
                // with the extra argument 500.
                return new TrendViewHolder(aBloodTrendView, 500);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Title and normal rows receive the whole id list, not just this position's id; blood
        // pressure rows receive only the checkups.
        if (holder.getItemViewType() == VIEW_TYPE_TITLE) {
            ((TrendGroupViewHolder) holder).bindItem(mShowItemList);
        } else {
            TrendViewHolder trendHold = ((TrendViewHolder) holder);

            if (holder.getItemViewType() == VIEW_TYPE_NORMAL) {
                trendHold.bindItem(mShowItemList, mCheckups);
            } else if (holder.getItemViewType() == VIEW_TYPE_BLOOD_PRESSURE) {
                trendHold.bindItem(mCheckups);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the id list, so title ids count as rows too.
        return mShowItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an id of -2 is in TREND_HEAD_ID, so that position gets VIEW_TYPE_TITLE and a
        // TrendGroupViewHolder.
        if (TREND_HEAD_ID.contains(mShowItemList.get(position))) {
            return VIEW_TYPE_TITLE;

        } else if (mShowItemList.get(position) == Constants.ITEM_SYSTOLIC_BP
                || mShowItemList.get(position) == Constants.ITEM_DIASTOLIC_BP) {
            return VIEW_TYPE_BLOOD_PRESSURE;

        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    public void notifyView(List<Checkup> checkups) {
        // Only the checkups change; notifyDataSetChanged rebinds every row with the new list.
        mCheckups = checkups;
        notifyDataSetChanged();
    }
}
