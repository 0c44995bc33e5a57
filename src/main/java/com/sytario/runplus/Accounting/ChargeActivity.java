/*
 * Screen that shows the charge layout. onCreate inflates it, looks up the two charge text views,
 * the charge button and the root layout, and applies the app's regular font across the layout.
 */
package com.sytario.runplus.Accounting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.runplus.App;
import com.sytario.runplus.R;
import com.sytario.runplus.util.AppUtils;

public class ChargeActivity extends AppCompatActivity {

    TextView chargeTextView, chargeStrTextView;
    Button chargeButton;
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        chargeTextView = findViewById(R.id.as_tv_charge);
        chargeStrTextView = findViewById(R.id.as_tv_charge_str);

        chargeButton = findViewById(R.id.as_bt_charge);

        mainLayout = findViewById(R.id.mll);
        // AppUtils.setFont works from the mll container, so it must run after setContentView has
        // created it.
        AppUtils.setFont(App.fontRegular, mainLayout);
    }
}
