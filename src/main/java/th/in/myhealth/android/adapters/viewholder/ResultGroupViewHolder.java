/*
 * Holds the header row of a result list and sets its single label to the given group text on each
 * bind, keeping no other state.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;

public class ResultGroupViewHolder extends RecyclerView.ViewHolder {

    @SuppressWarnings({"unused"})
    private static final String LOG_TAG = "ResultGroupViewHolder";
    public TextView groupText;

    public ResultGroupViewHolder(View itemView) {
        super(itemView);
        groupText = itemView.findViewById(R.id.result_group_adapter_label_title_text);
    }

    public void bindView(String text) {
        groupText.setText(text);
    }
}
