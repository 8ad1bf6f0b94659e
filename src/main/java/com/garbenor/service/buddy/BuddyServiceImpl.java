/*
 * Implements BuddyService by building parameter objects and forwarding them to an injected REST
 * client. The current patient id, read from the settings repository, identifies the user for most
 * calls; some client methods take it as a long and others as a decimal string. Either collaborator
 * can be passed in, or left null to use the shared repository and the injected client.
 */
package com.garbenor.service.buddy;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.garbenor.service.sendbird.SBCustomBaseMessage;
import com.garbenor.service.sendbird.SendBirdHelper;

import di.DependencyInjection;

import java.util.List;
import java.util.Map;

import app.locale.LocaleUtils;

import services.migraine.buddy.BuddyRequest;
import services.migraine.buddy.FindGroupChannelsResponse;
import services.migraine.buddy.GroupChannelType;
import services.migraine.buddy.InviteJoinChannelParameters;
import services.migraine.parameters.UpdateBuddyRequestParameters;
import services.migraine.rest.client.buddy.BuddyServiceClient;
import services.sendbird.ReactionType;
import services.sendbird.RegisterDeviceTokenParameters;
import services.sendbird.UpdateMessageParameters;
import services.sendbird.UpdateUserReactionMetadataParameters;

public class BuddyServiceImpl implements BuddyService {

    private final BuddyServiceClient client;
    private final SettingsRepository settingsRepository;

    public BuddyServiceImpl() {
        // Passing nulls selects the default repository and the injected client.
        this(null, null);
    }

    public BuddyServiceImpl(SettingsRepository repository, BuddyServiceClient client) {
        // Each null argument falls back to its shared default on its own, so either collaborator
        // can be replaced independently.
        this.settingsRepository = (repository == null) ? SettingsRepositoryFactory.Companion.getInstance() : repository;
        this.client = (client == null) ? (BuddyServiceClient) DependencyInjection.get(BuddyServiceClient.class) : client;
    }

    @Override
    public boolean addFriendBot(long botId) throws InterruptedException {
        // The id is not checked: with no stored patientId the client receives -1.
        long patientId = getPatientId();
        client.friendBot(patientId, botId);
        // Returns true whenever the client call finishes without throwing; no result is inspected.
        return true;
    }

    @Override
    public FindGroupChannelsResponse findBuddiesGroups(GroupChannelType groupChannelType) {
        long patientId = getPatientId();
        // The current locale's language is sent with the request.
        return client.findBuddiesGroups(
                patientId,
                groupChannelType,
                LocaleUtils.getCurrentLocaleLang()
                );
    }

    @Override
    public boolean unfriendBot(long botId) {
        long patientId = getPatientId();
        client.unfriendBot(patientId, botId);
        return true;
    }

    @Override
    public Map getSendBirdInfo(long userId) {
        Map info = client.getUserSendBirdInfo(userId);
        // When the info map yields an access token, it is saved under PREF_ACCESS_TOKEN_SEND_BIRD
        // in the repository returned by SettingsRepositoryFactory.
        String accessToken = SendBirdHelper.getInstance().getAccessTokenFromUserMap(info);
        if (accessToken != null) {
            SettingsRepositoryFactory.Companion.getInstance().edit()
                    .putString("PREF_ACCESS_TOKEN_SEND_BIRD", accessToken).apply();
        }
        return info;
    }

    @Override
    public Map inviteUsersToChannel(String channel, List userIds, boolean public1) {
        long patientId = getPatientId();
        InviteJoinChannelParameters parameters = new InviteJoinChannelParameters();
        parameters.setChannelUrl(channel);
        parameters.setUserIds(userIds);
        // public1 set to true selects an open channel.
        parameters.setOpenChannel(public1);
        return client.inviteUsersToChannels(patientId, parameters);
    }

    @Override
    public BuddyRequest updateBuddyRequest(long buddyId, BuddyRequest request) {
        UpdateBuddyRequestParameters parameters = new UpdateBuddyRequestParameters(request);
        // The request's own id, together with buddyId, identifies which buddy request to update.
        return client.updateBuddyRequest(buddyId, request.getId(), parameters);
    }

    public long getPatientId() {
        // Returns -1 when no patientId has been stored.
        return this.settingsRepository.getLong("patientId", -1);
    }

    @Override
    public void updateReactionMetadata(String userId, ReactionType reactionType, int count)
            throws InterruptedException {
        UpdateUserReactionMetadataParameters parameters = new UpdateUserReactionMetadataParameters();
        parameters.setReactionType(reactionType);
        parameters.setUserId(userId);
        // The count argument is sent as the request's diff field.
        parameters.setDiff(count);
        client.updateUserReactionMetadata(userId, parameters);
    }

    @Override
    public Map addToRegionChat(Double latitude, Double longitude) {
        // The id is joined into a string, so a missing id is sent as "-1".
        return client.addToRegionChat(""+getPatientId(), latitude, longitude);
    }

    @Override
    public Map registerDeviceToken(String token) {
        RegisterDeviceTokenParameters parameters = new RegisterDeviceTokenParameters();
        // The token type is fixed to gcm for every registration.
        parameters.setTokenType("gcm");
        parameters.setToken(token);
        return client.registerDeviceToken(""+getPatientId(), parameters);
    }

    @Override
    public void updateMessage(SBCustomBaseMessage sbMessage) throws InterruptedException {
        UpdateMessageParameters parameters = new UpdateMessageParameters();
        parameters.setMessage(sbMessage.getMessage());
        // The message's data map is turned into a string by SendBirdHelper before sending.
        parameters.setMessageData(SendBirdHelper.getInstance().stringFromDataMap(sbMessage.getData()));
        parameters.setMessageType(sbMessage.getMessageType());
        parameters.setMessageCustomType(sbMessage.getCustomType());
        // Channel type, channel URL and message id, all taken from the message, locate the message
        // to update.
        client.updateMessage(getPatientId(), sbMessage.getChannelType(), sbMessage.getChannelUrl(), sbMessage.getMessageId(), parameters);
    }

    @Override
    public void unfriendOpenChannel(String channelUrl) throws InterruptedException {
        client.unfriendOpenChannel(""+getPatientId(), channelUrl);
    }

    @Override
    public Map deleteDeviceToken(String token) {
        return client.deleteDeviceToken(""+getPatientId(), token);
    }
}
