/*
 * Static helpers for the screens: fonts over a view tree, a context bound to a locale, Persian
 * digits and number and duration text, dates, links, a network check, a no-connection toast,
 * keyboard hiding and the reading of server answers. The login, profile and history readers write
 * their results into App's static fields, and the login reader also stores the phone and code
 * through RecordsDao. The profile and history readers and isSuccess share successAnswer's rule
 * that an answer counts only when it parses and reports error 0.
 */
package com.sytario.runplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.data.History;
import com.sytario.runplus.data.Profile;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.statistics.dao.RecordsDao;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    // Sets the typeface of every text view under view.
    public static void setFont(Typeface typeface, View view) {
        // TextView subclasses such as buttons and edit texts match the first branch. Groups are
        // walked depth first, so nested layouts get the font too.
        if (view instanceof TextView)
            ((TextView) view).setTypeface(typeface);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setFont(typeface, ((ViewGroup) view).getChildAt(i));
    }

    public static Context updateLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Works on a copy so the resources' own configuration is untouched; the locale holds only
        // in the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The layout direction follows the locale, so "fa" gives a right-to-left layout.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    // Western digits become Persian ones: "12 x" gives "۱۲ x".
    public static String toPersianDigits(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++)
            if (out.charAt(i) >= '0' && out.charAt(i) <= '9')
                out.setCharAt(i, (char) (out.charAt(i) - '0' + '\u06f0'));
        return out.toString();
    }

    public static String formatNumber(int number) {
        return toPersianDigits(String.valueOf(number));
    }

    public static String formatValue(float value) {
        // The cast truncates toward zero: 3.9 gives "۳" and -2.5 gives "-۲".
        return formatNumber((int) value);
    }

    // h:mm:ss, e.g. 3725 seconds give 1:02:05
    public static String formatDuration(long seconds) {
        // Hours don't wrap at a day: 90000 seconds give 25:00:00.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static Date parseDate(String date) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat instances keep parse
        // state. Text whose start can't be read as a date throws ParseException.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(date);
    }

    public static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    // A null url, a banner slot that no banner filled, opens nothing.
    public static void openUrl(String url, Activity activity) {
        if (url != null)
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void logEvent(String event, String detail) {
        // String.valueOf logs a null detail as "null".
        Log.d(event, String.valueOf(detail));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // 21 (verify) and 31 (sign-up, login): there is no network connection.
    public static void showMessage(int code, Activity activity, Context context) {
        // Any other code shows nothing.
        if (code == 21 || code == 31)
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 0 when the server accepts the login: App.user is set and the phone and code are kept. 2 when
     * it answers error 2, no such account; 1 otherwise.
     */
    public static int handleLoginResponse(JSONObject response, Context context, String phone, String code) {
        // A missing error field counts as 1, so an answer without it fails: {"error":5} gives 1
        // and {"error":2} gives 2.
        int error = response.optInt("error", 1);
        if (error != 0)
            return error == 2 ? 2 : 1;
        // App.user is set before the phone and code are stored, and all three happen only on
        // success.
        App.user = Profile.fromJson(response);
        RecordsDao records = new StatisticsPrefs(context).getRecordsDao();
        records.setPhone(phone);
        records.setCode(code);
        return 0;
    }

    /**
     * 2 for the server's error 2, 20 when the answer can't be read, else the server's state for
     * the verify screen.
     */
    public static int parseRegisterResponse(String response, Context context, String phone) {
        try {
            JSONObject answer = new JSONObject(response);
            // Error 2 is checked before state, so an answer with error 2 needs no state field.
            if (answer.getInt("error") == 2)
                return 2;
            return answer.getInt("state");
        } catch (Exception e) {
            // Unreadable JSON, or a missing error or state field, gives 20.
            return 20;
        }
    }

    // the answer when it reads and reports error 0, else null
    private static JSONObject successAnswer(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // getInt throws on a missing error field, and the catch turns that into null.
            return answer.getInt("error") == 0 ? answer : null;
        } catch (Exception e) {
            return null;
        }
    }

    // true on error 0, with App.user made from the answer
    public static boolean parseProfileResponse(String response) {
        JSONObject answer = successAnswer(response);
        if (answer == null)
            return false;
        App.user = Profile.fromJson(answer);
        return true;
    }

    public static boolean isSuccess(String response) {
        return successAnswer(response) != null;
    }

    // the history answer: error 0, and App.history made from it
    public static boolean parseHistoryResponse(String response) {
        JSONObject answer = successAnswer(response);
        if (answer == null)
            return false;
        App.history = History.fromJson(answer);
        return true;
    }
}
