// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels of a chart and its data sets. Entry x indexes point into the x labels.
 */
public class ScatterData {

    private List<String> mXVals;
    private List<IScatterDataSet> mDataSets;

    public ScatterData(List<String> xVals, IScatterDataSet dataSet) {
        mXVals = xVals;
        mDataSets = new ArrayList<>();
        mDataSets.add(dataSet);
    }

    public ScatterData(List<String> xVals, List<IScatterDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<IScatterDataSet> getDataSets() {
        return mDataSets;
    }

    /** Sets the formatter on every data set. */
    public void setValueFormatter(ValueFormatter formatter) {
        for (IScatterDataSet set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** Smallest y value of all entries, 0 when there are none. */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (IScatterDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** Largest y value of all entries, 0 when there are none. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (IScatterDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
