/*
 * Builds each page of the monthly step pager from App.history.months. instantiateItem inflates a
 * page layout and sums the month's daily step counts into a total, a maximum and an average. It
 * shows these as formatted text and calls drawChart to render the days as a filled, curved line
 * chart. The page count is fixed by the constructor, and destroyItem removes the view that
 * instantiateItem added. The text view fields are shared across pages and hold the views of the
 * most recently created page.
 */
package com.sytario.runplus.chart;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.data.MonthInfo;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.StepsDataSet;
import com.sytario.runplus.util.SuffixValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class DiagramPagerAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Page count; the constructor overrides this default, and each position needs a matching entry
     * in App.history.months.
     */
    int length = 1;
    /**
     * Inner layout of the last instantiated page, used to apply the regular font; it is distinct
     * from the ViewGroup parameter of the same name in instantiateItem.
     */
    LinearLayout container;
    TextView avgMonthText, stepMonthText, recordText;
    Activity activity;

    public DiagramPagerAdapter(Context mContext, int length, Activity activity) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = mContext;
        this.length = length;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mInflater.inflate(R.layout.adapter_diagram_more, container, false);
        this.container = itemView.findViewById(R.id.mll);
        AppUtils.setFont(App.fontRegular, this.container);
        LineChart lineChart = itemView.findViewById(R.id.adm_chart_steps);
        Button monthName = itemView.findViewById(R.id.hfn_b_Refresh);
        avgMonthText = itemView.findViewById(R.id.adm_tv_avg_month);
        stepMonthText = itemView.findViewById(R.id.adm_tv_step_month);
        recordText = itemView.findViewById(R.id.adm_tv_record);

        // The position is used directly as an index into the months list, so page 0 shows
        // months.get(0).
        MonthInfo currentMonth = App.history.months.get(position);
        monthName.setText(AppUtils.toPersianDigits(currentMonth.getName()));

        int steps = 0;
        int record = 0;
        double avgMonth;
        // Example: days [3000, 5000, 4000] give steps 12000 and record 5000.
        for (Integer step : currentMonth.days) {
            steps += step;
            if (record < step)
                record = step;
        }

        // Both operands are int, so the division truncates before widening to double: 12000 over 3
        // days gives 4000.0, and 10001 over 3 gives 3333.0.
        avgMonth = (steps / currentMonth.days.size());

        final View progressBar = itemView.findViewById(R.id.adm_pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        avgMonthText.setText(AppUtils.formatNumber((int) avgMonth) + " قدم");
        stepMonthText.setText(AppUtils.formatNumber(steps) + " قدم");
        recordText.setText(AppUtils.formatNumber(record) + " قدم");
        drawChart(lineChart, currentMonth);

        progressBar.setVisibility(View.GONE);
        lineChart.setVisibility(View.VISIBLE);
        // Here container is the method parameter (the pager's ViewGroup), which shadows the field;
        // the page must be added to it before being returned.
        container.addView(itemView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root from adapter_diagram_more is cast to LinearLayout, so that layout's root
        // element must stay a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    private void drawChart(LineChart lineChart, MonthInfo monthInfo) {
        try {
            List<Entry> values = new ArrayList<>();
            // One entry per day: x is the zero-based day index and y is that day's step count.
            for (int i = 0; i < monthInfo.days.size(); i++) {
                Integer step = monthInfo.days.get(i);
                values.add(new Entry(i, step.intValue()));
            }
            StepsDataSet set = new StepsDataSet(values, "گامهای ماه " + monthInfo.getName());
            // StepsDataSet returns the first of these colors for every index, so the line uses
            // R.color.main throughout.
            set.setColors(new int[]{ContextCompat.getColor(context, R.color.main), ContextCompat.getColor(context, R.color.orange), ContextCompat.getColor(context, R.color.red)});
            LineData data = new LineData(set);
            data.setValueFormatter(new SuffixValueFormatter());
            set.setValueFormatter(new SuffixValueFormatter());
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            // A zero width, with circles and values turned off, leaves only the gradient fill
            // under the curve visible.
            set.setLineWidth(0f);
            set.setDrawCircles(false);
            set.setFillColor(ContextCompat.getColor(context, R.color.main));
            set.setDrawFilled(true);
            set.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.back_gradient));
            set.setDrawValues(false);

            IAxisValueFormatter formatter = new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Axis values are zero-based day indexes, so x = 0 is labelled as day 1.
                    int gregorianDay = (int) value + 1;
                    String dayString = "";
                    try {
                        dayString = AppUtils.formatNumber(gregorianDay) + "ام";
                    } catch (Exception ex) {

                    }
                    return dayString;
                }

            };
            XAxis axis = lineChart.getXAxis();
            axis.setPosition(XAxis.XAxisPosition.BOTTOM);

            lineChart.getDescription().setEnabled(false);

            // Setting fixed offsets stops the chart from calculating its own offsets.
            lineChart.setViewPortOffsets(1f, 1f, 0, 0);
            YAxis yAxisLeft = lineChart.getAxisLeft();
            yAxisLeft.setDrawGridLines(false);
            axis.setDrawGridLines(false);
            YAxis yAxisRight = lineChart.getAxisRight();
            yAxisRight.setDrawGridLines(false);

            lineChart.getAxisLeft().setDrawLabels(true);
            lineChart.getAxisRight().setDrawLabels(false);


            XAxis xAxis = lineChart.getXAxis();
            // Granularity 1 keeps labels at whole-day steps, so the formatter receives day
            // indexes.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
            xAxis.setTypeface(App.fontLight);
            xAxis.setLabelCount(8);


            YAxis yAxis = lineChart.getAxisLeft();
            // Starting the axis at zero keeps curve heights proportional to step counts.
            yAxis.setAxisMinimum(0f);
            yAxis.setTypeface(App.fontLight);

            lineChart.setData(data);

            // Forces a redraw with the newly set data.
            lineChart.invalidate();
        } catch (Exception ex) {

        }
    }


}
