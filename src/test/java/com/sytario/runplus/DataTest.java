package com.sytario.runplus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.runplus.data.DailyStepInfo;
import com.sytario.runplus.data.StepSample;
import com.sytario.runplus.database.DatabaseHelper;
import com.sytario.runplus.database.DatabaseManager;
import com.sytario.runplus.database.dao.StepDao;
import com.sytario.runplus.sai.persiandatepicker.date.PersianDate;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.PhoneValidator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataTest extends AppTestBase {

    /**
     * Noon of the day daysBack days before today, plus the given seconds. For example, at(1, 20)
     * is 12:00:20 yesterday. The millisecond field keeps the value it had when the Calendar was
     * created.
     */
    private static long at(int daysBack, int seconds) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, seconds);
        return c.getTimeInMillis();
    }

    // a day's totals from samples given as seconds after noon and the running step count
    private static DailyStepInfo day(int daysBack, int... secondsAndCounts) {
        // The varargs are read as pairs of seconds and running count, so an odd trailing value
        // throws ArrayIndexOutOfBoundsException. With no values, no sample is inserted.
        for (int i = 0; i < secondsAndCounts.length; i += 2)
            MainActivityTest.addSample(at(daysBack, secondsAndCounts[i]), secondsAndCounts[i + 1]);
        // The day to total is chosen by the noon timestamp of that same day, so only that day's
        // samples count.
        DailyStepInfo info = new DailyStepInfo(RuntimeEnvironment.getApplication(), new java.util.Date(at(daysBack, 0)));
        info.computeTotals();
        return info;
    }

    @Test
    public void samplesFormSegmentsSplitIntoWalkingAndRunning() {
        // a gap of 50 s or more ends a segment, and the steps across it are not counted
        DailyStepInfo gap = day(1, 0, 100, 20, 130, 40, 150, 120, 160, 130, 175);
        // The first three samples form one segment: 50 steps in 40 s. The sample at 120 s comes 80
        // s after the one at 40 s, so a new segment starts, with 15 steps in 10 s. The 10 steps
        // across the gap are dropped, giving 50 + 15 = 65 steps and 40 + 10 = 50 s.
        assertEquals(65, gap.getSteps());
        assertEquals(50, gap.getWalkingTime());
        assertEquals(0, gap.getRunningTime());
        // above 2.6 steps a second is running
        DailyStepInfo run = day(2, 0, 0, 40, 150, 80, 300);
        // 300 steps in 80 s is 3.75 steps a second, which is above 2.6, so all 80 s count as
        // running.
        assertEquals(80, run.getRunningTime());
        assertEquals(0, run.getWalkingTime());
        DailyStepInfo boundary = day(3, 0, 0, 40, 100, 80, 160, 100, 260);
        // 260 steps in 100 s is exactly 2.6 steps a second, not above it. The whole segment stays
        // walking, even though its last 20 s alone ran at 5 steps a second.
        assertEquals(100, boundary.getWalkingTime());
        // segments of 5 s or less are walking however fast
        assertEquals(4, day(4, 0, 0, 4, 100).getWalkingTime());
        // A day with no samples reports -1 steps instead of 0.
        assertEquals(-1, day(5).getSteps());
    }

    @Test
    public void dailySyncPostsEachDaySinceTheLastUpdateAndFetchesTheServersRecords() throws Exception {
        // signUp sets App.user, which the register and fetch calls below need.
        signUp("09120000017");
        MainActivityTest.addSample(at(3, 0), 100);
        MainActivityTest.addSample(at(3, 20), 130);
        // 40 steps in the last 19 s give today's day its steps.
        MainActivityTest.addSample(System.currentTimeMillis() - 20000, 10);
        MainActivityTest.addSample(System.currentTimeMillis() - 1000, 50);
        Context context = RuntimeEnvironment.getApplication();
        JSONArray days = DailyStepInfo.buildDailyInfoJson(context, new java.util.Date(at(3, 0)));
        // Starting three days back yields one entry for each day through today: 3, 2, 1 and 0 days
        // back. The empty day two days back is sent with walk = -1.
        assertEquals(4, days.length());
        assertEquals(-1, days.getJSONObject(1).getInt("walk"));

        // Both calls return 0 on success. Only the two days that have samples come back as
        // records, today's 40 steps first and then the 30 from three days ago.
        assertEquals(0, DailyStepInfo.registerDailyInfo(context, new java.util.Date(at(3, 0))));
        assertEquals(0, DailyStepInfo.fetchDailyInfo());
        assertEquals(2, App.dailyRecords.size());
        assertEquals(40, App.dailyRecords.get(0).getSteps());
        assertEquals(30, App.dailyRecords.get(1).getSteps());
    }

    @Test
    public void aDatabaseVersionChangeClearsTheStatisticsStoreAndRecreatesTheStepTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the file at version 2 through DatabaseHelper directly, so a stored sample and a
        // saved phone exist before DatabaseManager opens it at its own version.
        SQLiteDatabase old = new DatabaseHelper(context, "runplus.db", null, 2).getWritableDatabase();
        StepSample sample = new StepSample();
        sample.setTime(at(0, 0));
        new StepDao(old).insertRecord(sample);
        old.close();
        new StatisticsPrefs(context).getRecordsDao().setPhone("09121234567");

        DatabaseManager db = new DatabaseManager(context);
        db.open();
        // After the version change the old sample is gone and the statistics phone reads as an
        // empty string. The insert that follows shows the step table was recreated, not just
        // dropped.
        assertEquals(0, db.getStepDao().findBetween(0, Long.MAX_VALUE).size());
        assertEquals("", new StatisticsPrefs(context).getRecordsDao().getPhone());
        db.getStepDao().insertRecord(sample);
        assertEquals(1, db.getStepDao().findBetween(0, Long.MAX_VALUE).size());
        db.close();
    }

    private static String persian(int year, int month, int day) {
        // GregorianCalendar months are zero-based, hence month - 1. Noon keeps the time away from
        // the day boundaries.
        return new PersianDate(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis()).getFormattedDate();
    }

    @Test
    public void gregorianDaysBecomePersianDates() {
        // Each case crosses a boundary of the Persian year: the first day, the end of the 31-day
        // half, and the 30th of the last month of 1403 just before 1404 starts.
        assertEquals("1403/01/01", persian(2024, 3, 20));
        assertEquals("1403/06/31", persian(2024, 9, 21));
        assertEquals("1403/07/01", persian(2024, 9, 22));
        assertEquals("1403/12/30", persian(2025, 3, 20));
        assertEquals("1404/01/01", persian(2025, 3, 21));
        assertEquals("1370/01/01", persian(1991, 3, 21));
    }

    @Test
    public void onlyIranianMobileNumbersPass() {
        // Valid numbers have exactly 11 digits and start with 09. Ten or twelve digits, an 08
        // prefix or a letter all fail.
        assertTrue(PhoneValidator.isValidPhone("09121234567"));
        assertFalse(PhoneValidator.isValidPhone("0912123456"));
        assertFalse(PhoneValidator.isValidPhone("091212345678"));
        assertFalse(PhoneValidator.isValidPhone("08121234567"));
        assertFalse(PhoneValidator.isValidPhone("0912123456a"));
    }

    @Test
    public void answerReadersMapTheServersErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server's error code comes back as is. When error is 0, the state field comes back
        // instead. Text that is not JSON gives 20.
        assertEquals(2, AppUtils.parseRegisterResponse("{\"error\":2}", context, "09121234567"));
        assertEquals(3, AppUtils.parseRegisterResponse("{\"error\":0,\"state\":3}", context, "09121234567"));
        assertEquals(20, AppUtils.parseRegisterResponse("<html>", context, "09121234567"));
        assertEquals(2, AppUtils.handleLoginResponse(new JSONObject("{\"error\":2}"), context, "0912", "1"));
        assertEquals(1, AppUtils.handleLoginResponse(new JSONObject("{\"error\":1}"), context, "0912", "1"));
        // Failed login and profile answers leave App.user unset.
        assertNull(App.user);
        assertFalse(AppUtils.parseProfileResponse("{\"error\":1}"));
        assertNull(App.user);
        assertFalse(AppUtils.parseHistoryResponse("{\"error\":1,\"month\":[]}"));
        // Only an answer with error 0 is read. Its months keep their days lists, here two days.
        assertTrue(AppUtils.parseHistoryResponse("{\"error\":0,\"month\":[{\"name\":\"a\",\"days\":[1,2]}]}"));
        assertEquals(2, App.history.months.get(0).days.size());
    }
}
