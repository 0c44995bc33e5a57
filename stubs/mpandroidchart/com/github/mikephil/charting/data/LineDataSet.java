/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the classes and members that
 * the app calls, under the library's names. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    /**
     * Starts empty in this stub, so getColor before setColors divides by zero, whereas
     * MPAndroidChart's data set starts with one default color.
     */
    protected List<Integer> mColors = new ArrayList<>();
    private final List<Entry> values;
    private final String label;
    private IValueFormatter valueFormatter;
    private Mode mode;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private int fillColor;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private boolean drawValues = true;

    public enum Mode {
        CUBIC_BEZIER
    }

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int color : colors)
            mColors.add(color);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
