/*
 * Wraps either a buddy bot or a chat channel for a buddy list, each constructor setting one of the
 * two fields. The wrapped kind drives ordering, equality and naming: bots compare by name,
 * channels by creation time and mixed pairs by a fixed kind order, while equality and hashing use
 * the bot object or the case-insensitive channel URL.
 */
package com.garbenor.migraineapp.view.model;

import com.google.common.collect.ComparisonChain;
import com.garbenor.service.buddy.CustomBuddyBotBuddy;
import com.garbenor.service.sendbird.SendBirdHelper;
import com.sendbird.android.channel.BaseChannel;
import com.sendbird.android.channel.GroupChannel;
import com.sendbird.android.channel.OpenChannel;

import java.io.Serializable;
import java.util.Locale;

public class BuddyItem implements Serializable, Comparable<BuddyItem> {
    private static final long serialVersionUID = 3092884421020591551L;
    private CustomBuddyBotBuddy customBuddyBotBuddy;
    private BaseChannel baseChannel;

    /**
     * Bot item; baseChannel stays null, so isChannelItem is false.
     */
    public BuddyItem(CustomBuddyBotBuddy customBuddyBotBuddy) {
        this.customBuddyBotBuddy = customBuddyBotBuddy;
    }

    /**
     * Bots sort by name and channels by K0 in reverse. Against a bot, a group channel sorts first
     * and an open channel sorts after; a bot sorts after a group channel and before an open channel.
     */
    @Override
    public int compareTo(BuddyItem another) {
        if (isBotItem() && another.isBotItem()) {
            return ComparisonChain.start()
                    .compare(getName(), another.getName())
                    .result();
        } else if (isChannelItem() && another.isChannelItem()) {
            // Arguments are swapped so newer channels come first: created at 200 sorts before
            // created at 100.
            return ComparisonChain.start()
                    .compare(another.getBaseChannel().getCreatedAt(), getBaseChannel().getCreatedAt())
                    .result();
        } else if (isBotItem()) {
            // Reached when this is a bot and the other a channel: the bot goes before an open
            // channel and after a group one.
            return another.isOpenChannelItem() ? -1 : 1;
        } else {
            // Here the other item is a bot: an open channel goes after it, anything else before.
            if (isOpenChannelItem()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Channel item; customBuddyBotBuddy stays null, so isBotItem is false.
     */
    public BuddyItem(BaseChannel baseChannel) {
        this.baseChannel = baseChannel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BuddyItem buddyItem = (BuddyItem) o;

        // A bot item never equals a non-bot item.
        if (!isBotItem() && buddyItem.isBotItem() || isBotItem() && !buddyItem.isBotItem()) {
            return false;
        }
        if (isBotItem() && buddyItem.isBotItem()) {
            return getCustomBuddyBotBuddy().equals(buddyItem.getCustomBuddyBotBuddy());
        } else if (isChannelItem() && buddyItem.isChannelItem()) {
            // Channel items are equal when their urls match ignoring case.
            return getBaseChannel().getUrl().equalsIgnoreCase(buddyItem.getBaseChannel().getUrl());
        } else {
            // Items wrapping neither a bot nor a channel fall back to identity.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        if (isBotItem()) {
            return getCustomBuddyBotBuddy().hashCode();
        } else if (isChannelItem()) {
            // Lower-cased with Locale.ROOT so URLs that differ only in case hash alike, matching
            // equals.
            return getBaseChannel().getUrl().toLowerCase(Locale.ROOT).hashCode();
        } else {
            return super.hashCode();
        }
    }

    public BaseChannel getBaseChannel() {
        return baseChannel;
    }

    public CustomBuddyBotBuddy getCustomBuddyBotBuddy() {
        return customBuddyBotBuddy;
    }

    public String getName() {
        if (isBotItem()) {
            return this.customBuddyBotBuddy.getName();
        } else if (isChannelItem()) {
            // Channel names come from the shared SendBirdHelper instance.
            return SendBirdHelper.getInstance().nameOfChannel(baseChannel);
        } else {
            // An item wrapping neither yields an empty name.
            return "";
        }
    }

    public boolean isBotItem() {
        return this.customBuddyBotBuddy != null;
    }

    public boolean isChannelItem() {
        return this.baseChannel != null;
    }

    public boolean isGroupChannelItem() {
        return isChannelItem() && baseChannel instanceof GroupChannel;
    }

    public boolean isOpenChannelItem() {
        return isChannelItem() && baseChannel instanceof OpenChannel;
    }
}
