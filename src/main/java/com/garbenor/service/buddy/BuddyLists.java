/*
 * Mutable holder for three raw lists: buddies, pending requests and groups. Each starts empty;
 * setters replace the list, and getters return the stored list itself, so changes made through it
 * show here.
 */
package com.garbenor.service.buddy;

import java.util.ArrayList;
import java.util.List;

public class BuddyLists {
    private List buddies = new ArrayList<>();
    private List requests = new ArrayList<>();
    private List groups = new ArrayList<>();

    public List getBuddies() {
        return buddies;
    }

    public List getRequests() {
        return requests;
    }

    public void setRequests(List requests) {
        this.requests = requests;
    }

    public void setBuddies(List buddies) {
        this.buddies = buddies;
    }

    public void setGroups(List groups) {
        this.groups = groups;
    }

    public List getGroups() {
        return groups;
    }
}
