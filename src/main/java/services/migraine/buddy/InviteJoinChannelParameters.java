/*
 * Holds a channel URL, a flag marking it as an open channel, and the user ids it applies to.
 */
package services.migraine.buddy;

import java.util.ArrayList;
import java.util.List;

public class InviteJoinChannelParameters {
    private String channelUrl;
    private boolean openChannel;
    /**
     * Starts empty so getUserIds is non-null by default, though setUserIds can replace it with
     * null.
     */
    private List<String> userIds = new ArrayList<String>();

    public InviteJoinChannelParameters() {
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public boolean isOpenChannel() {
        return openChannel;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public void setOpenChannel(boolean openChannel) {
        this.openChannel = openChannel;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
