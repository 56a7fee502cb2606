// Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart legend, kept as set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Each enum here has one constant, whereas MPAndroidChart's offer several (for example TOP and
     * CENTER as well as BOTTOM).
     */
    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendForm {
        SQUARE
    }

    protected boolean mWordWrapEnabled;
    protected LegendVerticalAlignment mVerticalAlignment;
    protected LegendHorizontalAlignment mHorizontalAlignment;
    protected LegendOrientation mOrientation;
    protected boolean mDrawInside;
    protected LegendForm mForm;
    protected float mFormSize;
    protected float mXEntrySpace;
    protected float mYEntrySpace;

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setForm(LegendForm shape) {
        mForm = shape;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
