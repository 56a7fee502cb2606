// Stand-in for MPAndroidChart (com.github.mikephil.charting): the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    protected XAxisPosition mPosition;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
