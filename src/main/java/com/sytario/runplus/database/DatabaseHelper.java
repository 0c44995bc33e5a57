/*
 * Creates and rebuilds the app's SQLite schema: onCreate turns the JSON schema from StepDao into a
 * CREATE TABLE statement through buildCreateTableSql and runs it. onUpgrade clears the stored
 * statistics, drops the step table and calls onCreate again, so any version upgrade discards every
 * stored step row.
 */
package com.sytario.runplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sytario.runplus.database.dao.StepDao;
import com.sytario.runplus.statistics.StatisticsPrefs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Columns come out in the key iteration order of the Fields object, each written as name, a
     * space and its type, joined by ", ". An empty Fields object makes the first next() throw;
     * onCreate catches that and only logs it, so no table is created.
     */
    private String buildCreateTableSql(JSONObject schema) throws JSONException {
        StringBuilder out = new StringBuilder();
        out.append("CREATE TABLE ")
                .append(schema.getString("Table"))
                .append("(");

        JSONObject fields = schema.getJSONObject("Fields");

        Iterator<String> fieldNames = fields.keys();
        String currentField = fieldNames.next();
        while (true) {
            out.append(currentField)
                    .append(" ")
                    .append(fields.getString(currentField));
            if (fieldNames.hasNext()) {
                currentField = fieldNames.next();
                out.append(", ");
            } else {
                break;
            }
        }
        out.append(");");
        return out.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String createStepTableSql = buildCreateTableSql(StepDao.buildTableSchema());
            db.execSQL(createStepTableSql);
        } catch (Exception e){
            Log.e("DataBase Create", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StatisticsPrefs(context).getStatisticsDao().clear();

        db.execSQL("DROP TABLE IF EXISTS step");
        onCreate(db);
    }
}
