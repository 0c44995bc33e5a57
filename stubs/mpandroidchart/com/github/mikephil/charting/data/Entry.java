/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the classes and members that
 * the app calls, under the library's names. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
