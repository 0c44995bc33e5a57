/*
 * Makes a NumberPicker show its text field in the app's regular font. All three addView overloads
 * pass each child to applyCustomFont after adding it, and that method sets the typeface on
 * EditText children only. This catches the input field whether it is added during construction or
 * later.
 */
package com.sytario.runplus.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.sytario.runplus.App;

public final class NumberPickerWithCustomFont extends NumberPicker
{

    // Constructors
    public NumberPickerWithCustomFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Field initializers run after super(...) returns, so a font cached during the superclass
     * constructor is reset to null here and reloaded on the next call.
     */
    private Typeface typeface = null;

    // Applies the app font to the picker's text field
    private void applyCustomFont(View view)
    {
        if ( typeface == null ) {
            typeface = App.fontRegular;
        }

        if ( view instanceof EditText )
        {
            ((EditText) view).setTypeface(typeface);
        }
    }

    @Override public void addView(View child)
    {
        super.addView(child);
        applyCustomFont(child);
    }
    @Override public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        applyCustomFont(child);
    }
    @Override public void addView(View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        applyCustomFont(child);
    }
}
