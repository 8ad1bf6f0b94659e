/*
 * Contract for server-backed buddy, bot and chat-channel operations: friending and unfriending
 * bots, finding group channels, channel invites, buddy requests, reactions, message updates,
 * region chat and push device tokens. Several methods declare InterruptedException.
 */
package com.garbenor.service.buddy;

import com.garbenor.service.sendbird.SBCustomBaseMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import services.migraine.buddy.BuddyRequest;
import services.migraine.buddy.FindGroupChannelsResponse;
import services.migraine.buddy.GroupChannelType;
import services.sendbird.ReactionType;

public interface BuddyService  {

    /**
     * Shared cached thread pool; as an interface field it is implicitly public, static and final.
     */
    public static final Executor executor = Executors.newCachedThreadPool();

    boolean addFriendBot(long botId) throws InterruptedException;
    
    FindGroupChannelsResponse findBuddiesGroups(GroupChannelType groupChannelType);

    boolean unfriendBot(long botId);
    
    public Map getSendBirdInfo(long userId);
    
    /**
     * public1 becomes the open-channel flag in the implementation.
     */
    Map inviteUsersToChannel(String channel, List userIds, boolean public1);
    
    BuddyRequest updateBuddyRequest(long buddyId, BuddyRequest request);

    void updateReactionMetadata(String userId, ReactionType reactionType, int diff) throws InterruptedException;

    Map addToRegionChat(Double latitude, Double longitude);

    Map registerDeviceToken(String token);

    void updateMessage(SBCustomBaseMessage sbUserMessage) throws InterruptedException;

    void unfriendOpenChannel(String channelUrl) throws InterruptedException;

    Map deleteDeviceToken(String token);

}
