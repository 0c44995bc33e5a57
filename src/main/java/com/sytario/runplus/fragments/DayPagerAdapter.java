/*
 * Feeds a ViewPager with one page per day, newest first. Each page is inflated on demand, dated by
 * counting back from today, and filled from the shared App.dailyRecords list at the same index, so
 * that list must hold at least pageCount entries with index 0 for today. Returning POSITION_NONE
 * makes every notifyDataSetChanged rebuild all pages, which is how refreshed records reach the
 * screen.
 */
package com.sytario.runplus.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.data.DailyStepInfo;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.sai.persiandatepicker.date.PersianDate;

import java.util.Calendar;
import java.util.Date;

public class DayPagerAdapter extends PagerAdapter {
    private LinearLayout currentLayout;
    private LayoutInflater inflater;
    private Context context;
    private OnDayPagerListener listener;
    /**
     * Fixed at construction; HomeFragment passes 10 to match the ten records it builds.
     */
    int pageCount;

    public DayPagerAdapter(Context context, int pageCount, OnDayPagerListener listener) {
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.pageCount = pageCount;

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.day_info_adapter, container, false);

        // page at position shows the day that many days before today
        Calendar calendar = Calendar.getInstance();
        // Example: position 3 gives the date three days before today, and Calendar rolls back
        // across month and year ends as needed.
        calendar.add(Calendar.DAY_OF_MONTH, -position);
        Date date = calendar.getTime();

        // The date is converted through its epoch milliseconds into the Persian calendar, and the
        // formatted digits are then rewritten as Persian digits.
        PersianDate persianDate = new PersianDate(date.getTime());

        TextView dateTextView = view.findViewById(R.id.dia_tv_date);

        TextView totalStepsTextView = view.findViewById(R.id.dia_tv_totalsteps);
        TextView runTextView = view.findViewById(R.id.dia_tv_run);
        TextView walkTextView = view.findViewById(R.id.dia_tv_walk);

        // Each page overwrites this as it is created, so it only refers to the most recently
        // inflated page.
        currentLayout = view.findViewById(R.id.mll);

        AppUtils.setFont(App.fontRegular, currentLayout);

        dateTextView.setText(AppUtils.toPersianDigits(persianDate.getFormattedDate()));

        DailyStepInfo info = App.dailyRecords.get(position);
        int total = info.getSteps();
        long walkingTime = info.getWalkingTime();
        long runningTime = info.getRunningTime();
        String runningText;
        String walkingText;
        String totalText;

        totalStepsTextView.setTypeface(App.fontBold);
        runTextView.setTypeface(App.fontBold);
        walkTextView.setTypeface(App.fontBold);

        // -1 marks a day without recorded data
        if (total == -1) {
            totalText = "عدم وجود اطلاعات";
            runningText = "";
            walkingText = "";
        } else {
            totalText = AppUtils.toPersianDigits(String.valueOf(total) + " " + "قدم");
            runningText = AppUtils.toPersianDigits(AppUtils.formatDuration(runningTime));
            walkingText = AppUtils.toPersianDigits(AppUtils.formatDuration(walkingTime));
        }

        totalStepsTextView.setText(totalText);
        runTextView.setText(runningText);
        walkTextView.setText(walkingText);


        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of day_info_adapter is a LinearLayout, the same view that
        // instantiateItem returned as the page's key object.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public interface OnDayPagerListener {
    }
}
