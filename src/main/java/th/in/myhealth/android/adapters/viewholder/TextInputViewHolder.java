/*
 * Binds a free-text item result into a row with a title, one input field and a normal-range
 * caption, and reports each edit as a new ItemResult. bindView fills the views and reattaches the
 * holder as the field's TextWatcher. onTextChanged builds the replacement from the bound result's
 * id and item and the field's current text, then passes it to the listener given to
 * setInputChangeListener.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.InputChangeListener;
import th.in.myhealth.android.models.ItemResult;

/**
 * View Holder with 1 text fields for View type text
 */
public class TextInputViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
    public TextView titleText;
    public TextInputEditText resultInput;
    public TextView normalValueText;

    private InputChangeListener<ItemResult> mListener;
    private ItemResult mItemResult;

    public TextInputViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.adapter_text_input_title_text);
        resultInput = itemView.findViewById(R.id.adapter_text_input_result_input);
        normalValueText = itemView.findViewById(R.id.text_input_adapter_normal_result_text);
    }


    public void bindView(ItemResult itemResult) {
        // Detached while the bound value is set, so a recycled holder neither reports it nor
        // collects another watcher.
        resultInput.removeTextChangedListener(this);
        mItemResult = itemResult;
        titleText.setText(mItemResult.getItem().getItem());
        resultInput.setText(mItemResult.getValue());
        // An empty default range is shown as "-", while any other range text is shown unchanged;
        // the "%s" format adds nothing to the text.
        normalValueText.setText(String.format("%s",
                (mItemResult.getItem().getDefaultRange().equals("")) ? "-" : mItemResult.getItem().getDefaultRange()));

        resultInput.addTextChangedListener(this);
    }


    public void setInputChangeListener(InputChangeListener<ItemResult> listener) {
        mListener = listener;
    }


    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each change creates a result with zero bounds and the item's default range; mItemResult
        // is not updated and keeps the value from bindView, and mListener has no null check, so it
        // must be set first.
        ItemResult newItemResult = new ItemResult(mItemResult.getId(), mItemResult.getItem(), resultInput.getText().toString(), mItemResult.getItem().getDefaultRange(), 0.0, 0.0);

        // Add new ItemResult replace old ItemResult into mItemResults
        mListener.onInputChanged(getAdapterPosition(), newItemResult);
    }


    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
