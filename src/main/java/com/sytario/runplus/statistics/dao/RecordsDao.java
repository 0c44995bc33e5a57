/*
 * Writes the user's record into the given SharedPreferences under fixed keys, with one edit per
 * setter. apply() updates memory at once and writes to disk asynchronously. getPhone gives "" when
 * no phone was stored.
 */
package com.sytario.runplus.statistics.dao;

import android.content.SharedPreferences;

/**
 * The signed-in user's record: phone, password code, the code being verified, state and id.
 */
public class RecordsDao {
    private SharedPreferences prefs;

    public RecordsDao(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setPhone(String phone) {
        prefs.edit().putString("phone", phone).apply();
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    public void setCode(String code) {
        prefs.edit().putString("code", code).apply();
    }

    public void setPendingCode(String code) {
        prefs.edit().putString("pending_code", code).apply();
    }

    public void setUserState(int state) {
        prefs.edit().putInt("user_state", state).apply();
    }

    /**
     * Stored as a long; the tests compare it with the user's parsed id.
     */
    public void setUserId(long userId) {
        prefs.edit().putLong("user_id", userId).apply();
    }
}
