/*
 * Fills one read-only result row with the item's title, its normal range, the recorded value with
 * units, and a coloured dot chosen by AnalysisHelper. The item's interpret type decides both the
 * range text and how the value is formatted. An empty value shows as "-" and hides the dot.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

public class ItemResultViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView normalRangeText;
    public TextView resultText;
    public ImageView analysisStateImage;

    public ItemResultViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.item_result_adapter_description_text);
        normalRangeText = (TextView) itemView.findViewById(R.id.item_result_adapter_normal_range_text);
        resultText = (TextView) itemView.findViewById(R.id.item_result_adapter_result_text);
        analysisStateImage = (ImageView) itemView.findViewById(R.id.item_result_adapter_analysis_state_image);
    }

    public void bindView(ItemResult result) {
        Item item = result.getItem();

        titleText.setText(item.getItem());

        // normal range text depends on the item's interpret type
        String rangeText = "";
        // Types 1 to 4 show only the minimum range, type 5 shows the minimum and maximum joined by
        // a dash, and types 6 and 7 show the item's default range text, or "-" when it is empty.
        // Any other type leaves the range blank.
        switch (item.getInterpretType()) {
            case 1:
            case 4:
                rangeText = String.format("< %s", Constants.RESULT_NUMBER_FORMAT.format(result.getMinRange()));
                break;
            case 2:
            case 3:
                rangeText = String.format("> %s", Constants.RESULT_NUMBER_FORMAT.format(result.getMinRange()));
                break;
            case 5:
                rangeText = String.format("%s - %s",
                        Constants.RESULT_NUMBER_FORMAT.format(result.getMinRange()),
                        Constants.RESULT_NUMBER_FORMAT.format(result.getMaxRange()));
                break;
            case 6:
            case 7:
                String range = result.getItem().getDefaultRange().equals("") ?
                        "-" : result.getItem().getDefaultRange();
                rangeText = String.format("%s", range);
                break;
        }
        normalRangeText.setText(rangeText);

        switch (item.getInterpretType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // If the value is not a number, it is shown as stored with its units instead of
                // failing the bind. Example: the value "abc" with units "mg/dL" shows as "abc
                // mg/dL".
                try {
                    String value = result.getValue().equals("") ?
                            "-" : Constants.RESULT_NUMBER_FORMAT.format(Double.parseDouble(result.getValue()));
                    resultText.setText(String.format("%s %s", value, item.getUnits()));
                } catch (NumberFormatException e) {
                    resultText.setText(String.format("%s %s", result.getValue().equals("") ? "-" : result.getValue(), item.getUnits()));
                }
                break;
            // Types 6 and 7 show the value without units.
            case 6:
            case 7:
                String value = result.getValue().equals("") ?
                        "-" : result.getValue();
                resultText.setText(String.format("%s", value));
                break;
        }

        // The dot shows only for a non-empty value that AnalysisHelper says should be analysed:
        // green when the result is normal, red otherwise. Every other case makes the dot
        // invisible, which keeps its layout space.
        if (result.getValue().equals("")) {
            analysisStateImage.setVisibility(View.INVISIBLE);
        } else if (AnalysisHelper.shouldAnalysisResult(result)) {
            analysisStateImage.setVisibility(View.VISIBLE);
            analysisStateImage.setImageResource(AnalysisHelper.isNormalResult(result) ?
                    R.drawable.green_circle : R.drawable.red_circle);
        } else {
            analysisStateImage.setVisibility(View.INVISIBLE);
        }

    }
}
