/*
 * Formats chart entry values with AppUtils.formatValue and appends a fixed suffix; drawChart
 * installs it on both the step data and its data set.
 */
package com.sytario.runplus.util;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SuffixValueFormatter implements IValueFormatter {


    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return AppUtils.formatValue(value) + "ام";
    }

}
