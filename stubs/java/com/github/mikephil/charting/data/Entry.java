// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.data;

/**
 * One point: a y value at an index into the chart's x labels, with optional attached data.
 */
public class Entry {

    private float mVal;
    private int mXIndex;
    private Object mData;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public Entry(float val, int xIndex, Object data) {
        this(val, xIndex);
        mData = data;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
