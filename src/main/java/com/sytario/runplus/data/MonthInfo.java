/*
 * Holds a month name and a list of integer values read from a JSON object's "name" and "days"
 * keys.
 */
package com.sytario.runplus.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthInfo {
    String name;
    public ArrayList<Integer> days =new ArrayList<>() ;
    /**
     * A non-integer entry in "days" stops the loop. The values added before it stay, and the error
     * is logged under the "History" tag.
     */
    public static  MonthInfo fromJson(JSONObject jso){
        MonthInfo d=new MonthInfo();
        try {
            if (jso.has("name"))
                d.name = jso.getString("name");
            if (jso.has("days")) {
                JSONArray src = jso.getJSONArray("days");
                for(int i=0; i<src.length();i++)
                    d.days.add(src.getInt(i));
            }
        } catch (Exception ere) {
               Log.e("History",ere.getMessage());
        }
        return d;
    }

    public String getName() {
        return name;
    }
}
