package com.sytario.runplus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytario.runplus.AMain.StepCounterService;
import com.sytario.runplus.Accounting.LoginActivity;
import com.sytario.runplus.Accounting.ProfileFragment;
import com.sytario.runplus.chart.DiagramFragment;
import com.sytario.runplus.data.StepSample;
import com.sytario.runplus.database.DatabaseManager;
import com.sytario.runplus.fragments.AboutFragment;
import com.sytario.runplus.fragments.ClubFragment;
import com.sytario.runplus.fragments.ContactFragment;
import com.sytario.runplus.fragments.FaqFragment;
import com.sytario.runplus.fragments.HomeFragment;
import com.sytario.runplus.sai.persiandatepicker.date.PersianDate;
import com.sytario.runplus.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * The fragment currently placed in the main container, or null if none is there.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.am_fl_container);
    }

    @Test
    public void startShowsHomeStartsTheStepCounterAndFillsTheBanners() throws Exception {
        // setupActivity runs the activity through create, start and resume, so home and the step
        // counter service are already in place.
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(activity.getString(R.string.title_home),
                ((TextView) activity.findViewById(R.id.header_tv_title)).getText().toString());
        // The first service started is the step counter.
        assertEquals(StepCounterService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        final int[] slots = {R.id.hfn_iv_image1, R.id.hfn_iv_image2, R.id.hfn_iv_image3, R.id.hfn_iv_image4};
        // The banners fill in from background requests, so the test polls until every one of the
        // four slots has a drawable.
        waitFor(() -> {
            for (int slot : slots)
                if (((ImageView) activity.findViewById(slot)).getDrawable() == null)
                    return false;
            return true;
        });
        activity.findViewById(R.id.hfn_iv_image3).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A click on the third banner opens its link in a viewer.
        assertEquals("https://service.example/race.php", opened.getDataString());
    }

    @Test
    public void menuReachesEveryScreenWithItsTitleAndBackReturnsHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Class<?>[] screens = {HomeFragment.class, AboutFragment.class, ProfileFragment.class,
                DiagramFragment.class, ClubFragment.class, FaqFragment.class, ContactFragment.class};
        TextView title = activity.findViewById(R.id.header_tv_title);
        // Walks the menu from its last item down to the first, so the loop ends on home. Menu
        // index i matches screens[i]. Each pass reopens the popup, clicks the item and idles the
        // main looper so the fragment transaction commits before the fragment and title are
        // checked.
        for (int i = screens.length - 1; i >= 0; i--) {
            activity.findViewById(R.id.header_ib_menu).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem item = menu.getMenu().getItem(i);
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            shadowOf(activity.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(shown(activity)));
            assertEquals(item.getTitle(), title.getText().toString());
        }
        activity.findViewById(R.id.header_ib_menu).performClick();
        // Item 6 is contact. Back from any screen returns to home, screen 0.
        MenuItem contact = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(6);
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(contact);
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, activity.currentScreen);
        assertTrue(shown(activity) instanceof HomeFragment);

        activity.findViewById(R.id.header_ib_share).performClick();
        // Sharing wraps a send intent carrying share_text in a chooser.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(activity.getString(R.string.share_text),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the profile button: the login without a user, the profile after it succeeds
        activity.findViewById(R.id.header_ib_profile).performClick();
        // With no user, the profile button starts login for a result. RESULT_OK then opens the
        // profile.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ProfileFragment);
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        // Any non-null App.user, even an empty Profile, skips the login and leads straight to
        // screen 11.
        App.user = new com.sytario.runplus.data.Profile();
        activity.findViewById(R.id.header_ib_profile).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(11, activity.currentScreen);
    }

    @Test
    public void homeEntriesAskForLoginWithoutAUser() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.hfn_iv_chart).performClick();
        // Without a user, the chart entry shows a toast and also starts login for a result.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ShadowToast.reset();
        activity.findViewById(R.id.hfn_tv_radinbon_number).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The steps-number entry only toasts and stays on home.
        assertEquals(0, activity.currentScreen);

        // Once signUp sets App.user, both entries open their screens directly, with no idle
        // needed.
        signUp("09120000005");
        activity.findViewById(R.id.hfn_tv_radinbon_number).performClick();
        assertEquals(11, activity.currentScreen);
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.hfn_iv_chart).performClick();
        assertEquals(17, activity.currentScreen);
    }

    /**
     * An exact time on a day daysBack days before today, with milliseconds zeroed so the gaps
     * between samples are whole seconds.
     */
    private static long todayAt(int daysBack, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Opens and closes its own DatabaseManager on each call, so it can be used before any activity
     * exists. It is static for DataTest's use.
     */
    static void addSample(long time, int steps) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.open();
        StepSample sample = new StepSample();
        sample.setTime(time);
        sample.setSteps(steps);
        db.getStepDao().insertRecord(sample);
        db.close();
    }

    // the day page showing the day daysBack days before today
    private static View page(ViewPager pager, int daysBack) {
        // Day pages are matched by their date label, the Persian date in Persian digits. Only
        // pages currently attached to the pager are searched, and an AssertionError is thrown when
        // none matches.
        String date = AppUtils.toPersianDigits(new PersianDate(todayAt(daysBack, 12, 0, 0)).getFormattedDate());
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((TextView) pager.getChildAt(i).findViewById(R.id.dia_tv_date)).getText().toString().equals(date))
                return pager.getChildAt(i);
        throw new AssertionError("no page for " + date);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsEachDaysStepsAndTimesAndFollowsNewSteps() {
        // today: 50 steps in 40 s of walking, then 240 steps in 80 s of running
        addSample(todayAt(0, 10, 0, 0), 100);
        addSample(todayAt(0, 10, 0, 20), 130);
        addSample(todayAt(0, 10, 0, 40), 150);
        // The jump from 150 to 1000 comes an hour after the last sample, so those 850 steps fall
        // across a gap and do not count. 1000 to 1240 over 80 s is 3 steps a second, which is
        // running. Today totals 50 + 240 = 290.
        addSample(todayAt(0, 11, 0, 0), 1000);
        addSample(todayAt(0, 11, 0, 40), 1120);
        addSample(todayAt(0, 11, 1, 20), 1240);
        addSample(todayAt(1, 9, 0, 0), 10);
        // Yesterday: 30 steps in 30 s.
        addSample(todayAt(1, 9, 0, 30), 40);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.hfn_vp_gums);
        // The pager offers ten day pages.
        assertEquals(10, pager.getAdapter().getCount());
        View today = page(pager, 0);
        assertEquals(AppUtils.toPersianDigits("290 قدم"), text(today, R.id.dia_tv_totalsteps));
        assertEquals(AppUtils.toPersianDigits("0:00:40"), text(today, R.id.dia_tv_walk));
        assertEquals(AppUtils.toPersianDigits("0:01:20"), text(today, R.id.dia_tv_run));
        assertEquals(AppUtils.toPersianDigits("30 قدم"), text(page(pager, 1), R.id.dia_tv_totalsteps));

        // Each right click moves one day further back, so two clicks land on the day two days ago,
        // which has no samples and shows the no-data text.
        activity.findViewById(R.id.hfn_iv_right).performClick();
        activity.findViewById(R.id.hfn_iv_right).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("عدم وجود اطلاعات", text(page(pager, 2), R.id.dia_tv_totalsteps));
        // A left click moves one day nearer to today.
        activity.findViewById(R.id.hfn_iv_left).performClick();
        assertEquals(1, pager.getCurrentItem());

        // another screen over home and back: new steps still show
        controller.pause().resume();
        // 60 more steps 20 s after the last sample keep the running segment going, so today
        // becomes 350. The step_changed broadcast, delivered on the idle, must still reach the
        // home screen after the pause and resume.
        addSample(todayAt(0, 11, 1, 40), 1300);
        activity.sendBroadcast(new Intent("com.sytario.runplus.step_changed"));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(AppUtils.toPersianDigits("350 قدم"), text(page(pager, 0), R.id.dia_tv_totalsteps));
    }
}
