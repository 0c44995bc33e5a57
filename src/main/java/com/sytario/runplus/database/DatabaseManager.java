/*
 * Holds one DatabaseHelper for runplus.db at version 3 and the connection it opens. open must run
 * before getStepDao, because the DAO wraps whatever connection is current at that moment, and
 * raising the version runs the destructive upgrade.
 */
package com.sytario.runplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytario.runplus.database.dao.StepDao;

public class DatabaseManager {
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public DatabaseManager(Context context) {
        this.helper = new DatabaseHelper(context, "runplus.db", null, 3);
    }

    public void open() {
        if (database != null) {
            if(database.isOpen()) {
                return;
            }
        }

        // If the writable open throws SQLiteException, the fallback is a read-only connection.
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            database = helper.getReadableDatabase();
        }
    }

    public void close() {
        if (database.isOpen()) {
            database.close();
        }
    }

    public StepDao getStepDao() {
        return new StepDao(database);
    }
}
