package com.garbenor.migraineapp.util;

/**
 * The features the screens show or hide, read from the remote and server configuration through
 * FeatureUtil.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** The external product cards (the settings row that turns them off). */
    public static boolean isEnabled() {
        return FeatureUtil.supportHomeExternalProductCard();
    }

    public static boolean isReportsEnabled() {
        return FeatureUtil.supportAdvancedReports();
    }

    public static boolean isAdvancedExportEnabled() {
        return FeatureUtil.supportAdvancedReports();
    }

    public static boolean isProgramsEnabled() {
        return FeatureUtil.supportPrograms();
    }

    public static boolean shouldShowPrograms() {
        return FeatureUtil.supportPrograms();
    }

    public static boolean isPressureEnabled() {
        return FeatureUtil.supportsPressureVariation();
    }

    public static boolean isSubscriptionEnabled() {
        return FeatureUtil.supportSubscription();
    }

    public static boolean isCareerEnabled() {
        return FeatureUtil.showCareersButton();
    }

    public static boolean isSuggestImprovementsEnabled() {
        return FeatureUtil.showSuggestImprovementsButton();
    }

    /**
     * No configuration switches menstruation tracking off; whether a user sees it depends on the
     * user's profile (hasMenstruation), which the callers check.
     */
    public static boolean isMenstruationEnabled() {
        return true;
    }
}
