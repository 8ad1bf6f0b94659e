/*
 * Wraps a non-null object as a calendar event with a required start time and an optional end time,
 * ordered by start time alone.
 */
package app.calendar;

import java.util.Date;

public class CalEvent implements Comparable{

    private final Date startTime;
    private final Date endTime;
    private final Object underlying;

    /**
     * startTime must be non-null because compareStartTime dereferences it, while endTime is
     * accepted as null.
     */
    public CalEvent(Date startTime, Date endTime, Object underlying) {
        if (startTime == null) {
            throw new IllegalArgumentException("Start time can not be null");
        }

        if (underlying == null) {
            throw new IllegalArgumentException("Underlying can not be null");
        }

        this.startTime = startTime;
        this.endTime = endTime;
        this.underlying = underlying;
    }

    public int compareStartTime(CalEvent other) {
        return getStartTime().compareTo(other.getStartTime());
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    @Override
    public int compareTo(Object o) {
        return compareStartTime((CalEvent) o);
    }

    public Object getUnderlying() {
        return underlying;
    }

    @Override
    public String toString() {
        return "CalEvent{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", underlying=" + underlying +
                '}';
    }
}
