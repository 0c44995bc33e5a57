/*
 * Opens the private shared preferences file named "statistics" and hands out DAOs over it; each
 * getter builds a new DAO, and both wrap this same SharedPreferences instance.
 */
package com.sytario.runplus.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytario.runplus.statistics.dao.RecordsDao;
import com.sytario.runplus.statistics.dao.StatisticsDao;

public class StatisticsPrefs {
    public SharedPreferences prefs;

    public StatisticsPrefs(Context context) {
        this.prefs = context.getSharedPreferences( "statistics" , Context.MODE_PRIVATE );
    }

    public StatisticsDao getStatisticsDao() {
        return new StatisticsDao( prefs );
    }

    public RecordsDao getRecordsDao() {
        return new RecordsDao( prefs );
    }
}
