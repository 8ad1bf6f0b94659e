/*
 * Counts the cards in a list that are non-null and not yet viewed. The count is either returned or
 * passed to a callback. The class is a stateless singleton, and its methods are static.
 */
package com.garbenor.migraineapp.braze;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmStatic;

public final class UnviewedCardCounter {
    public static final UnviewedCardCounter instance = new UnviewedCardCounter();

    private UnviewedCardCounter() {
    }

    /**
     * Counts the unviewed cards and passes the count to the given callback.
     */
    @JvmStatic
    public static final void calculateUnViewedCardCountAndUpdateBadge(List<BrazeFeedCard> cards, UnviewedCountCallback countListener) {
        // Without a listener, nothing is counted and no callback is made.
        if (countListener != null) {
            int unViewedCount = 0;
            if (cards != null && !cards.isEmpty()) {
                for (BrazeFeedCard card : cards) {
                    // The pre-increment result is checked for a negative value, so an int overflow
                    // throws instead of wrapping.
                    if (card != null && !card.isViewed() && ++unViewedCount < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }

            countListener.onUnviewedCount(unViewedCount);
        }
    }

    @JvmStatic
    public static final int calculateUnviewedCardCount(List<BrazeFeedCard> cards) {
        int count = 0;
        // A null or empty list gives 0, and null entries are skipped.
        if (cards != null) {
            if (cards.isEmpty()) {
                return 0;
            }

            for (BrazeFeedCard card : cards) {
                if (card != null && !card.isViewed() && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
        }

        return count;
    }

    public interface UnviewedCountCallback {
        void onUnviewedCount(int count);
    }
}
