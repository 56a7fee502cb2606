// Stand-in for MPAndroidChart (com.github.mikephil.charting): line and bar data shown together.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class CombinedData {

    private LineData mLineData;
    private BarData mBarData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public void setData(BarData data) {
        mBarData = data;
    }

    public BarData getBarData() {
        return mBarData;
    }

    /** The index of data among the data that is set, in the library's order (line before bar); -1 if absent. */
    public int getDataIndex(ChartData<?> data) {
        List<ChartData<?>> all = new ArrayList<>();
        if (mLineData != null) {
            all.add(mLineData);
        }
        if (mBarData != null) {
            all.add(mBarData);
        }
        return all.indexOf(data);
    }
}
