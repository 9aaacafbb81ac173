/*
 * Binds one measured item result into a row with a value field, lower and upper bound fields, a
 * sign, a normal-range caption and a colored status dot, and reports each edit as a new
 * ItemResult. bindView fills the fields from the result and chooses which bound fields show from
 * the item's interpret type. The holder is the TextWatcher for all three fields, so onTextChanged
 * reads them together, builds a replacement result and hands it to the listener given to
 * setInputChangeListener. That listener is used without a null check, so it must be set before the
 * user can edit.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.InputChangeListener;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

/**
 * View Holder with 3 text fields for View type numeric-text
 */
public class NumericTextInputViewHolder extends TextInputViewHolder implements TextWatcher {

    private static final String LOG_TAG = "NumericTextInputViewHolder";
    private TextView labelTitleText;
    private EditText itemInput;
    private EditText leftValueInput;
    private EditText rightValueInput;
    private ImageView analysisStateImage;
    private TextView signText;
    private TextView leftBucketTextView;
    private TextView rightBucketTextView;
    private TextView titleDescriptionTextView;
    private TextView unitText;
    /**
     * The listener and bound result live in this class's own fields; the parent's private fields
     * of the same names are never set by this class.
     */
    private InputChangeListener<ItemResult> mListener;
    private ItemResult mItemResult;

    /**
     * The parent constructor runs first and does its own view lookups in the same itemView before
     * these numeric-row views are found.
     */
    public NumericTextInputViewHolder(View itemView) {
        super(itemView);


        rightValueInput = itemView.findViewById(R.id.input_adapter_right_edittext);
        leftValueInput = itemView.findViewById(R.id.input_adapter_left_edittext);
        itemInput = itemView.findViewById(R.id.input_adapter_edittext);
        labelTitleText = itemView.findViewById(R.id.input_adapter_label_title_text);
        unitText = itemView.findViewById(R.id.input_adapter_unit_text);
        analysisStateImage = itemView.findViewById(R.id.input_adapter_analysis_state_image);
        signText = itemView.findViewById(R.id.input_adapter_sign_text);
        leftBucketTextView = itemView.findViewById(R.id.input_adapter_bucket_left);
        rightBucketTextView = itemView.findViewById(R.id.input_adapter_bucket_right);
        titleDescriptionTextView = itemView.findViewById(R.id.input_adapter_normal_range_caption_text);
    }


    /**
     * Replaces the parent's binding entirely; the parent's bindView is not called.
     */
    @Override
    public void bindView(ItemResult itemResult) {
        itemInput.removeTextChangedListener(this);
        leftValueInput.removeTextChangedListener(this);
        rightValueInput.removeTextChangedListener(this);
        mItemResult = itemResult;
        Item item = mItemResult.getItem();
        labelTitleText.setText(String.format("%s",mItemResult.getItem().getItem()));
        unitText.setText(mItemResult.getItem().getUnits());
        itemInput.setText(mItemResult.getValue());

        // A stored bound of exactly 0.0 counts as unset and the item's default is shown, e.g. min
        // 0.0 with default 3.5 fills the left field with 3.5 in RESULT_NUMBER_FORMAT.
        if (itemResult.getMinRange() != 0.0) {
            leftValueInput.setText(Constants.RESULT_NUMBER_FORMAT.format(itemResult.getMinRange()));
        } else {
            leftValueInput.setText(Constants.RESULT_NUMBER_FORMAT.format(item.getDefaultMinRange()));
        }
        if (itemResult.getMaxRange() != 0.0) {
            rightValueInput.setText(Constants.RESULT_NUMBER_FORMAT.format(itemResult.getMaxRange()));
        } else {
            rightValueInput.setText(Constants.RESULT_NUMBER_FORMAT.format(item.getDefaultMaxRange()));
        }

        // Types 1 and 4 both show "<" and types 2 and 3 both show ">", each with only the right
        // field; type 5 shows both fields joined by "-"; type 6 hides bounds, sign and caption.
        // Any other type sets nothing, so a recycled holder keeps the previous visibilities.
        switch (item.getInterpretType()) {
            case 1:    //<
            case 4:    //<=
                signText.setText("<");
                leftValueInput.setVisibility(View.GONE);
                rightValueInput.setVisibility(View.VISIBLE);
                signText.setVisibility(View.VISIBLE);
                leftBucketTextView.setVisibility(View.VISIBLE);
                rightBucketTextView.setVisibility(View.VISIBLE);
                titleDescriptionTextView.setVisibility(View.VISIBLE);
                break;
            case 2:    //>
            case 3:    //>=
                signText.setText(">");
                leftValueInput.setVisibility(View.GONE);
                rightValueInput.setVisibility(View.VISIBLE);
                signText.setVisibility(View.VISIBLE);
                leftBucketTextView.setVisibility(View.VISIBLE);
                rightBucketTextView.setVisibility(View.VISIBLE);
                titleDescriptionTextView.setVisibility(View.VISIBLE);
                break;
            case 5:    //range
                signText.setText("-");
                leftValueInput.setVisibility(View.VISIBLE);
                rightValueInput.setVisibility(View.VISIBLE);
                signText.setVisibility(View.VISIBLE);
                leftBucketTextView.setVisibility(View.VISIBLE);
                rightBucketTextView.setVisibility(View.VISIBLE);
                titleDescriptionTextView.setVisibility(View.VISIBLE);
                break;
            case 6:    //textArea
                signText.setVisibility(View.GONE);
                leftValueInput.setVisibility(View.GONE);
                rightValueInput.setVisibility(View.GONE);
                leftBucketTextView.setVisibility(View.GONE);
                rightBucketTextView.setVisibility(View.GONE);
                titleDescriptionTextView.setVisibility(View.GONE);
                break;

        }

        // The dot appears only for a non-empty value, green when AnalysisHelper judges the stored
        // result normal and red otherwise; with no value it is INVISIBLE, so it keeps its space in
        // the layout.
        if (mItemResult.getValue() != null && !mItemResult.getValue().equals("")) {
            analysisStateImage.setVisibility(View.VISIBLE);
            analysisStateImage.setImageResource(AnalysisHelper.isNormalResult(mItemResult) ? R.drawable.green_circle : R.drawable.red_circle);
        } else {
            analysisStateImage.setVisibility(View.INVISIBLE);
        }

        // Listeners are removed at the start of every bind and added again here, so a recycled
        // holder has one watcher per field and the setText calls above report nothing.
        itemInput.addTextChangedListener(this);
        leftValueInput.addTextChangedListener(this);
        rightValueInput.addTextChangedListener(this);
    }


    @Override
    public void setInputChangeListener(InputChangeListener<ItemResult> listener) {
        mListener = listener;
    }

    /**
     * Runs after a change to any of the three fields, so the reported result always combines all
     * three current texts, not just the edited one.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        double minRange = 0.0;
        double maxRange = 0.0;
        Item item = mItemResult.getItem();


        //MinRange
        try {
            // Both bound fields are parsed even when hidden; if either does not parse, for example
            // after it is emptied, the edit is dropped with nothing reported and the dot left as
            // it was.
            minRange = Double.parseDouble(leftValueInput.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        //MaxRange
        try {
            maxRange = Double.parseDouble(rightValueInput.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // Single-bound interpret types use the right value for both bounds
        switch (item.getInterpretType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                // For example, type 2 with a right field of 100 sends minRange 100 and maxRange
                // 100, whatever the hidden left field holds.
                minRange = maxRange;
                break;
        }


        // A textArea row keeps its text as typed; elsewhere a value that does not parse is sent as
        // "", which clears the status dot below rather than marking it abnormal.
        String valueText = item.getInterpretType() == 6 ? itemInput.getText().toString() : "";
        try {
            // A value that parses is sent in RESULT_NUMBER_FORMAT form rather than as typed, even
            // for type 6.
            double value = Double.parseDouble(itemInput.getText().toString());
            valueText = Constants.RESULT_NUMBER_FORMAT.format(value);
        } catch (NumberFormatException e) {
        }
        // Built from the bound id and item plus the parsed bounds; mItemResult itself is left
        // unchanged, so each later edit starts again from the bound id and item.
        ItemResult newItemResult = new ItemResult(mItemResult.getId(), mItemResult.getItem(), valueText, "", minRange, maxRange);

        // Add new ItemResult replace old ItemResult into mItemResults
        mListener.onInputChanged(getAdapterPosition(), newItemResult);

        // The dot follows the new result; a NumberFormatException thrown by the analysis is caught
        // and leaves isNormal false, which shows red.
        if (newItemResult.getValue().equals("")) {
            analysisStateImage.setVisibility(View.INVISIBLE);
        } else {
            analysisStateImage.setVisibility(View.VISIBLE);
            boolean isNormal = false;
            try {
                isNormal = AnalysisHelper.isNormalResult(newItemResult);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            analysisStateImage.setImageResource(isNormal ? R.drawable.green_circle : R.drawable.red_circle);
        }
    }


    /**
     * Unused here; all of the work happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

}
