package com.garbenor.migraineapp.util;

import com.garbenor.migraineapp.view.model.BuddyItem;
import com.sendbird.android.channel.GroupChannel;

import java.util.List;

/**
 * Counts for the unread badges of the buddy lists.
 */
public final class BadgeCounter {

    private BadgeCounter() {
    }

    /** Number of group channels in the list that have unread messages. */
    public static int countUnreadChannels(List items) {
        int count = 0;
        for (Object item : items) {
            if (item instanceof BuddyItem && ((BuddyItem) item).isGroupChannelItem()
                    && ((GroupChannel) ((BuddyItem) item).getBaseChannel()).getUnreadMessageCount() > 0) {
                count++;
            }
        }
        return count;
    }
}
