package com.garbenor.migraineapp.util;

import com.garbenor.migraineapp.view.model.BuddyItem;
import com.sendbird.android.SendbirdChat;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.ktx.ApiResult;
import com.sendbird.android.params.GroupChannelTotalUnreadChannelCountParams;

import app.dialogs.BuddiesListFragment;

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

    /**
     * Asks the chat server how many group channels have unread messages and hands the number to
     * the listener; 0 when the server does not answer.
     */
    public static void calculateUnreadChatsAndUpdateBadge(BuddiesListFragment.UnreadCountListener listener) {
        SendbirdChat.getTotalUnreadChannelCount(new GroupChannelTotalUnreadChannelCountParams(), result -> {
            Object value = result instanceof ApiResult.Success ? ((ApiResult.Success) result).getValue() : null;
            listener.onUnreadCountChanged(value instanceof Integer ? (Integer) value : 0);
        });
    }
}
