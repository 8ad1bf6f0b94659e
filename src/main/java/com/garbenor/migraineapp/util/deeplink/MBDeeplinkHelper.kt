/*
 * Translates deep-link screen name strings into a bottom-navigation icon id and a tab type through
 * the DeepLinkScreen enum. Both lookups match the name exactly against screenName and return null
 * for unknown names. Both `when` blocks are exhaustive, so a new enum constant has to be added to
 * each.
 */
package com.garbenor.migraineapp.util.deeplink

import com.garbenor.migraineapp.view.adapter.TabType
import app.resources.R

object MBDeeplinkHelper {

    /**
     * Groups screens under three icons; for example "CalendarScreen" resolves to Calendar and then
     * to R.id.migraineTab.
     */
    fun getIconRes(screenName: String) : Int? {
        val screen = DeepLinkScreen.values().firstOrNull { it.screenName == screenName } ?: return null
        return when (screen) {
            DeepLinkScreen.Discover,
            DeepLinkScreen.Chats,
            DeepLinkScreen.Insights,
            DeepLinkScreen.Programs,
            DeepLinkScreen.DiscoverReport,
            -> R.id.DISCOVER_ICON
            DeepLinkScreen.SleepListing,
            DeepLinkScreen.Calendar,
            DeepLinkScreen.MigraineListing,
            DeepLinkScreen.HealthHistory,
            DeepLinkScreen.EventsTab,
            -> R.id.migraineTab
            DeepLinkScreen.Features,
            DeepLinkScreen.FeaturesReport,
            DeepLinkScreen.FeaturesTab,
            -> R.id.FEATURES_ICON
        }
    }

    /**
     * Gives null for unknown names and also for Discover and EventsTab, which have no tab.
     * Features and FeaturesTab both give TabType.BOTS.
     */
    fun getTabType(screenName: String) : TabType? {
        val screen = DeepLinkScreen.values().firstOrNull { it.screenName == screenName } ?: return null
        return when (screen) {
            DeepLinkScreen.Discover -> null
            // EventsTab names the Diary itself (ListingFragment), not one of its pages.
            DeepLinkScreen.EventsTab -> null
            DeepLinkScreen.SleepListing -> TabType.SLEEPS
            DeepLinkScreen.Calendar -> TabType.CALENDAR
            DeepLinkScreen.MigraineListing -> TabType.MIGRAINES
            DeepLinkScreen.HealthHistory -> TabType.HEALTH_EVENTS
            DeepLinkScreen.Chats -> TabType.BUDDIES
            DeepLinkScreen.Insights -> TabType.INSIGHTS
            DeepLinkScreen.Programs -> TabType.PROGRAMS
            DeepLinkScreen.DiscoverReport -> TabType.REPORTS_DISCOVER
            DeepLinkScreen.Features -> TabType.BOTS
            DeepLinkScreen.FeaturesReport -> TabType.REPORTS_FEATURES
            DeepLinkScreen.FeaturesTab -> TabType.BOTS
        }
    }

    /**
     * screenName is the exact, case-sensitive string matched by both lookups; it can differ from
     * the constant's name, as with Chats and "SocialScreen".
     */
    enum class DeepLinkScreen(val screenName: String) {
        Discover("DiscoverScreen"),
        SleepListing("SleepListingScreen"),
        Calendar("CalendarScreen"),
        MigraineListing("MigraineListingScreen"),
        HealthHistory("HealthHistoryScreen"),
        Chats("SocialScreen"),
        Insights("InsightsScreen"),
        Programs("ProgramOverviewScreen"),
        DiscoverReport("DiscoverReportScreen"),
        Features("FeaturesScreen"),
        FeaturesTab("FeaturesTab"),
        EventsTab("EventsTab"),
        FeaturesReport("FeaturesReportScreen")
    }
}
