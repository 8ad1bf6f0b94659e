/*
 * Translates a screen name string into the fully qualified class name of the activity or fragment
 * that implements it. SCREEN_CLASSES is a fixed lookup table built once when the object is first
 * used, and getClassName only reads it. Callers receive a mix of activity and fragment class names
 * and must handle both kinds.
 */
package com.garbenor.migraineapp.util

import app.dialogs.BuddiesListFragment
import app.dialogs.CalendarFragment
import app.dialogs.CustomBuddyListFragment
import app.dialogs.PressureFragment
import app.dialogs.ProgramOverviewFragment
import com.garbenor.migraineapp.auth.AuthRootActivity
import com.garbenor.migraineapp.reactnative.ProgramChecklistActivity
import com.garbenor.migraineapp.reactnative.ProgramDetailActivity
import com.garbenor.migraineapp.subscription.SubscriptionActivity
import com.garbenor.migraineapp.view.activity.ChangePasswordActivity
import com.garbenor.migraineapp.view.activity.MigraineRecordSettingsActivity
import com.garbenor.migraineapp.view.activity.NotificationActivity
import com.garbenor.migraineapp.view.activity.ProfileActivity
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.mainmenu.MainMenuActivity
import com.garbenor.migraineapp.view.activity.reactNative.AchievementActivity
import com.garbenor.migraineapp.view.activity.reactNative.ShareStatusActivity
import com.garbenor.migraineapp.view.activity.reactNative.Wearables
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingActivity
import com.garbenor.migraineapp.view.fragment.healthevents.HealthEventsFragment
import com.garbenor.migraineapp.view.fragment.lorrador.LorraDorFragment
import com.garbenor.migraineapp.view.fragment.insights.InsightsFragment
import com.garbenor.migraineapp.view.fragment.main.FeaturesFragment
import com.garbenor.migraineapp.view.fragment.main.discover.DiscoverFragment
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment
import com.garbenor.migraineapp.view.fragment.migrainelisting.MigraineListingFragment
import com.garbenor.migraineapp.view.fragment.sleep.SleepEventFragment
import java.util.HashMap

object ScreenMapper {

    // Map screen names to their corresponding classes
    private val SCREEN_CLASSES: Map<String, Class<*>> = object : HashMap<String, Class<*>>() {
        init {
            // Keys are matched exactly and case-sensitively, so a caller's string must match
            // character for character. Putting a key that already exists would silently replace
            // the earlier class.
            put("MainScreen", MainScreenActivity::class.java)
            put("ProfileScreen", ProfileActivity::class.java)
            put("ChangePasswordScreen", ChangePasswordActivity::class.java)
            // FeaturesReportScreen and DiscoverReportScreen both resolve to LorraDorFragment.
            put("FeaturesReportScreen", LorraDorFragment::class.java)
            put("DiscoverReportScreen", LorraDorFragment::class.java)
            put("SleepListingScreen", SleepEventFragment::class.java)
            put("SettingsScreen", SettingsActivity::class.java)
            // Key and class names need not correspond; RecordSleepScreen resolves to
            // DailyRecordActivity.
            put("RecordSleepScreen", DailyRecordActivity::class.java)
            put("CalendarScreen", CalendarFragment::class.java)
            put("NotificationsListingScreen", NotificationActivity::class.java)
            put("SocialScreen", BuddiesListFragment::class.java)
            put("MigraineListingScreen", MigraineListingFragment::class.java)
            put("DiscoverScreen", DiscoverFragment::class.java)
            put("InsightsScreen", InsightsFragment::class.java)
            put("HealthHistoryScreen", HealthEventsFragment::class.java)
            put("WizardRecordSettingsScreen", MigraineRecordSettingsActivity::class.java)
            put("FeaturesScreen", CustomBuddyListFragment::class.java)
            put("SubscriptionLandingScreen", SubscriptionActivity::class.java)
            put("ProgramDetailScreen", ProgramDetailActivity::class.java)
            put("ProgramChecklistScreen", ProgramChecklistActivity::class.java)
            put("ProgramOverviewScreen", ProgramOverviewFragment::class.java)
            put("PressureDetailScreen", PressureFragment::class.java)
            put("AuthRoot", AuthRootActivity::class.java)
            put("MainMenuScreen", MainMenuActivity::class.java)
            // Tab entries use a Tab suffix instead of Screen. Lookup does no normalisation, so the
            // suffix is part of the key a caller must send.
            put("EventsTab", ListingFragment::class.java)
            put("FeaturesTab", FeaturesFragment::class.java)
            put("ReportSharing", ReportSharingActivity::class.java)
            put("AchievementScreen", AchievementActivity::class.java)
            put("Wearables", Wearables::class.java)
            put("ShareStatusScreen", ShareStatusActivity::class.java)
        }
    }

    // Method to get the class name from screen name
    fun getClassName(screenName: String?): String? {
        if(screenName == null) return null
        // Class.name yields the binary name, for example
        // com.garbenor.migraineapp.view.activity.ProfileActivity for ProfileScreen.
        return SCREEN_CLASSES[screenName]?.name
    }
}
