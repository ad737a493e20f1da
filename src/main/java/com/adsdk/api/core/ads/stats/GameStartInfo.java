/*
 * Plain holder for a start's type, its time as text and its timestamp; StartReporter copies the
 * three getters into the "type", "start_time" and "time_stamp" keys.
 */
package com.adsdk.api.core.ads.stats;

/**
 * One game start, as the start report sends it.
 */
public class GameStartInfo {
    private int type;
    private String startTimeText;
    private long startTimeStamp;

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public int getType() {
        return type;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }
}
