/*
 * Holds one result row whose only bound content is a title label, replaced with the given text on
 * every bindView call.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;

public class ResultViewHolder extends RecyclerView.ViewHolder {

    public TextView labelTitleText;

    public ResultViewHolder(View itemView) {
        super(itemView);

        labelTitleText = itemView.findViewById(R.id.result_adapter_label_title_text);
    }

    public void bindView(String text) {
        labelTitleText.setText(text);
    }


}
