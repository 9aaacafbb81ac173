/*
 * Binds one Recommendation into a list row: its title, a date formatted by locale, an optional
 * doctor line, and a circle icon whose image depends on the type and whose background on status
 * and type. A status of 1 gives a normal-weight title on a gray circle; any other status gives a
 * bold title and a circle colored by type.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.models.Recommendation;

public class RecommendationViewHolder extends RecyclerView.ViewHolder {

    private ImageView circleIcon;
    private TextView titleText;
    private RelativeLayout row;
    private TextView doctorText;
    private TextView dateText;


    public RecommendationViewHolder(View itemView) {
        super(itemView);
        row = itemView.findViewById(R.id.recommendation_adapter_row);
        titleText = itemView.findViewById(R.id.recommendation_adapter_title_text);
        doctorText = itemView.findViewById(R.id.recommendation_adapter_doctor_name_text);
        dateText = itemView.findViewById(R.id.recommendation_adapter_date_text);
        circleIcon = itemView.findViewById(R.id.recommendation_adapter_circle_icon);
    }

    public void bindItem(Recommendation item) {
        titleText.setText(item.getTitle());


        if (item.getDate() != null) {
            // A Thai locale gets a Buddhist-era date; other locales use the display pattern in the
            // default locale. A null date clears the text.
            if (Locale.getDefault().getLanguage().equals("th")) {
                dateText.setText(FormatDateHelper.formatBuddhistDate(item.getDate()));
            } else {
                // Built on every bind with the default locale at that moment, so a locale change
                // shows on the next bind.
                SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());
                dateText.setText(format.format(item.getDate()));
            }
        } else {
            dateText.setText("");
        }

        // Only type 2 shows the doctor line; every other type hides it, so a recycled row never
        // keeps a previous doctor. Types 3, 4 and 5 share the tip icon.
        doctorText.setVisibility(View.GONE);
        // A type outside 1 to 5 sets no image, so a recycled row keeps the previous item's icon.
        switch (item.getType()) {
            case 1 : //System Recommend
                circleIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_system_recommend));
                break;

            case 2 : //Doctor Recommend
                doctorText.setVisibility(View.VISIBLE);
                doctorText.setText(item.getFrom());
                circleIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_doctor_recommend));
                break;

            case 3 : //System Warning
                circleIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_system_tip));
                break;

            case 4 : //System Tip
                circleIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_system_tip));
                break;

            case 5 : //System Notification
                circleIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_system_tip));
                break;
        }

        // Status 1 is gray for every type; otherwise type 2 is yellow, 4 orange, 5 blue, and 1, 3
        // and any other type green, e.g. type 3 with a status other than 1 gets a bold title on
        // green.
        if (item.getStatus() == 1) {
            titleText.setTypeface(null, Typeface.NORMAL);
            circleIcon.setBackgroundResource(R.drawable.gray_circle);
        } else {
            titleText.setTypeface(null, Typeface.BOLD);

            switch (item.getType()) {
                case 2:
                    circleIcon.setBackgroundResource(R.drawable.yellow_circle);
                    break;

                case 4:
                    circleIcon.setBackgroundResource(R.drawable.orange_circle);
                    break;

                case 5:
                    circleIcon.setBackgroundResource(R.drawable.blue_circle);
                    break;

                default:
                    circleIcon.setBackgroundResource(R.drawable.green_circle);
            }
        }

    }

}
