/*
 * Displays the signed-in user's profile, which is held in App.user, and sends the screen's buttons
 * to other screens. onCreateView inflates the layout, binds the views and wires the click
 * handlers. When the user's registration status is not 4, it also launches CompleteProfileActivity
 * at once. onResume then fills the bound views from App.user, so the views must be bound before
 * updateProfileViews runs. Logging out goes through a confirmation dialog, then clears App.user,
 * the stored code and state in RecordsDao, and every stored step row, and only then asks
 * MainActivity to switch screens.
 */
package com.sytario.runplus.Accounting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.runplus.App;
import com.sytario.runplus.MainActivity;
import com.sytario.runplus.R;
import com.sytario.runplus.database.DatabaseManager;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.sai.persiandatepicker.date.PersianDate;
import com.sytario.runplus.statistics.StatisticsPrefs;
import com.sytario.runplus.statistics.dao.RecordsDao;

import java.util.Date;

public class ProfileFragment extends Fragment {

    /**
     * Filled from the "param1" and "param2" arguments in onCreate when arguments exist; otherwise
     * they stay null.
     */
    private String firstParam;
    private String secondParam;

    /**
     * Bound in onCreateView and written by updateProfileViews, so they are null until the view has
     * been created.
     */
    TextView familyText, editButton, nameText, mobileText,
            birthDateText, heightText, weightText, bmiText,
            chargeText, radinbonText, codeText,
            introducerText, introducerLabelText;
    Button refreshButton, storeButton;
    LinearLayout contentLayout;
    ImageView chartImage, logoutImage;

    /**
     * The values go into the argument bundle rather than fields, so they survive when the system
     * re-creates the fragment; onCreate reads them back under the same keys.
     */
    public static ProfileFragment newInstance(String firstParam, String secondParam) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Copies App.user into the text views, passing most values through AppUtils.toPersianDigits.
     * With no user it returns early, so the mobile and birth-date fields keep today's formatted
     * date as set in onCreateView.
     */
    private void updateProfileViews() {
        if (App.user == null)
            return;

        familyText.setText(App.user.getLastName());
        nameText.setText(App.user.getFirstName());
        mobileText.setText(AppUtils.toPersianDigits(App.user.getMobile()));
        radinbonText.setText(AppUtils.toPersianDigits(App.user.getRadinbon()));
        birthDateText.setText(AppUtils.toPersianDigits(App.user.getBirthDate()));
        // The unit suffix is appended before the digits are formatted, so it passes through
        // toPersianDigits together with the number.
        heightText.setText(AppUtils.toPersianDigits(App.user.getHeight() + "\u0633\u0627\u0646\u062a\u06cc \u0645\u062a\u0631"));
        // The code is set as given, without digit conversion.
        codeText.setText(App.user.getCode());
        // Built the same way as the height: the number and its suffix are joined first, then
        // converted as one string.
        weightText.setText(AppUtils.toPersianDigits(App.user.getWeight() + "\u06a9\u06cc\u0644\u0648\u06af\u0631\u0645"));
        bmiText.setText(AppUtils.toPersianDigits(App.user.getBmi()));
        introducerText.setText(AppUtils.toPersianDigits(App.user.getNationalCode()));


    }

    /**
     * Clears the in-memory user first, then the persisted state (state 0, empty code and pending
     * code), then all step rows, and only then hands navigation to MainActivity. getContext and
     * getActivity require the fragment to still be attached when the dialog button fires.
     */
    private void logout() {
        App.user = null;
        StatisticsPrefs statisticsPrefs = new StatisticsPrefs(getContext());
        RecordsDao userRecords = statisticsPrefs.getRecordsDao();
        userRecords.setUserState(0);
        userRecords.setCode("");
        userRecords.setPendingCode("");
        DatabaseManager dbm = new DatabaseManager(getContext());
        // The database is opened just for deleteAll and closed right after, so no connection
        // outlives this call.
        dbm.open();
        dbm.getStepDao().deleteAll();
        dbm.close();
        ((MainActivity) getActivity()).openProfileOrLogin();
        getActivity().onBackPressed();
    }

    /**
     * Runs before onResume, so every view that updateProfileViews touches is bound by the time it
     * fills them.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        contentLayout = v.findViewById(R.id.mlls);
        // The bold typefaces for editButton and chargeText are set after this call, so this call
        // does not overwrite them.
        AppUtils.setFont(App.fontRegular, contentLayout);

        ((MainActivity) getActivity()).currentScreen = 11;
        ((MainActivity) getActivity()).updateTitle();

        logoutImage = v.findViewById(R.id.fp_tv_logout);
        editButton = v.findViewById(R.id.fp_bt_edit);
        editButton.setTypeface(App.fontBold);
        chartImage = v.findViewById(R.id.hfn_iv_namodars);
        // Delegates to the host's showScreen; the cast assumes the host activity is MainActivity.
        chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showScreen(17, "", "","");
            }
        });
        logoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });

        chargeText = v.findViewById(R.id.fp_bt_charg);
        chargeText.setTypeface(App.fontBold);
        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ChargeActivity starts with no extras.
                Intent i = new Intent(getActivity(), ChargeActivity.class);
                startActivity(i);
            }
        });

        familyText = v.findViewById(R.id.fp_tv_family);
        nameText = v.findViewById(R.id.fp_tv_name);

        // The current time is converted to a PersianDate once and shown in both the mobile and
        // birth-date fields until updateProfileViews replaces them.
        Date d = new Date();
        PersianDate pd = new PersianDate(d.getTime());
        mobileText = v.findViewById(R.id.fp_tv_mobile);
        mobileText.setText(AppUtils.toPersianDigits(pd.getFormattedDate()));

        radinbonText = v.findViewById(R.id.fp_tv_radinbon_title);
        introducerLabelText = v.findViewById(R.id.fp_tv_introducer);
        birthDateText = v.findViewById(R.id.fp_tv_date_tavalod);
        birthDateText.setText(AppUtils.toPersianDigits(pd.getFormattedDate()));
        heightText = v.findViewById(R.id.fp_tv_height);
        codeText = v.findViewById(R.id.fp_tv_code);
        storeButton = v.findViewById(R.id.fp_btn_store);
        weightText = v.findViewById(R.id.fp_tv_weight);
        refreshButton = v.findViewById(R.id.fp_bt_refresh);
        bmiText = v.findViewById(R.id.fp_tv_bmi);
        introducerText = v.findViewById(R.id.fp_tv_introducer);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 4 opens the completion screen with type 1. Any other status, or no user
                // at all, opens it with type 0.
                if (App.user != null && App.user.getRegStatus() == 4)
                    openCompleteProfile(1);
                else
                    openCompleteProfile(0);
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtils.openUrl receives the host activity as its context.
                AppUtils.openUrl("http://service.example", getActivity());
            }
        });

        // A user whose state is not 4 is sent to complete the profile first
        if (App.user != null && App.user.getRegStatus() != 4) {
            // This runs on every view creation, so each return to this fragment with an incomplete
            // profile launches the completion screen again. With no user, nothing is launched.
            openCompleteProfile(0);
        }

        return v;
    }

    /**
     * Builds a two-button dialog; nothing is cleared unless the positive button calls logout, and
     * the negative button only cancels the dialog.
     */
    public void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0628\u0647 \u062e\u0631\u0648\u062c \u0647\u0633\u062a\u06cc\u062f\u061f");
        builder.setMessage("\u062f\u0631 \u0635\u0648\u0631\u062a \u062e\u0631\u0648\u062c \u062a\u0645\u0627\u0645\u06cc \u0622\u0645\u0627\u0631 \u0645\u0631\u0628\u0648\u0637 \u0628\u0647 \u06af\u0627\u0645\u0647\u0627\u06cc \u0634\u0645\u0627 \u067e\u0627\u06a9 \u062e\u0648\u0627\u0647\u0646\u062f \u0634\u062f!");
        builder.setPositiveButton("\u0628\u0644\u0647", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton("\u062e\u06cc\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // show returns at once; logout happens later, on the click.
        builder.show();
    }

    /**
     * The state goes into the "type" extra, which CompleteProfileActivity reads.
     */
    public void openCompleteProfile(int state) {
        Intent intent = new Intent(getActivity(), CompleteProfileActivity.class);
        intent.putExtra("type", state);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created without newInstance.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this refreshes on every resume, changes made to App.user while another activity,
        // such as CompleteProfileActivity, was in front appear on return.
        updateProfileViews();
    }

}
