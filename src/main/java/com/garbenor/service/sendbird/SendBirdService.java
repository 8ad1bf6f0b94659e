/*
 * Defines the SendBird operations the app relies on: connecting and disconnecting the user, push
 * tokens and push settings, buddy groups, message and reaction updates, leaving groups and
 * nickname lookup. Each operation reports its result through a SendBirdTaskListener, except
 * getAccessToken, which returns its value directly.
 */
package com.garbenor.service.sendbird;

import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.GroupChannel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import services.migraine.buddy.GroupChannelType;
import services.sendbird.ReactionType;

public interface SendBirdService {
	/**
	 * As an interface field this is implicitly public static final, so a single cached thread pool
	 * is shared by every implementation.
	 */
	Executor EXECUTOR  = Executors.newCachedThreadPool();
	void connectUser(SendBirdTaskListener taskListener);

	void disconnectUser(SendBirdTaskListener taskListener);

	void updatePushConfig(GroupChannel channel, boolean status, SendBirdTaskListener taskListener);

	void unregisterPushToken(SendBirdTaskListener taskListener);

	void registerPushTokenToSendBird(String pushToken, SendBirdTaskListener taskListener);

	void findBuddiesGroups(GroupChannelType groupChannelType, SendBirdTaskListener taskListener);

	void friendBuddyToUser(Long userId, SendBirdTaskListener taskListener);

	void updateMessage(final SBCustomBaseMessage message, final SendBirdTaskListener taskListener);

	void updateUserReactionMetadata(
			final String userAction, final ReactionType reactionType,
			final int userId, final SendBirdTaskListener taskListener);

	void leaveGroup(BaseChannel channel, SendBirdTaskListener taskListener);

	void getUserNickname(SendBirdTaskListener taskListener);

	String getAccessToken();

	void unregisterNotificationAndDisconnectUserIfUnauthorized(SendBirdTaskListener taskListener);
}
