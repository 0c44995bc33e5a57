/*
 * Activity that only inflates the activity_step_counter_fit layout in onCreate; it wires no views
 * and keeps no state.
 */
package com.sytario.runplus.AMain;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytario.runplus.R;

public class StepCounterFitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counter_fit);
    }
}
