/*
 * Reads and writes rows of the step table on a connection supplied by the caller. buildTableSchema
 * describes the table for DatabaseHelper, insertRecord maps a StepSample to column values, and
 * findBetween queries a time range and turns each cursor row back into a StepSample.
 */
package com.sytario.runplus.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.runplus.data.StepSample;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StepDao {
    private SQLiteDatabase database;

    public StepDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Column indexes are looked up by name for each row, so this works with SELECT * whatever
     * order the columns are in.
     */
    private StepSample cursorToRecord(Cursor cursor) {
        StepSample record = new StepSample();

        int idIndex = cursor.getColumnIndex("id");
        int countIndex = cursor.getColumnIndex("count");
        int timeIndex = cursor.getColumnIndex("time");
        int stateIndex = cursor.getColumnIndex("state");

        record.setType(cursor.getInt(idIndex));
        record.setSteps(cursor.getInt(countIndex));
        record.setTime(cursor.getLong(timeIndex));
        record.setMinInterval(cursor.getInt(stateIndex));

        return record;
    }

    public static JSONObject buildTableSchema() throws JSONException {
        JSONObject tableSchema = new JSONObject();
        JSONObject tableFields = new JSONObject();

        tableSchema.put("Table", "step");

        tableFields.put("id", "INTEGER PRIMARY KEY");
        tableFields.put("count", "TEXT");
        tableFields.put("time", "TEXT");
        tableFields.put("state", "INTEGER");

        tableSchema.put("Fields", tableFields);

        return tableSchema;
    }

    /**
     * id is left out, so the INTEGER PRIMARY KEY column gets its value from SQLite on insert.
     */
    private ContentValues toContentValues(StepSample record) {
        ContentValues values = new ContentValues();
        values.put("count", record.getSteps());
        values.put("time", record.getTime());
        values.put("state", record.getMinInterval());
        return values;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
     */
    public long insertRecord(StepSample record) {
        ContentValues values = toContentValues(record);
        return database.insert("step", null, values);
    }

    /**
     * Both bounds are exclusive and rows come back sorted by time. A range with no matches yields
     * an empty list, and the cursor is closed before returning in either case.
     */
    public List<StepSample> findBetween(long startTime, long endTime) {
        String selection = " time > " + startTime + " AND time < " + endTime;
        String sql = "SELECT * FROM step WHERE" + selection + " ORDER BY time;";
        Cursor cursor = database.rawQuery(sql, null);

        List<StepSample> records = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                StepSample record = cursorToRecord(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    public int deleteAll(){
        return database.delete("step", "", null);
    }


}
