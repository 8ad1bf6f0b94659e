/*
 * Holds a list of bots and three lists of channels (group, direct-message and open), with each
 * channel kept as a raw Map. Every list starts empty, so a getter returns a non-null list until a
 * setter replaces it. Setters store the list they are given rather than a copy.
 */
package services.migraine.buddy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindGroupChannelsResponse {
    private List<Bot> bots = new ArrayList<Bot>();

    /**
     * The raw Map type leaves channel keys and values unchecked at compile time.
     */
    private List<Map> groupChannels = new ArrayList<Map>();

    private List<Map> directMessageChannels = new ArrayList<Map>();

    private List<Map> openChannels = new ArrayList<Map>();

    public FindGroupChannelsResponse() {
    }

    public List<Bot> getBots() {
        return bots;
    }

    public List<Map> getDirectMessageChannels() {
        return directMessageChannels;
    }

    public List<Map> getGroupChannels() {
        return groupChannels;
    }

    public List<Map> getOpenChannels() {
        return openChannels;
    }

    public void setBots(List<Bot> bots) {
        this.bots = bots;
    }

    public void setDirectMessageChannels(List<Map> directMessageChannels) {
        this.directMessageChannels = directMessageChannels;
    }

    public void setGroupChannels(List<Map> groupChannels) {
        this.groupChannels = groupChannels;
    }

    public void setOpenChannels(List<Map> openChannels) {
        this.openChannels = openChannels;
    }
}
