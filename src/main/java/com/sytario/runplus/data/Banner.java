/*
 * Holds one banner entry read from a server reply. parseList takes the whole JSON text, checks
 * that the reply reports no error, and hands each element of the "banner" array to fromJson.
 * Fields not given in an element keep their defaults: bannerId is -1, position is 0, and the
 * strings are null.
 */
package com.sytario.runplus.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sytario.runplus.util.AppUtils;

public class Banner {
    int bannerId =-1;
    int position = 0;
    String title ;
    String imageSrc ;
    String link ;


    /**
     * Reads only the keys that are present. If a value has the wrong type, the banner is returned
     * with whatever fields were set before that point.
     */
    public static Banner fromJson(JSONObject jso){
        Banner banner= new Banner();
        try {
            if (jso.has("id"))
                banner.bannerId = jso.getInt("id");
            if (jso.has("pos"))
                banner.position = jso.getInt("pos");
            if (jso.has("title"))
                banner.title = jso.getString("title");
            if (jso.has("src"))
                banner.imageSrc = jso.getString("src");
            if (jso.has("link"))
                banner.link = jso.getString("link");
        } catch (Exception ere) {
        }
        return banner;
    }
    public static ArrayList<Banner> parseList(String content){
        ArrayList<Banner> banners= new ArrayList<>();
        try {
            JSONObject jso = new JSONObject(content);
            // A missing "error" key throws and is logged. A non-zero error or a missing "banner"
            // array gives an empty list rather than null.
            if (jso.getLong("error")==0L &&  jso.has("banner")){
                JSONArray src = jso.getJSONArray("banner");
                for(int i=0; i<src.length();i++)
                    banners.add(fromJson(src.getJSONObject(i)));
            }
        }
        catch (Exception e){
            AppUtils.logEvent("uf_update_Banner_catch",e.getMessage());
        }
        return  banners;
    }

    public int getPosition() {
        return position;
    }

    public String getImageSrc() {
        return imageSrc;
    }


    public String getLink() {
        return link;
    }
}
