// Stand-in for MPAndroidChart (com.github.mikephil.charting): a plain View that keeps the data, highlight and listener it is given; it draws no chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public class CombinedChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private CombinedData data;
    private Highlight highlight;
    /**
     * Only stored: nothing here handles touches, so it is never called, whereas MPAndroidChart
     * calls it when a value is tapped.
     */
    private OnChartValueSelectedListener listener;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CombinedData data) {
        this.data = data;
    }

    /** Nothing is drawn, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    /** Keeps the highlight (null clears it); like the library, without calling the listener. */
    public void highlightValue(Highlight highlight) {
        this.highlight = highlight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** The entry's own x/y: there are no pixel coordinates without drawing. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        return new MPPointF(e.getX(), e.getY());
    }

    /**
     * Does nothing here, whereas MPAndroidChart animates the chart along both axes over the given
     * milliseconds.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void fitScreen() {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }
}
