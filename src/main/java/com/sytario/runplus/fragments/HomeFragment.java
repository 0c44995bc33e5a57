/*
 * Builds the home screen. It fills the shared App.dailyRecords with ten days of step totals and
 * shows them in a DayPagerAdapter. It also loads up to four ad banners from App.ads, shows the
 * user's radinbon count, and routes chart and radinbon taps to other screens or to login. While
 * the fragment is resumed, a broadcast receiver for the step_changed action recomputes today's
 * entry and refreshes the pager; the host activity must implement OnHomeInteractionListener or
 * attaching fails.
 */
package com.sytario.runplus.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytario.runplus.App;
import com.sytario.runplus.AMain.IntentForwardReceiver;
import com.sytario.runplus.AMain.IntentForwardReceiver.IntentListener;
import com.sytario.runplus.MainActivity;
import com.sytario.runplus.R;
import com.sytario.runplus.data.Banner;
import com.sytario.runplus.data.DailyStepInfo;
import com.sytario.runplus.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

public class HomeFragment extends Fragment implements DayPagerAdapter.OnDayPagerListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private OnHomeInteractionListener listener;

    private ViewPager dayPager;
    private DayPagerAdapter dayAdapter;
    /**
     * Non-null only while registered; the null checks in registerStepReceiver and onPause rely on
     * this to avoid registering twice or unregistering twice.
     */
    IntentForwardReceiver stepReceiver;
    ImageView chartImage;

    ImageView image1View;
    ImageView image2View;
    ImageView image3View;
    ImageView image4View;

    /**
     * Click targets for the four banner images. They are read when a tap happens, not when the
     * listener is set, so a later loadBanners call changes where the existing listeners go.
     */
    String link1;
    String link2;
    String link3;
    String link4;

    ImageView rightArrow;
    ImageView leftArrow;

    Button refreshButton;
    Button radinbonButton;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void populateDailySteps() {
        // Clearing first keeps the list at exactly ten entries, with index i holding the day i
        // days back, the same convention the pager uses for its positions.
        App.dailyRecords.clear();
        for (int i = 0; i < 10; i++) {
            // A fresh Calendar on each pass makes every subtraction start from now; for example, i
            // = 2 gives the day before yesterday.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -i);
            Date day = c.getTime();

            //compute totals:
            DailyStepInfo dailySteps = buildDailySteps(day);
            App.dailyRecords.add(dailySteps);
        }
    }

    private void loadBanners(){
        for(Banner banner : App.ads){
            // Positions 1 to 4 pick the image view and other values are ignored. When two banners
            // share a position, the later one in App.ads sets both the image and the link.
            switch (banner.getPosition()){
                case 1:
                    Picasso.get().load(banner.getImageSrc()).into(image1View);
                    link1 = banner.getLink();
                    break;
                case 2:
                    Picasso.get().load(banner.getImageSrc()).into(image2View);
                    link2 = banner.getLink();
                    break;
                case 3:
                    Picasso.get().load(banner.getImageSrc()).into(image3View);
                    link3 = banner.getLink();
                    break;
                case 4:
                    Picasso.get().load(banner.getImageSrc()).into(image4View);
                    link4 = banner.getLink();
                    break;
            }
        }

        // Listeners are attached to all four images even when no banner filled that slot, in which
        // case a tap passes a null link to openUrl.
        image1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(link1, getActivity());
            }
        });

        image2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(link2, getActivity());
            }
        });

        image3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(link3, getActivity());
            }
        });

        image4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(link4, getActivity());
            }
        });
    }

    /**
     * Runs on each step_changed broadcast. It recomputes the current date's totals and swaps them
     * in at index 0, so the list must already be populated; notifyDataSetChanged then rebuilds the
     * pages because the adapter answers POSITION_NONE.
     */
    IntentListener stepChangeListener = new IntentListener() {
        @Override
        public void onIntentReceived(Intent intent) {
            Date today = new Date();

            //compute totals:
            DailyStepInfo todayInfo = buildDailySteps(today);
            App.dailyRecords.remove(0);
            App.dailyRecords.add(0, todayInfo);
            dayAdapter.notifyDataSetChanged();
        }
    };

    private void registerStepReceiver() {
        if (stepReceiver == null) {
            stepReceiver = new IntentForwardReceiver(stepChangeListener);
            IntentFilter filter = new IntentFilter();
            // Only this action is matched; other broadcasts never reach stepChangeListener.
            filter.addAction("com.sytario.runplus.step_changed");
            getActivity().registerReceiver(stepReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_fragment_new, container, false);
        // screen id of the home page
        ((MainActivity) getActivity()).currentScreen = 0;
        ((MainActivity) getActivity()).updateTitle();


        // This must come before dayAdapter is set, because the adapter's pages read
        // App.dailyRecords by index.
        populateDailySteps();

        rightArrow = view.findViewById(R.id.hfn_iv_right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving right steps to higher indexes, that is, to older days.
                if (dayPager.getCurrentItem() < dayPager.getAdapter().getCount())
                    dayPager.setCurrentItem(dayPager.getCurrentItem() + 1);
            }
        });

        leftArrow = view.findViewById(R.id.hfn_iv_left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving left goes back toward today at index 0 and stops there.
                if (dayPager.getCurrentItem() != 0)
                    dayPager.setCurrentItem(dayPager.getCurrentItem() - 1);
            }
        });

        image1View = view.findViewById(R.id.hfn_iv_image1);
        image2View = view.findViewById(R.id.hfn_iv_image2);
        image3View = view.findViewById(R.id.hfn_iv_image3);
        image4View = view.findViewById(R.id.hfn_iv_image4);

        // Runs after the four image views are looked up, since it loads images into them and
        // attaches listeners to them.
        loadBanners();

        chartImage = view.findViewById(R.id.hfn_iv_chart);
        chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a logged-in user, the tap shows a toast and sends the user to the
                // profile or login screen instead of the history screen.
                if(App.user == null){
                    Toast.makeText(getContext(), "\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u0641\u0639\u0627\u0644\u06cc\u062a \u0647\u0627\u06cc \u062e\u0648\u062f \u0644\u0637\u0641\u0627 \u0644\u0627\u06af\u06cc\u0646 \u0634\u0648\u06cc\u062f", Toast.LENGTH_LONG).show();
                    ((MainActivity)getActivity()).openProfileOrLogin();
                } else {
                    // activity history screen
                    ((MainActivity)getActivity()).showScreen(17, "", "", "");
                }
            }
        });

        TextView radinbonNumber = view.findViewById(R.id.hfn_tv_radinbon_number);
        // Default text for when there is no user; with a user, the count and its unit are joined
        // and converted to Persian digits.
        String text = "عدم وجود رادین بن";
        if(App.user != null)
            text = AppUtils.toPersianDigits(String.valueOf(App.user.getRadinbon()) + " " + "رادین بن");
        radinbonNumber.setText(text);

        radinbonNumber.setTypeface(App.fontRegular);
        radinbonNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user this only shows a toast and, unlike the chart tap, does not open
                // the login screen.
                if(App.user == null) {
                    Toast.makeText(getContext(), "\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u0631\u0628\u0648\u0637 \u0628\u0647 \u0631\u0627\u062f\u06cc\u0646 \u0628\u0646 \u0647\u0627\u06cc \u062e\u0648\u062f \u0644\u0637\u0641\u0627 \u0644\u0627\u06af\u06cc\u0646 \u0634\u0648\u06cc\u062f", Toast.LENGTH_LONG).show();
                } else {
                    // radinbon screen
                    ((MainActivity)getActivity()).showScreen(11, "", "", "");
                }
            }
        });


        dayPager = view.findViewById(R.id.hfn_vp_gums);
        // The page count of 10 must match the ten records from populateDailySteps, or pages would
        // index past the end of the list.
        dayAdapter = new DayPagerAdapter(getContext(), 10, this);
        dayPager.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();

        refreshButton = view.findViewById(R.id.hfn_bt_refresh);

        radinbonButton = view.findViewById(R.id.hfn_bt_radinbon);

        // onPause removes the receiver and onResume registers it again.
        registerStepReceiver();
        return view;
    }

    public DailyStepInfo buildDailySteps(Date day) {

        // Totals are computed here once; only after that are the getters logged below and later
        // read by the pager.
        DailyStepInfo dailySteps = new DailyStepInfo(getContext(), day);

        dailySteps.computeTotals();

        Log.d("stepLOG", "total steps: " + String.valueOf(dailySteps.getSteps()) +
                " walking: " + String.valueOf(dailySteps.getWalkingTime()) + " ثانیه" +
                " running: " + String.valueOf(dailySteps.getRunningTime()) + " ثانیه");

        return dailySteps;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHomeInteractionListener) {
            listener = (OnHomeInteractionListener) context;
        } else {
            // Attaching to a host without the interface fails at once, instead of leaving listener
            // null as the about and contact pages do.
            throw new RuntimeException(context.toString()
                    + " must implement OnHomeInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStepReceiver();
    }

    @Override
    public void onPause() {

        // Unregistering before super.onPause and resetting the field lets onResume register a
        // fresh receiver. onCreateView also registers, and the null check in registerStepReceiver
        // prevents a second registration when onResume follows.
        if (stepReceiver != null) {
            getActivity().unregisterReceiver(stepReceiver);
            stepReceiver = null;
        }

        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnHomeInteractionListener {
    }
}
