package com.sytario.runplus.statistics.dao;

import android.content.SharedPreferences;

public class StatisticsDao {
    private SharedPreferences prefs;

    public StatisticsDao(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Empties the whole "statistics" store, the user's record included.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
