// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.components;

/**
 * The chart legend; the stand-in never draws it.
 */
public class Legend extends ComponentBase {
}
