// Stand-in for MPAndroidChart (com.github.mikephil.charting): the left or right y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
