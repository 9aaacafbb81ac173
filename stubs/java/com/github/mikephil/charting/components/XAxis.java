// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.components;

/**
 * The x axis, labelled with the chart data's x values.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
