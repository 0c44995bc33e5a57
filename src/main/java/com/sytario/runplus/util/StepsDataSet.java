package com.sytario.runplus.util;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Color lookup ignores the index and always reads mColors.get(0), so mColors must be non-empty.
 */
public class StepsDataSet extends LineDataSet {


    public StepsDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    // Every index uses the first configured color
    @Override
    public int getColor(int index) {
        return mColors.get(0);
    }
}
