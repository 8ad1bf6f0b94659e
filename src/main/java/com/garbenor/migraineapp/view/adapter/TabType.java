/*
 * Enumerates the tabs of several tabbed screens, tying each to title and icon resources, the
 * fragment class that renders it, the simple name of the screen hosting it, an analytics label,
 * and optionally a boolean resource that decides whether it is shown. Callers find a tab by name
 * through getValueOf, read its resources and fragment class name, group tabs by
 * getParentClassName, and ask isVisible with a Context before showing one. DiscoverActivityDTO
 * stores and reads tabs by ordinal, so the declaration order of the constants matters to data
 * already written.
 */
package com.garbenor.migraineapp.view.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.util.FeatureFlags;
import utils.StringUtils;
import com.garbenor.migraineapp.util.NavigationUtils;
import com.garbenor.migraineapp.view.activity.WeatherForecastActivity;
import com.garbenor.migraineapp.view.fragment.healthevents.HealthEventsFragment;
import com.garbenor.migraineapp.view.fragment.insights.InsightsFragment;
import com.garbenor.migraineapp.view.fragment.lorrador.LorraDorFragment;
import com.garbenor.migraineapp.view.fragment.main.FeaturesFragment;
import com.garbenor.migraineapp.view.fragment.main.discover.DiscoverFragment;
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment;
import com.garbenor.migraineapp.view.fragment.migrainelisting.MigraineListingFragment;
import com.garbenor.migraineapp.view.fragment.sleep.SleepEventFragment;

import app.dialogs.BuddiesListFragment;
import app.dialogs.CalendarFragment;
import app.dialogs.CustomBuddyListFragment;
import app.dialogs.PressureFragment;
import app.dialogs.ProgramOverviewFragment;
import app.dialogs.WeatherPlaceholderFragment;

public enum TabType {

    /**
     * Arguments are the title string, the icon, the fragment class, a position, the owning
     * screen's (tab host's) simple name, the analytics label, and an optional boolean resource that gates
     * visibility. REPORTS_DISCOVER and REPORTS_FEATURES share a fragment and a title but are gated
     * by separate resources.
     */
    CALENDAR(R.string.text_calendar_tab_title, R.drawable.icn_migraine_calendar, CalendarFragment.class, 0, ListingFragment.class.getSimpleName(), "my-records-screen-show-calendar-tab", null),
    MIGRAINES(R.string.calendar_migraine_legand, R.drawable.ic_tab_migraine, MigraineListingFragment.class, 1, ListingFragment.class.getSimpleName(), "my-records-screen-show-migraines-tab", null),
    SLEEPS(R.string.calendar_sleep_legand, R.drawable.ic_tab_sleep, SleepEventFragment.class, 2, ListingFragment.class.getSimpleName(), "my-records-screen-show-sleeps-tab", null),
    /**
     * PROGRAMS passes no visibility resource; isVisible gates it with a feature flag instead.
     */
    PROGRAMS(R.string.programs_tab_title, R.drawable.ic_tab_programs, ProgramOverviewFragment.class, 0, DiscoverFragment.class.getSimpleName(), "discover-screen-show-programs-tab", null),
    INSIGHTS(R.string.insight_discover_legend, R.drawable.icon_insight, InsightsFragment.class, 1, DiscoverFragment.class.getSimpleName(), "discover-screen-show-insights-tab", R.string.should_show_insight),
    REPORTS_DISCOVER(R.string.insight_report_legend, R.drawable.ic_view_report, LorraDorFragment.class, 2, DiscoverFragment.class.getSimpleName(), "discover-screen-show-reports-tab", R.string.should_show_reports_insights),
    BUDDIES(R.string.chats_discover_legend, R.drawable.ic_chat_icon, BuddiesListFragment.class, 3, DiscoverFragment.class.getSimpleName(), "discover-screen-show-chats-tab", null),
    REPORTS_FEATURES(R.string.insight_report_legend, R.drawable.ic_view_report, LorraDorFragment.class, 0, FeaturesFragment.class.getSimpleName(), "feature-screen-show-reports-tab", R.string.should_show_reports_features),
    BOTS(R.string.bots_tab_title, R.drawable.ic_tab_more, CustomBuddyListFragment.class, 1, FeaturesFragment.class.getSimpleName(), "feature-screen-show-buddies-tab", null),
    /**
     * The weather tabs name an activity rather than a fragment as their host, so parentClassName
     * can refer to either kind of screen.
     */
    PRESSURE_VARIATION(R.string.pressure_forecast_tab_title, R.drawable.ic_pressure_variation, PressureFragment.class, 0, WeatherForecastActivity.class.getSimpleName(), "pressure-detail-screen-show-pressure-variation-tab", null),
    /**
     * HUMIDITY_FORECAST and PRESSURE_SENSITIVITY both render WeatherPlaceholderFragment.
     */
    HUMIDITY_FORECAST(R.string.humidity_forecast_tab_title, R.drawable.ic_humidity, WeatherPlaceholderFragment.class, 1, WeatherForecastActivity.class.getSimpleName(), "pressure-detail-screen-show-humidity-tab", null),
    PRESSURE_SENSITIVITY(R.string.pressure_sensitivity_tab_title, R.drawable.ic_pressure_sensitivity_coming, WeatherPlaceholderFragment.class, 2, WeatherForecastActivity.class.getSimpleName(), "pressure-detail-screen-show-sensitivity-tab", null),
    /**
     * HEALTH_EVENTS belongs to the ListingFragment host at position 3 but is declared last, so its
     * ordinal is 12 and the ordinals before it keep their values.
     */
    HEALTH_EVENTS(R.string.title_health_history_activity, R.drawable.bg_drawer_health_history, HealthEventsFragment.class, 3, ListingFragment.class.getSimpleName(), "my-records-screen-show-health-events-tab", null);

    private final String parentClassName;
    private final String analyticsLabel;

    /**
     * Boxed so that null can mean the tab is always shown.
     */
    private final Integer visibleResourceId;
    /**
     * Outside the enum only the fully qualified class name is exposed, through
     * getFragmentClassFullName.
     */
    protected final Class<Fragment> fragmentClass;
    protected final int tabTitle;
    protected final int iconResource;

    TabType(int tabTitle, int iconResource, Class fragmentClass, int position, String parentClassName, String analyticsLabel, Integer visibleResourceId) {
        this.tabTitle = tabTitle;
        this.fragmentClass = fragmentClass;
        this.iconResource = iconResource;
        this.parentClassName = parentClassName;
        this.analyticsLabel = analyticsLabel;
        this.visibleResourceId = visibleResourceId;
    }

    /**
     * A null or empty name returns the default; any other name must match a constant exactly,
     * since valueOf throws IllegalArgumentException otherwise: "BOTS" gives BOTS, but "bots"
     * throws.
     */
    public static TabType getValueOf(String name, TabType defaultTabType) {
        if (!StringUtils.isNullOrEmpty(name)) {
            return TabType.valueOf(name);
        }
        return defaultTabType;
    }

    public String getAnalyticsLabel() {
        return analyticsLabel;
    }

    public String getFragmentClassFullName() {
        return fragmentClass.getName();
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getParentClassName() {
        return parentClassName;
    }

    /**
     * Returns a string resource id, not text; REPORTS_DISCOVER and REPORTS_FEATURES return the
     * same id.
     */
    public int getTabTitleResource() {
        return tabTitle;
    }

    /**
     * PROGRAMS is checked first because its visibility comes from FeatureFlags rather than a
     * resource. Every other tab with no resource is visible, and the rest depend on the boolean
     * resource read through the context. For example, INSIGHTS is hidden when should_show_insight
     * reads false.
     */
    public boolean isVisible(Context context) {
        if (this == TabType.PROGRAMS) {
            return FeatureFlags.shouldShowPrograms();
        }
        return this.visibleResourceId == null || NavigationUtils.readBooleanResource(context, this.visibleResourceId);
    }
}
