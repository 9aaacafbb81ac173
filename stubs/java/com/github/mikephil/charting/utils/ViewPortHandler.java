// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.utils;

/**
 * Passed to value formatters only; the stand-in keeps no view port state.
 */
public class ViewPortHandler {
}
