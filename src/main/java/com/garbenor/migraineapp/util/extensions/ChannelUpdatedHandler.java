/*
 * A callback that receives a Sendbird channel, the ChannelUpdatedEvent describing the change, and
 * an untyped data object.
 */
package com.garbenor.migraineapp.util.extensions;

import com.sendbird.android.channel.BaseChannel;

public interface ChannelUpdatedHandler {

  void onChannelUpdated(BaseChannel channel, ChannelUpdatedEvent event, Object data);
}
