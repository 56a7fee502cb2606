/*
 * Chart marker popup for the highlighted entry. refreshContent shows x+1 as the day and y as the
 * usage, formatted with thousands separators and no decimals, then hands off to the superclass.
 * getOffset caches an offset that centres the marker horizontally above the point.
 */
package com.galnozo.myusage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

@SuppressLint("ViewConstructor")
public class UsageChartMarkerView extends MarkerView {

    private TextView valueText;
    private MPPointF offset;

    public UsageChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        DecimalFormat df = new DecimalFormat("###,###,##0");
        // The day is x plus one; for example x=4.0 shows "5", and y=1234.6 shows "1,235" because
        // the pattern has no decimal places.
        String usageDay = df.format((e.getX() + 1));
        String usage = df.format(e.getY());
        valueText.setText("Day:" + usageDay + " Usage:" + usage);
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        if (offset == null) {
            // Computed on the first call and reused afterwards, so it reflects the view's width
            // and height at that moment.
            offset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return offset;
    }

}
