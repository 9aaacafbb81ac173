/*
 * Formats chart value labels with thousands grouping and up to three decimals, and ignores the
 * entry, data set and viewport arguments.
 */
package th.in.myhealth.android.helpers;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class ValueFormatHelper implements ValueFormatter {

    private DecimalFormat mFormat;

    public ValueFormatHelper() {
        // For example, 1234.5678 shows as "1,234.568" and 2.0 as "2", with grouping symbols from
        // the default locale.
        mFormat = new DecimalFormat("###,###.###");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return mFormat.format(value);
    }
}
