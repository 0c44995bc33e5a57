/*
 * Builds year, month and day number pickers side by side, each set to today's Persian date, and
 * reads them back as a PersianDate. Changing the year or the month recomputes how many days the
 * day picker offers.
 */
package com.sytario.runplus.sai.persiandatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.sytario.runplus.sai.persiandatepicker.date.PersianDate;
import com.sytario.runplus.util.NumberPickerWithCustomFont;

/**
 * Year, month and day pickers of the Persian calendar, starting at today.
 */
public class PersianDatePicker extends LinearLayout {

    private NumberPicker yearPicker, monthPicker, dayPicker;

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        PersianDate today = new PersianDate(System.currentTimeMillis());
        // Years run from 100 years back up to the current year, so no future year can be picked.
        yearPicker = addPicker(today.getYear() - 100, today.getYear(), today.getYear());
        monthPicker = addPicker(1, 12, today.getMonth());
        dayPicker = addPicker(1, 31, today.getDay());
        NumberPicker.OnValueChangeListener lengthUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthLength();
            }
        };
        // The day picker gets no listener because only the year and month change a month's length;
        // the call below sets the first limit.
        yearPicker.setOnValueChangedListener(lengthUpdater);
        monthPicker.setOnValueChangedListener(lengthUpdater);
        updateMonthLength();
    }

    private NumberPicker addPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPickerWithCustomFont(getContext(), null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker);
        return picker;
    }

    // Months 1-6 have 31 days, 7-11 have 30, and the last has 30 in leap years, 29 otherwise.
    private void updateMonthLength() {
        int month = monthPicker.getValue();
        // A year is leap when its remainder mod 33 is one of eight values. For example, 1403 % 33
        // is 17, so month 12 of 1403 gets 30 days.
        int leapOrder = yearPicker.getValue() % 33;
        boolean leap = leapOrder == 1 || leapOrder == 5 || leapOrder == 9 || leapOrder == 13
                || leapOrder == 17 || leapOrder == 22 || leapOrder == 26 || leapOrder == 30;
        dayPicker.setMaxValue(month <= 6 ? 31 : (month < 12 || leap) ? 30 : 29);
    }

    public PersianDate getDisplayPersianDate() {
        return new PersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }
}
