/*
 * Static Java entry points that forward card log properties, the daily card index step and the
 * insight-update time to the BrazeCardUtilsKt functions.
 */
package com.garbenor.migraineapp.braze;

import java.util.Map;

public abstract class BrazeCardHelper {
    public static final Map<String, String> cardLogProperties(BrazeFeedCard card) {
        return BrazeCardUtilsKt.cardLogProperties(card);
    }

    public static final void incrementCardIndexIfNewDay() {
        BrazeCardUtilsKt.incrementCardIndexIfNewDay();
    }

    public static final void updateLastUpdatedInsightEventSeconds(long lastUpdated) {
        BrazeCardUtilsKt.updateLastUpdatedInsightEventSeconds(lastUpdated);
    }
}
