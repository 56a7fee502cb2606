// Stand-in for MPAndroidChart (com.github.mikephil.charting): a highlighted value.
package com.github.mikephil.charting.highlight;

/**
 * Stores x and indices but, unlike the library, has no getters.
 */
public class Highlight {

    private final float mX;
    private final int mDataSetIndex;
    private final int mStackIndex;
    private int mDataIndex = -1;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        mX = x;
        mDataSetIndex = dataSetIndex;
        mStackIndex = stackIndex;
    }

    public void setDataIndex(int index) {
        mDataIndex = index;
    }
}
