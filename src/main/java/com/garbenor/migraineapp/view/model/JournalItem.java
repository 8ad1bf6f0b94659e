/*
 * Mutable row model for the journal list, pairing date, duration and intensity strings with the
 * MigraineEvent they describe.
 */
package com.garbenor.migraineapp.view.model;

import services.migraine.MigraineEvent;

public class JournalItem {
    private String date;
    private String duration;
    private String intensity;
    private MigraineEvent event;

    /**
     * Leaves every field null until the setters fill it.
     */
    public JournalItem() {
        super();

    }

    public JournalItem(String date, String duration, String intensity, MigraineEvent event) {
        super();
        this.date = date;
        this.duration = duration;
        this.intensity = intensity;
        this.event = event;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public MigraineEvent getEvent() {
        return event;
    }

    public String getIntensity() {
        return intensity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEvent(MigraineEvent event) {
        this.event = event;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }
}
