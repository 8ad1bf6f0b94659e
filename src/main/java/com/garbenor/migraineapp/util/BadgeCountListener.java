/*
 * Second step of InsightsBadgeHelper's badge calculation, used when feed cards exist. It shares
 * the count holders and the intent with the code that created it.
 */
package com.garbenor.migraineapp.util;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

import app.dialogs.BuddiesListFragment;

// Stores the unread chat count, then broadcasts it together with the insights count
public final class BadgeCountListener implements BuddiesListFragment.UnreadCountListener {
    final AtomicInteger chatCount;
    final AtomicInteger insightsCount;
    final Intent badgeIntent;

    /**
     * Package-private, so only code in this package builds it, passing shared holders rather than
     * copies.
     */
    BadgeCountListener(AtomicInteger chatCount, AtomicInteger insightsCount, Intent badgeIntent) {
        this.chatCount = chatCount;
        this.insightsCount = insightsCount;
        this.badgeIntent = badgeIntent;
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        this.chatCount.set(unreadCount);
        // The insights count is read at callback time, so it sees the value stored earlier by the
        // unviewed-card callback.
        InsightsBadgeHelper.INSTANCE.broadcastBadgeCounts(insightsCount.get(), chatCount.get(), badgeIntent);
    }

}
