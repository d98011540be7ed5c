package com.syvitro.playxpro.hanetads.object;

/**
 * An ad with the time range ("timerange" start/end) it is shown in.
 */
public class HanetPreRollAdObject extends HanetAdObject {
    private int startTime;
    private int endTime;

    public HanetPreRollAdObject(String error) {
        super(error);
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
