/*
 * Base type for chat bots shown as buddies, typed by the request and response classes each bot
 * uses. It keeps bot display fields next to the Buddy fields: a Bot seeds them at construction,
 * and refresh later overwrites them from a response, which it also keeps for channel lookups.
 * Subclasses decide availability, click behaviour, request creation and whether inviting or
 * unfriending is allowed.
 */
package com.garbenor.service.buddy;

import android.content.Context;
import android.content.Intent;

import services.migraine.buddy.Bot;
import services.migraine.buddy.BotRequest;
import services.migraine.buddy.BotResponse;
import services.migraine.buddy.BotType;
import services.migraine.buddy.Buddy;

public abstract class BotBuddy<RQ extends BotRequest, RS extends BotResponse> extends Buddy implements Cloneable {

    private static final long serialVersionUID = 3092884421020591516L;
    /**
     * Null until refresh is called; getChatChannelName depends on it.
     */
    protected RS botResponse;
    protected String name;
    protected String status;
    protected String iconUrl;
    protected String baseUrl;
    protected boolean allowOffline;
    protected String query;

    public BotBuddy() {
        // Id zero and blank or null values until refresh or the setters fill them in.
        super(0, "", "", "", null, null);
    }

    public BotBuddy(Bot bot) {
        // Only the bot id goes to the Buddy constructor; name, status, icon, base URL and offline
        // flag are copied into this class's own fields.
        super(bot.getId(), "", "", "", null, null);
        setName(bot.getName());
        setStatus(bot.getStatus());
        setIconUrl(bot.getIconUrl());
        setBaseUrl(bot.getBaseUrl());
        setAllowOffline(bot.isAllowOffline());
    }

    @Override
    public long getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public BotBuddy<RQ, RS> clone() {
        try {
            // A CloneNotSupportedException is rethrown unchecked, so callers need no try block.
            return (BotBuddy<RQ, RS>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public abstract BotType getBotType();

    @Override
    public String getChatChannelName() {
        // Null before the first refresh or when the response names no channel.
        if (botResponse != null) {
            return botResponse.getChatChannelName();
        }
        return null;
    }

    public abstract boolean isAvailable();

    public abstract void onBuddiesScreenClick(Context ctx);

    public abstract Intent onBuddiesScreenClickOpenIntent(Context ctx);

    public abstract RQ createBotRequest();

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public abstract boolean canInviteBuddies();

    public abstract boolean canUnfriend();

    /**
     * Needs a non-null response, since its fields are read directly. Status and display name are
     * written both to the Buddy fields and to this class's own, and chat support is turned on only
     * when the response names a chat channel.
     */
    public void refresh(RS botResponse) {
        this.botResponse = botResponse;
        setId(botResponse.getBotId());
        setBuddyStatus(botResponse.getStatus());
        setStatus(botResponse.getStatus());
        setFirstName(botResponse.getDisplayName());
        setName(botResponse.getDisplayName());
        setLastSeen(botResponse.getLastSeen());
        setChatSupported(botResponse.getChatChannelName() != null);
        setUnreadMessagesCount(botResponse.getUnreadMessagesCount());
        setBaseUrl(botResponse.getBaseUrl());
        setIconUrl(botResponse.getIconUrl());
        setAllowOffline(botResponse.isAllowOffline());
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

}
