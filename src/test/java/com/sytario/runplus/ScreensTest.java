package com.sytario.runplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytario.runplus.AMain.StepCounterFitActivity;
import com.sytario.runplus.Accounting.ChargeActivity;
import com.sytario.runplus.Accounting.CompleteProfileActivity;
import com.sytario.runplus.Accounting.LoginActivity;
import com.sytario.runplus.database.DatabaseManager;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole window for the view.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets up a fresh MainActivity, switches to the screen with empty extra arguments, and idles
     * the main looper so the fragment transaction and posted work run before the return.
     */
    private static MainActivity show(int screen) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.showScreen(screen, "", "", "");
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Posts a full profile, weight 70 and height 175, using the token left by signUp, so it must
     * follow signUp. Reading the answer refreshes App.user.
     */
    private void completeProfile() throws Exception {
        String answer = HttpClient.post("https://api.example/ws/profile.php", new JSONObject()
                .put("token", App.user.getToken()).put("u_fname", "علی").put("u_lname", "رضایی")
                .put("u_weight", "70").put("u_height", "175").put("u_birth_date", "1370/01/01").toString());
        assertTrue(AppUtils.parseProfileResponse(answer));
    }

    @Test
    public void historyShowsTheServersMonthsWithTheirAverageTotalAndRecord() throws Exception {
        signUp("09126666666");
        HttpClient.post("https://api.example/ws/register_radinbon.php", new JSONObject()
                .put("token", App.user.getToken()).put("daily_info", new JSONArray().put(new JSONObject()
                        .put("date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()))
                        .put("walk", 3000).put("walking_time", 600).put("running_time", 0))).toString());
        MainActivity activity = show(17);
        final ViewPager pager = activity.findViewById(R.id.fd_vp_main);
        // The pager is filled once the background request ends, so the test polls until it has an
        // adapter and a page.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // The pager offers twelve month pages, and the first child is the current month.
        assertEquals(12, pager.getAdapter().getCount());
        View thisMonth = pager.getChildAt(0);
        assertEquals(AppUtils.toPersianDigits(new SimpleDateFormat("yyyy/MM").format(new Date())), text(thisMonth, R.id.hfn_b_Refresh));
        int days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The average divides the month total by today's day of the month with integer division.
        // For example, on the 7th, 3000 / 7 gives 428.
        assertEquals(AppUtils.formatNumber(3000 / days) + " قدم", text(thisMonth, R.id.adm_tv_avg_month));
        assertEquals(AppUtils.formatNumber(3000) + " قدم", text(thisMonth, R.id.adm_tv_step_month));
        assertEquals(AppUtils.formatNumber(3000) + " قدم", text(thisMonth, R.id.adm_tv_record));

        // leaving the screen before its request ends
        activity.showScreen(17, "", "", "");
        // A second history request starts and the screen changes to about before that request can
        // finish.
        activity.showScreen(5, "", "", "");
        shadowOf(activity.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // Queues a task on AsyncTask's serial executor and waits for it. That executor runs tasks
        // in order, so work queued there before this task ends first. The idle then delivers any
        // posted result, and the screen must still be 5.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(5, activity.currentScreen);
    }

    @Test
    public void profileShowsTheUserOpensItsEntriesAndLogsOut() throws Exception {
        signUp("09127777777");
        completeProfile();
        MainActivityTest.addSample(System.currentTimeMillis(), 10);
        // Samples are added after sign-up so the logout below has something to delete.
        MainActivity activity = show(11);
        assertEquals("علی", text(activity, R.id.fp_tv_name));
        assertEquals(AppUtils.toPersianDigits("09127777777"), text(activity, R.id.fp_tv_mobile));
        // BMI is weight over height in metres squared: 70 / 3.0625 = 22.857…, shown as 22.86.
        assertEquals(AppUtils.toPersianDigits(String.format("%.2f", 70 / (1.75 * 1.75))), text(activity, R.id.fp_tv_bmi));
        // The started service is taken off the queue so that only activities are checked next.
        // With a full profile, opening the profile starts no activity.
        shadowOf(activity).getNextStartedService();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.fp_bt_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Editing opens the profile form with type 1.
        assertEquals(1, edit.getIntExtra("type", -1));
        activity.findViewById(R.id.fp_bt_charg).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fp_btn_store).performClick();
        assertEquals("http://service.example", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.fp_tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(App.user);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("statistics", Context.MODE_PRIVATE).getString("code", null));
        DatabaseManager db = new DatabaseManager(activity);
        db.open();
        assertEquals(0, db.getStepDao().findBetween(0, Long.MAX_VALUE).size());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, activity.currentScreen);
    }

    @Test
    public void profileSendsAnIncompleteUserToCompleteIt() throws Exception {
        signUp("09128888888");
        MainActivity activity = show(11);
        // A user who has only signed up is sent straight to the profile form, with type 0.
        Intent complete = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteProfileActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(0, complete.getIntExtra("type", -1));
        activity.findViewById(R.id.hfn_iv_namodars).performClick();
        // The profile's charts button opens screen 17.
        assertEquals(17, activity.currentScreen);
    }

    @Test
    public void textScreensShowTheirContent() {
        // Screens 5 and 18 share one layout and differ only in their text. The FAQ screen, 19,
        // loads a page into a WebView.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.abouts), text(show(5), R.id.fa_jtv_comment_about));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_club), text(show(18), R.id.fa_jtv_comment_about));
        WebView faq = show(19).findViewById(R.id.faqf_wv_main);
        assertEquals("https://www.faqhost.example/faq.php", shadowOf(faq).getLastLoadedUrl());
        ViewGroup contact = show(MainActivity.SCREEN_CONTACT).findViewById(R.id.mll);
        // The contact text is the first child of the contact container.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_text), ((TextView) contact.getChildAt(0)).getText().toString());
    }

    @Test
    public void chargeAndStepCounterFitScreensShowTheirLayouts() {
        ChargeActivity charge = Robolectric.setupActivity(ChargeActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.charge_account), text(charge, R.id.as_tv_charge));
        ViewGroup content = Robolectric.setupActivity(StepCounterFitActivity.class).findViewById(android.R.id.content);
        // The fit screen's root holds exactly one child, and its background is not the main
        // colour.
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());
        int logoColour = RuntimeEnvironment.getApplication().getResources().getColor(R.color.main);
        assertNotEquals(logoColour, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }
}
