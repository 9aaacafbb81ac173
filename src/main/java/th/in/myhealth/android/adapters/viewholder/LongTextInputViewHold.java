/*
 * Edits a long free-text result in a form row. bindView shows the item's title and current value,
 * and every change to the text builds a fresh ItemResult that goes to the listener together with
 * this holder's adapter position. The listener must be set before the user types.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.adapters.interfaces.InputChangeListener;
import th.in.myhealth.android.models.ItemResult;

public class LongTextInputViewHold extends RecyclerView.ViewHolder implements TextWatcher {

    public TextView titleText;
    public EditText resultInput;

    /**
     * The result last bound; edits copy its id and item but never change it.
     */
    private ItemResult mItemResult;

    private InputChangeListener<ItemResult> mListener;

    public LongTextInputViewHold(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.adapter_text_input_title_text);
        resultInput = (EditText) itemView.findViewById(R.id.adapter_text_input_result_input);
    }

    public void bindView(ItemResult result) {
        resultInput.removeTextChangedListener(this);
        mItemResult = result;
        titleText.setText(mItemResult.getItem().getItem());
        resultInput.setText(mItemResult.getValue());

        // The listener is removed at the start of every bind and added here, after setText, so
        // a holder has one watcher and setting the bound value does not trigger a report.
        resultInput.addTextChangedListener(this);
    }

    public void setInputChangeListener(InputChangeListener<ItemResult> listener) {
        mListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each report carries the whole current text as the value, the item's default range rather
        // than the bound result's range, and zero for the last two values.
        ItemResult newResult = new ItemResult(mItemResult.getId(), mItemResult.getItem(), resultInput.getText().toString()
                , mItemResult.getItem().getDefaultRange(), 0, 0);

        mListener.onInputChanged(getAdapterPosition(), newResult);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
