/*
 * Shows a caller-supplied list of RecommendCheckupGroup, one row per group. Each bind sets the
 * group name and joins the group's RealmString items into a single newline-separated text.
 * GroupHolder finds its two text views once when the row view is created.
 */
package th.in.myhealth.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.models.RealmString;
import th.in.myhealth.android.models.RecommendCheckupGroup;

/**
 * One row per recommended checkup group: its name, then its items one per line.
 */
public class RecommendCheckupAdapter extends RecyclerView.Adapter<RecommendCheckupAdapter.GroupHolder> {

    private Context mContext;
    private List<RecommendCheckupGroup> mGroups;

    public RecommendCheckupAdapter(Context context, List<RecommendCheckupGroup> groups) {
        mContext = context;
        // Stored as given; the adapter has no reload method, so list changes show only after the
        // caller notifies.
        mGroups = groups;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend_checkup, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        RecommendCheckupGroup group = mGroups.get(position);

        holder.nameText.setText(group.getName());

        // The newline goes only between items: items "A", "B", "C" give "A\nB\nC" with no trailing
        // newline. A null or empty item list gives "", which also clears text left over from a
        // recycled row.
        StringBuilder items = new StringBuilder();
        if (group.getItems() != null) {
            for (RealmString item : group.getItems()) {
                if (items.length() > 0) {
                    items.append('\n');
                }
                items.append(item.getStr());
            }
        }
        holder.itemsText.setText(items.toString());
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    /**
     * Holds the row's views so each bind skips the lookups.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView itemsText;

        GroupHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.recommend_checkup_adapter_name_text);
            itemsText = (TextView) itemView.findViewById(R.id.recommend_checkup_adapter_items_text);
        }
    }
}
