// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * A y axis: its range from calculate, how many labels to show and how to format them.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    private float mAxisMinimum;
    private float mAxisMaximum;
    private int mLabelCount = 6;
    private YAxisValueFormatter mValueFormatter;

    /** Takes the data's y range as the axis range. */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = dataMin;
        mAxisMaximum = dataMax;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** The count is kept as given; force is not used by the stand-in. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
