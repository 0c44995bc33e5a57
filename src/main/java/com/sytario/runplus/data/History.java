/*
 * Holds a list of MonthInfo entries built from the "month" array of a JSON object. Each element is
 * parsed by MonthInfo.fromJson.
 */
package com.sytario.runplus.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class History {
    public ArrayList<MonthInfo> months =new ArrayList<>() ;
    /**
     * If "month" is missing, the months list is empty. On an exception, the months parsed so far
     * are kept and the error is logged.
     */
    public static History fromJson(JSONObject jso){
        History history=new History();
        try {
            if (jso.has("month")) {
                JSONArray src = jso.getJSONArray("month");
                for(int i=0; i<src.length();i++)
                    history.months.add(MonthInfo.fromJson(src.getJSONObject(i)));
            }
        } catch (Exception ere) {
            Log.e("History",ere.getMessage());
        }
        return history;
    }

}
