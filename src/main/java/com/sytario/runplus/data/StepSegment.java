package com.sytario.runplus.data;

/**
 * A run of samples less than 50 s apart: its first and last sample times, in milliseconds, and
 * the steps taken between them.
 */
public class StepSegment {
    long startTime;
    long endTime;
    int steps;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
