// Stand-in for MPAndroidChart v2.2, not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A plain chart view that keeps its data and axes and draws each entry as a dot, with the y
 * labels on the left and the x labels along the bottom.
 */
public class ScatterChart extends View {

    public enum ScatterShape { CIRCLE }

    private ScatterData mData;
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    /**
     * Never drawn in this stub, while MPAndroidChart shows a right axis by default.
     */
    private YAxis mAxisRight = new YAxis();
    /**
     * The legend and the description below are kept but never drawn here, while MPAndroidChart
     * draws both by default.
     */
    private Legend mLegend = new Legend();
    private String mDescription = "Description";
    /**
     * Stored only; this stub paints no grid background, which MPAndroidChart fills by default.
     */
    private boolean mDrawGridBackground = true;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPortHandler mViewPortHandler = new ViewPortHandler();

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the data and redraws. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setData(ScatterData data) {
        mData = data;
        invalidate();
    }

    public ScatterData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the stub draws nothing, whereas MPAndroidChart writes its no-data text in
        // the view.
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        if (max <= min) {
            min = mData.getYMin() - 1;
            max = mData.getYMax() + 1;
        }
        float left = 40 * density;
        float bottom = getHeight() - 20 * density;
        float top = 10 * density;
        List<String> xVals = mData.getXVals();
        float step = (getWidth() - left) / Math.max(1, xVals.size());

        mPaint.setTextSize(mXAxis.getTextSize() * density);
        mPaint.setColor(mXAxis.getTextColor());
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + i * step, getHeight() - 4 * density, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() && mAxisLeft.getLabelCount() > 1) {
            mPaint.setTextSize(mAxisLeft.getTextSize() * density);
            mPaint.setColor(mAxisLeft.getTextColor());
            for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
                float value = min + (max - min) * i / (mAxisLeft.getLabelCount() - 1);
                String label = mAxisLeft.getValueFormatter() != null
                        ? mAxisLeft.getValueFormatter().getFormattedValue(value, mAxisLeft) : String.valueOf(value);
                canvas.drawText(label, 2 * density, bottom - (bottom - top) * (value - min) / (max - min), mPaint);
            }
        }
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            IScatterDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getXIndex() + 0.5f) * step;
                float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
                mPaint.setColor(set.getColor(i));
                canvas.drawCircle(x, y, set.getScatterShapeSize() * density / 2, mPaint);
                if (set.getValueFormatter() != null) {
                    mPaint.setTextSize(set.getValueTextSize() * density);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getVal(), e, s, mViewPortHandler),
                            x, y - set.getScatterShapeSize() * density, mPaint);
                }
            }
        }
    }
}
