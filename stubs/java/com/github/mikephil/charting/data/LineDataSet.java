// Stand-in for MPAndroidChart (com.github.mikephil.charting): a line data set.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Holds the line style settings exactly as given, while the library converts widths and radii from
 * dp to pixels.
 */
public class LineDataSet extends DataSet<Entry> {

    public enum Mode {
        LINEAR
    }

    protected int mFillColor;
    protected float mLineWidth;
    protected int mCircleColor;
    protected int mCircleHoleColor;
    protected float mCircleRadius;
    protected float mCircleHoleRadius;
    protected Mode mMode = Mode.LINEAR;
    protected float[] mDashedLine;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleHoleColor(int color) {
        mCircleHoleColor = color;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCircleHoleRadius(float holeRadius) {
        mCircleHoleRadius = holeRadius;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashedLine = new float[] {lineLength, spaceLength, phase};
    }
}
