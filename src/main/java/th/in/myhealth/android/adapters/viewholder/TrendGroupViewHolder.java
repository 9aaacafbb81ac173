/*
 * Sets the label of a trend group header, either from a Group's name through bindView or from a
 * fixed string chosen by a negative tag through bindItem.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import th.in.myhealth.android.R;
import th.in.myhealth.android.models.Group;

public class TrendGroupViewHolder extends RecyclerView.ViewHolder {

    @SuppressWarnings({"unused"})
    private static final String LOG_TAG = GroupViewHolder.class.getSimpleName();
    private TextView groupText;

    public TrendGroupViewHolder(View itemView) {
        super(itemView);
        groupText = itemView.findViewById(R.id.trend_group_adapter_label_title_text);
    }

    public void bindView(Group group) {
        groupText.setText(group.getName());
    }

    /**
     * NOTE : Item Custom Group must set data tag equal to -1 or -2 or -3 only
     *
     * @param items list of tags indexed by adapter position
     */
    public void bindItem(List<Integer> items) {
        // The list is indexed by this holder's adapter position, so it needs one tag for every
        // adapter row; a tag other than -1, -2 or -3 sets nothing and the previous label stays.
        Integer tag = items.get(getAdapterPosition());
        switch (tag) {
            case -1:
                groupText.setText(R.string.trend_abnormal);
                break;

            case -2:
                groupText.setText(R.string.trend_doctor_interest);
                break;

            case -3:
                groupText.setText(R.string.trend_tanita);
                break;
        }
    }
}
