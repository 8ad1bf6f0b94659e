/*
 * Carries a sleep event's client id, server id, start and end times, and a separate time-zone
 * value for each time, in serializable form. It is filled either by copying each field from a
 * SleepEvent or through its setters. It does nothing with the values itself.
 */
package services.migraine;

import java.io.Serializable;
import java.util.Date;

import services.sleep.SleepEvent;

/**
 * Transfer object for a sleep event associated to a migraine.
 */
public class MigraineSleepInfo implements Serializable {
    private static final long serialVersionUID = 8934012491356769246L;

    private String clientId;
    private long serverId;

    private Date startTime;
    private int timeZone;

    /**
     * The end time zone is kept separately from the start zone held in timeZone.
     */
    private Date endTime;
    private int endTimeZone;

    public MigraineSleepInfo() {
    }

    /**
     * A null event leaves every field at its default: null client id and dates, and zero for the
     * server id and both zone values.
     */
    public MigraineSleepInfo(SleepEvent sleepEvent) {
        if (sleepEvent != null) {
            clientId = sleepEvent.getClientId();
            serverId = sleepEvent.getServerId();

            startTime = sleepEvent.getStartTime();
            timeZone = sleepEvent.getTimeZone();

            endTime = sleepEvent.getEndTime();
            endTimeZone = sleepEvent.getEndTimeZone();
        }
    }

    public String getClientId() {
        return clientId;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getEndTimeZone() {
        return endTimeZone;
    }

    public long getServerId() {
        return serverId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeZone(int endTimeZone) {
        this.endTimeZone = endTimeZone;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
