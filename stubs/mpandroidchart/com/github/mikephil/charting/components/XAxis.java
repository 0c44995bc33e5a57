/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the classes and members that
 * the app calls, under the library's names. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition position;

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
