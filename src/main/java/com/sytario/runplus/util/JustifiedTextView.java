package com.sytario.runplus.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose lines are justified to both edges (Android 8.0 and later).
 */
public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }

    // extra space between lines, in pixels
    public void setLineSpacing(int extra) {
        setLineSpacing(extra, 1f);
    }

    public void setTextSizeWithUnit(int unit, float size) {
        setTextSize(unit, size);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }
}
