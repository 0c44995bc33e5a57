package com.sytario.runplus.sai.persiandatepicker.date;

import java.util.Calendar;

/**
 * A day of the Persian (Solar Hijri) calendar.
 */
public class PersianDate {
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year, month, day;

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The Persian day of the given time in the default time zone: 2024-03-20 is 1403/01/01.
     */
    public PersianDate(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int gy = c.get(Calendar.YEAR);
        int gm = c.get(Calendar.MONTH) + 1;
        int gd = c.get(Calendar.DAY_OF_MONTH);
        // days since a fixed epoch, then whole 33-year, 4-year and 1-year cycles of the Persian
        // calendar
        int gy2 = (gm > 2) ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // the first six months have 31 days, the next ones 30
        if (days < 186) {
            month = 1 + days / 31;
            day = 1 + days % 31;
        } else {
            month = 7 + (days - 186) / 30;
            day = 1 + (days - 186) % 30;
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    // yyyy/MM/dd, e.g. 1403/01/01
    public String getFormattedDate() {
        return String.format(java.util.Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
