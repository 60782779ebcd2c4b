/*
 * Holds a start and an end time with plain getters and setters; nothing checks that the end comes
 * after the start.
 */
package cn.com.quarelor.ldbook.util;

/**
 * A span of time in milliseconds.
 */
public class TimeInfo {
    private long startTime;
    private long endTime;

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
}
