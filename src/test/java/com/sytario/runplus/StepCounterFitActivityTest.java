package com.sytario.runplus;

import android.view.ViewGroup;

import com.sytario.runplus.AMain.StepCounterFitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StepCounterFitActivityTest extends AppTestBase {
    @Test
    public void showsItsLayout() {
        StepCounterFitActivity activity = Robolectric.setupActivity(StepCounterFitActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }
}
