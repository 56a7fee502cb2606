// Stand-in for MPAndroidChart (com.github.mikephil.charting): an axis: range, granularity and lines, kept as set.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected float mAxisMinimum;
    protected float mAxisMaximum;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mGranularityEnabled;
    protected float mGranularity = 1f;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /**
     * Only stores the value, whereas MPAndroidChart also turns granularity on here.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }
}
