package com.garbenor.migraineapp.braze;

import java.util.Map;

public abstract class BrazeCardHelper {
    public static final Map<String, String> cardLogProperties(BrazeFeedCard card) {
        return BrazeCardUtils.cardLogProperties(card);
    }

    public static final void incrementCardIndexIfNewDay() {
        BrazeCardUtils.incrementCardIndexIfNewDay();
    }

    public static final void updateLastUpdatedInsightEventSeconds(long lastUpdated) {
        BrazeCardUtils.updateLastUpdatedInsightEventSeconds(lastUpdated);
    }
}
