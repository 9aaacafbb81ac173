/*
 * Formats Y-axis labels as whole numbers with thousands grouping.
 */
package th.in.myhealth.android.helpers;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class ValueFormatYCroodHelper implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public ValueFormatYCroodHelper() {
        // No decimal digits are kept, so 1234.6 shows as "1,235" and 0.4 as "0".
        mFormat = new DecimalFormat("###,###");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value);
    }
}
