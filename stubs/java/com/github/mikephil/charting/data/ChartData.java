// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data sets of one chart type.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

    protected final List<T> mDataSets;

    @SafeVarargs
    protected ChartData(T... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }
}
