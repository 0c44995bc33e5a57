/*
 * Holds one stored step reading: a timestamp, a step count, a type and a minimum interval.
 * buildSegments compares the times and step counts of neighbouring samples.
 */
package com.sytario.runplus.data;

public class StepSample {
    int type;

    int steps;
    long time;
    /**
     * The interval defaults to 10 until setMinInterval is called.
     */
    int minInterval=10;

    public StepSample()
    {

    }

    public int getMinInterval() {
        return minInterval;
    }
    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
