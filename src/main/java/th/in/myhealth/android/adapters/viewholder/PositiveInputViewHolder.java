/*
 * Shows a positive/negative radio pair for one item and lets a second tap on the checked button
 * clear the choice. bindView copies the bound result into a private ItemResult whose range text is
 * the item's default range and whose bounds are zero, then checks the button matching the stored
 * value. onClick sets that copy's value to "Positive", "Negative" or null and passes the same
 * object to the listener given to setInputChangeListener.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.InputChangeListener;
import th.in.myhealth.android.models.ItemResult;

/**
 * View Holder with 2 radio buttons contain Positive, Negative for View type positive-negative-radio
 */
public class PositiveInputViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleText;
    public RadioGroup positiveNegativeRadioGroup;
    public RadioButton positiveRadioButton;
    public RadioButton negativeRadioButton;
    public TextView normalValueText;
    private InputChangeListener<ItemResult> mListener;
    private ItemResult mItemResult;

    public PositiveInputViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.adapter_positive_input_title_text);
        positiveNegativeRadioGroup = itemView.findViewById(R.id.adapter_positive_input_positive_radiogroup);
        positiveRadioButton = itemView.findViewById(R.id.adapter_positive_input_positive_radiobutton);
        negativeRadioButton = itemView.findViewById(R.id.adapter_positive_input_negative_radiobutton);
        normalValueText = itemView.findViewById(R.id.positive_input_adapter_normal_result_text);
    }

    public void bindView(ItemResult itemResult) {
        // A new ItemResult is built, so setValue in onClick changes this holder's copy and not the
        // object the caller passed in.
        mItemResult = new ItemResult(itemResult.getId(), itemResult.getItem(), itemResult.getValue(), itemResult.getItem().getDefaultRange(), 0.0, 0.0);
        titleText.setText(itemResult.getItem().getItem());

        // Cleared first so that a recycled row shows no choice when the value is null or any text
        // other than the two exact strings.
        positiveNegativeRadioGroup.clearCheck();
        if (mItemResult != null && mItemResult.getValue() != null) {
            switch (mItemResult.getValue()) {
                case "Positive":
                    positiveRadioButton.setChecked(true);
                    break;

                case "Negative":
                    negativeRadioButton.setChecked(true);
                    break;
            }
        }

        normalValueText.setText(mItemResult.getItem().getDefaultRange());


        // Make radiobutton can be unchecked.
        positiveRadioButton.setOnClickListener(this);
        negativeRadioButton.setOnClickListener(this);
    }


    public void setInputChangeListener(InputChangeListener<ItemResult> listener) {
        mListener = listener;
    }


    @Override
    public void onClick(View view) {
        // A radio button is already checked when its click arrives, so the stored value is what
        // tells a first tap from a repeat; e.g. with value "Positive", tapping Positive again
        // clears the group and sets the value to null.
        switch (view.getId()) {
            case R.id.adapter_positive_input_positive_radiobutton:
                if (((RadioButton) view).isChecked()) {
                    if (mItemResult.getValue() != null && mItemResult.getValue().equals("Positive")) {
                        positiveNegativeRadioGroup.clearCheck();
                        mItemResult.setValue(null);
                    } else {
                        mItemResult.setValue("Positive");
                    }
                }
                break;

            case R.id.adapter_positive_input_negative_radiobutton:
                if (((RadioButton) view).isChecked()) {
                    if (mItemResult.getValue() != null && mItemResult.getValue().equals("Negative")) {
                        positiveNegativeRadioGroup.clearCheck();
                        mItemResult.setValue(null);
                    } else {
                        mItemResult.setValue("Negative");
                    }
                }
                break;
        }
        // Called on every click, including after a clear with a null value; the listener is used
        // without a null check, so setInputChangeListener must come before any click.
        mListener.onInputChanged(getAdapterPosition(), mItemResult);
    }
}
