/*
 * Computes the insights-tab badge from unviewed feed cards and unread chats and sends both counts
 * in one local broadcast. The unviewed-card count is computed first and the chat count second,
 * through chained callbacks, so the broadcast goes out only after both are known. With no cards
 * the insights count is fixed at 0.
 */
package com.garbenor.migraineapp.util;

import android.content.Intent;

import app.dialogs.BuddiesListFragment;

import broadcast.BroadcastManagers;

import com.garbenor.migraineapp.braze.BrazeFeedCard;
import com.garbenor.migraineapp.braze.UnviewedCardCounter;
import com.garbenor.migraineapp.controller.MainApplication;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.JvmStatic;

public final class InsightsBadgeHelper {

    public static final InsightsBadgeHelper INSTANCE = new InsightsBadgeHelper();

    private InsightsBadgeHelper() {
    }

    final void broadcastBadgeCounts(int insightsCounts, int chatsCount, Intent badgeIntent) {
        // The total is the sum of both counts. For example, 3 insights and 2 chats give a total of
        // 5, with 3 and 2 in the separate extras.
        badgeIntent.putExtra("INSIGHTS_TAB_TOTAL_BADGE_COUNT", (insightsCounts + chatsCount));
        badgeIntent.putExtra("INSIGHTS_BADGE_COUNT", insightsCounts);
        badgeIntent.putExtra("CHAT_BADGE_COUNT", chatsCount);
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(MainApplication.Companion.getAppContext(), badgeIntent);
    }


    @JvmStatic
    public static final void calculateInsightsBadge(final List<BrazeFeedCard> feedCards) {

        // Atomic holders let the anonymous callbacks store counts in locals they capture, and let
        // BadgeCountListener share them.
        final AtomicInteger insightsCount = new AtomicInteger();
        final AtomicInteger chatCount = new AtomicInteger();

        final Intent badgeIntent = new Intent("com.garbenor.migraineapp.intent.REGISTER_RECEIVER_FOR_INSIGHTS_TAB_BADGE_COUNT");

        // A null or empty list skips the card count and broadcasts 0 insights with the chat count.
        if (feedCards == null || feedCards.isEmpty()) {
            BadgeCounter.calculateUnreadChatsAndUpdateBadge(
                    new BuddiesListFragment.UnreadCountListener() {
                        @Override
                        public void onUnreadCountChanged(int i) {
                            chatCount.set(i);
                            INSTANCE.broadcastBadgeCounts(0, chatCount.get(), badgeIntent);
                        }
                    }
            );
        } else {
            // With cards, the chat lookup starts only inside the unviewed-card callback. That
            // ordering ensures insightsCount is set before BadgeCountListener reads it.
            UnviewedCardCounter.calculateUnViewedCardCountAndUpdateBadge(feedCards,
                    new UnviewedCardCounter.UnviewedCountCallback() {
                        @Override
                        public void onUnviewedCount(int i) {
                            insightsCount.set(i);

                            BadgeCounter.calculateUnreadChatsAndUpdateBadge(
                                    new BadgeCountListener(chatCount, insightsCount, badgeIntent)
                            );

                        }
                    }
            );
        }
    }
}
