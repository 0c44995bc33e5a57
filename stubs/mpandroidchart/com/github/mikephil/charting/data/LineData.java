/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the classes and members that
 * the app calls, under the library's names. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class LineData {
    private final LineDataSet dataSet;
    private IValueFormatter valueFormatter;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
