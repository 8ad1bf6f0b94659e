/*
 * Callback contract for channel and message changes: upserted message batches, channel changes,
 * deletions and reads, single message updates, deletions and receipts, and poll updates, which are
 * tied to a GroupChannel rather than to any BaseChannel.
 */
package com.sendbird.android.internal.channel;

import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.internal.caching.MessageUpsertResult;
import com.sendbird.android.message.BaseMessage;
import com.sendbird.android.poll.Poll;

public interface ChannelEventListener {
    void onMessagesUpserted(MessageUpsertResult messageUpsertResult);

    void onChannelChanged(BaseChannel baseChannel);

    void onMessageUpdated(BaseMessage baseMessage);

    void onChannelDeleted(BaseChannel baseChannel);

    void onMessageDeleted(BaseMessage baseMessage);

    void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage);

    void onPollUpdated(GroupChannel groupChannel, Poll poll);

    void onChannelRead(BaseChannel baseChannel);
}
