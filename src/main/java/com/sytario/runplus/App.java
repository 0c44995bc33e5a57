package com.sytario.runplus;

import android.app.Application;
import android.graphics.Typeface;

import com.squareup.picasso.Picasso;
import com.sytario.runplus.data.Banner;
import com.sytario.runplus.data.DailyStepInfo;
import com.sytario.runplus.data.History;
import com.sytario.runplus.data.Profile;

import java.util.ArrayList;

/**
 * Holds the app-wide state: fonts, the signed-in user, the day records shown on home, the banners
 * and the loaded history.
 */
public class App extends Application {

    public static Typeface fontRegular, fontLight, fontBold;
    // null while nobody is signed in
    public static Profile user;
    public static ArrayList<DailyStepInfo> dailyRecords = new ArrayList<>();
    public static ArrayList<Banner> ads = new ArrayList<>();
    public static History history;
    public static String language = "fa";

    @Override
    public void onCreate() {
        super.onCreate();
        fontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        fontBold = Typeface.create("sans-serif", Typeface.BOLD);
        // Picasso.get() needs its content provider, which only a merged manifest declares, so the
        // singleton is installed here. A process keeps the first one.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadyInstalled) {
        }
    }
}
