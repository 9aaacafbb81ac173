package th.in.myhealth.android.adapters.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import th.in.myhealth.android.R;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

/**
 * Shows an item's long text result; a value containing "http" is made tappable.
 */
public class ItemLongTextResultViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView resultText;

    public ItemLongTextResultViewHolder(View itemView) {
        super(itemView);

        titleText = (TextView) itemView.findViewById(R.id.item_result_adapter_description_text);
        resultText = (TextView) itemView.findViewById(R.id.item_result_adapter_result_text);
    }

    public void bindView(ItemResult result) {
        Item item = result.getItem();

        titleText.setText(item.getItem());

        // The value is assumed to be non-null; contains would throw on null.
        final String url = result.getValue();

        // This is only a substring check; the address opened is the text from "http" up to the
        // next whitespace, so a link inside ordinary text opens on its own.
        if (url.contains("http")) {
            SpannableString spannable = new SpannableString(url);

            // The span covers the whole text, so a tap anywhere on it opens the address in a viewer.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url.substring(url.indexOf("http")).split("\\s")[0])));
                }
            }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            resultText.setText(spannable, TextView.BufferType.SPANNABLE);
            // Without a movement method, the clickable span would not receive taps.
            resultText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // The else branch does not clear the movement method, so a recycled row may keep the
            // one set for a link.
            resultText.setText(url);
        }
    }
}
