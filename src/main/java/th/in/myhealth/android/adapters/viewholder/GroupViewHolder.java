/*
 * Shows a group's name in a section header row. The text view is found once in the constructor,
 * and bindView sets its text each time a group is bound.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.models.Group;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    private static final String LOG_TAG = "GroupViewHolder";

    public TextView groupText;

    public GroupViewHolder(View itemView) {
        super(itemView);

        groupText = (TextView) itemView.findViewById(R.id.group_adapter_label_title_text);
    }

    public void bindView(Group item) {
        groupText.setText(item.getName());
    }
}
