// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * What ScatterData and ScatterChart read from a data set.
 */
public interface IScatterDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** Colour of the entry at this index; the colours repeat when there are fewer of them. */
    int getColor(int index);

    float getScatterShapeSize();

    float getValueTextSize();

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);
}
