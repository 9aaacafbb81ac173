/*
 * Holds the title, note, checked date and result text views of one check result row. The views are
 * looked up by id once, when the holder is created, so binding code can set them directly through
 * the public fields.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;

public class CheckResultViewHolder extends RecyclerView.ViewHolder {
    public TextView checkedDateText;
    public TextView noteText;
    public TextView titleText;
    public TextView resultText;

    public CheckResultViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.check_result_adapter_title_text);
        noteText = (TextView) itemView.findViewById(R.id.check_result_adapter_checked_note_text);
        checkedDateText = (TextView) itemView.findViewById(R.id.check_result_adapter_checked_date_text);
        resultText = (TextView) itemView.findViewById(R.id.check_result_adapter_result_text);
    }
}
