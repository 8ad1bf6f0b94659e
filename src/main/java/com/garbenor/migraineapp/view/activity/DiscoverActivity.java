/*
 * Tabbed screen made of a ViewPager and a TabLayout, whose state travels in a DiscoverActivityDTO.
 * onCreate takes the DTO from saved state, the launch intent or raw extras, then builds the tabs
 * after 200 ms. That build runs as a callback chain: createAdapter, runAfterPageReady,
 * resetPagerState, addPageListener, linkTabLayout, then restoreCurrentTab. currentTab is shared by
 * the page listener, createAdapter's fallback, onPause (which stores it in preferences under
 * CURRENT_TAB_DISCOVER) and saved instance state. A badge receiver registered in onResume and
 * removed in onPause updates the tab badges.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import core.mobile.app.databinding.ActivityDiscoverBinding;
import core.mobile.app.ui.base.BackPressHandler;
import core.mobile.app.ui.base.WindowFocusListener;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.material.tabs.TabLayout;
import com.garbenor.android.common.broadcast.BroadcastRegistry;
import com.garbenor.android.common.util.PagerFragmentUtils;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.NavigationUtils;
import com.garbenor.migraineapp.util.TabHelper;
import com.garbenor.migraineapp.view.activity.parcels.ChatTabDTO;
import com.garbenor.migraineapp.view.activity.parcels.DiscoverActivityDTO;
import com.garbenor.migraineapp.view.adapter.TabPagerAdapter;
import com.garbenor.migraineapp.view.adapter.TabType;
import com.garbenor.migraineapp.view.fragment.ChatsFragment;
import com.garbenor.migraineapp.view.fragment.InsightsFragment;
import com.garbenor.migraineapp.view.util.HLViewPager;

import java.util.HashMap;
import java.util.Map;

import services.common.Tuple;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener,
        ChatsFragment.TabChangeListener, DefaultHardwareBackBtnHandler {
    /**
     * Assigned from the view binding in onCreate.
     */
    public TabLayout tabLayout;
    public HLViewPager viewPager;

    private ActivityDiscoverBinding binding;
    private TabPagerAdapter tabAdapter;
    /**
     * Carries the selected tab and the chat tab for this screen. Replaced by onNewIntent and
     * onRestoreInstanceState. createAdapter and onPause dereference it.
     */
    private DiscoverActivityDTO dto;
    /**
     * Read once in onCreate and used only by the tab fallback in createAdapter.
     */
    private boolean insightsEnabled;
    /**
     * Stays null until a tab is selected, restored or read back from state; onPause and
     * onSaveInstanceState skip it while null.
     */
    private TabType currentTab;

    /**
     * Reads INSIGHTS_BADGE_COUNT and CHAT_BADGE_COUNT with a default of 0. For example, an intent
     * carrying only a chat count of 3 sets the insights badge to 0 and the buddies badge to 3.
     */
    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        // Second and last attempt. If the adapter is still null after the delay, the broadcast is
        // dropped.
        private void updateBadgesIfReady(Intent intent) {
            if (tabAdapter == null) return;

            updateBadges(intent);
        }

        private void updateBadges(Intent intent) {
            tabAdapter.setBadgeCount(TabType.INSIGHTS,
                    intent.getIntExtra("INSIGHTS_BADGE_COUNT", 0));
            tabAdapter.setBadgeCount(TabType.BUDDIES,
                    intent.getIntExtra("CHAT_BADGE_COUNT", 0));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter may not exist yet; retry once after a short delay
            if (tabAdapter == null) new Handler().postDelayed(() -> updateBadgesIfReady(intent), 200);
            else updateBadges(intent);
        }
    };

    /**
     * The DTO starts at defaultTab; the other factories below start from this intent and override
     * its fields.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DiscoverActivity.class);

        DiscoverActivityDTO.Builder builder = DiscoverActivityDTO.Builder.create();
        builder.setTab(defaultTab(context));
        intent.putExtra(DiscoverActivityDTO.CLASS_NAME, builder.build());

        return intent;
    }

    public static Intent createBuddiesIntent(Context context) {
        Intent intent = createIntent(context);

        // The DTO is read back from the intent, changed, and stored again under the same key.
        DiscoverActivityDTO dto = intent.getParcelableExtra(DiscoverActivityDTO.CLASS_NAME);
        dto.setTab(TabType.BUDDIES);
        intent.putExtra(DiscoverActivityDTO.CLASS_NAME, dto);

        return intent;
    }

    /**
     * Besides selecting BUDDIES, this sets a ChatTabDTO with the channel id, which createAdapter
     * passes to the BUDDIES tab as its data.
     */
    public static Intent createChatIntent(Context context, String channelId) {
        Intent intent = createIntent(context);

        DiscoverActivityDTO dto = intent.getParcelableExtra(DiscoverActivityDTO.CLASS_NAME);
        ChatTabDTO.ChatTabBuilder chatTabBuilder = ChatTabDTO.ChatTabBuilder.create();
        chatTabBuilder.setId(channelId);
        dto.setChatTab(chatTabBuilder.build());
        dto.setTab(TabType.BUDDIES);

        intent.putExtra(DiscoverActivityDTO.CLASS_NAME, dto);

        return intent;
    }

    /**
     * Priority order: PROGRAMS when that flag is on, otherwise INSIGHTS when insights are enabled,
     * otherwise REPORTS_DISCOVER.
     */
    private static TabType defaultTab(Context context) {
        if (FeatureFlags.isProgramsEnabled()) {
            return TabType.PROGRAMS;
        } else if (NavigationUtils.isInsightsEnabled(context)) {
            return TabType.INSIGHTS;
        } else {
            return TabType.REPORTS_DISCOVER;
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.navi_top_bar_background));
        }
        binding.actionBar.title.setTypeface(AsapFont.BOLD.getTypeFace());
        binding.actionBar.title.setText(R.string.title_my_insights_activity);
        binding.actionBar.backButton.setOnClickListener(this);
    }

    /**
     * Refreshes the pager's fragments, then continues the callback chain if a callback was given.
     */
    private void resetPagerState(Runnable onPageChanged) {
        PagerFragmentUtils.refreshFragments(getSupportFragmentManager(), viewPager);
        if (onPageChanged != null) onPageChanged.run();
    }

    /**
     * Because restoreCurrentTab runs last in the chain, the page stored in preferences replaces
     * the position createAdapter chose.
     */
    private void initTabsDelayed() {
        setupTabs(() -> restoreCurrentTab());
    }

    /**
     * The tab layout is linked before the listener is added, so titles exist before any selection
     * is reported. Each later page selection updates currentTab and the DTO and records the tab in
     * analytics.
     */
    private void addPageListener(Runnable onPageChanged) {
        linkTabLayout();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Must stay the inverse of TabHelper.getRealIndexForTab for this class, or the tab and
                // position drift apart.
                currentTab = TabHelper.getTabByIndex(DiscoverActivity.class.getSimpleName(), position);
                dto.setTab(currentTab);

                AnalyticsTracker.trackTab(DiscoverActivity.this, currentTab.getAnalyticsLabel());
            }
        });

        if (onPageChanged != null) onPageChanged.run();
    }

    /**
     * Posting defers the fragment refresh until the pager has handled the adapter change in its
     * message queue.
     */
    private void runAfterPageReady(Runnable onPageChanged) {
        viewPager.post(() -> resetPagerState(onPageChanged));
    }

    /**
     * An unknown stored name makes TabType.valueOf throw IllegalArgumentException. The stored tab
     * is used as it is, without the feature fallback that createAdapter applies.
     */
    private void restoreCurrentTab() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String currentTabValue = preferences.getString("CURRENT_TAB_DISCOVER", defaultTab(this).name());

        currentTab = TabType.valueOf(currentTabValue);
        viewPager.setCurrentItem(TabHelper.getRealIndexForTab(currentTab));

        AnalyticsTracker.trackTab(this, currentTab.getAnalyticsLabel());
    }

    private void setupTabs(Runnable onPageChanged) {
        createAdapter(() -> addPageListener(onPageChanged));
    }

    /**
     * setupWithViewPager rebuilds the tabs from the adapter. Titles are then set again by index,
     * and null tabs are skipped.
     */
    private void linkTabLayout() {
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final int tabIndex = i;
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setText(tabAdapter.getPageTitle(tabIndex));
            }
        }
    }

    /**
     * Only BUDDIES (the chat DTO) and INSIGHTS (this activity's DTO object) get tab data. The
     * offscreen limit keeps up to 3 pages alive on each side of the current one.
     */
    private void createAdapter(Runnable onPageChanged) {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);

        Tuple chatTuple = new Tuple<>(ChatTabDTO.className, dto.getChatTab());
        Tuple dtoTuple = new Tuple<>(DiscoverActivityDTO.CLASS_NAME, this.dto);

        Map<TabType, Tuple<String, Parcelable>> tabData = new HashMap<>();
        tabData.put(TabType.BUDDIES, chatTuple);

        tabData.put(TabType.INSIGHTS, dtoTuple);

        tabAdapter.setTabData(tabData);
        viewPager.setOffscreenPageLimit(3);

        // Fall back to a tab that is available with the current feature settings
        TabType tab;
        // Worked cases: a saved PROGRAMS stays PROGRAMS when its flag is on, becomes INSIGHTS when
        // only insights are on, and becomes REPORTS_DISCOVER when both are off. INSIGHTS is kept
        // if either feature is on. REPORTS_DISCOVER is kept unless both are on, in which case it
        // becomes PROGRAMS. Any other tab, such as BUDDIES, is kept.
        if (currentTab == null) {
            tab = defaultTab(this);
        } else {
            switch (currentTab) {
                case PROGRAMS:
                    tab = (FeatureFlags.isProgramsEnabled() || !insightsEnabled) ?
                            FeatureFlags.isProgramsEnabled() ? currentTab : TabType.REPORTS_DISCOVER :
                            TabType.INSIGHTS;
                    break;

                case INSIGHTS:
                    tab = (insightsEnabled || FeatureFlags.isProgramsEnabled()) ?
                            currentTab : TabType.REPORTS_DISCOVER;
                    break;

                case REPORTS_DISCOVER:
                    tab = (!insightsEnabled || !FeatureFlags.isProgramsEnabled()) ?
                            currentTab : TabType.PROGRAMS;
                    break;

                default:
                    tab = currentTab;
            }
        }

        int position = TabHelper.getRealIndexForTab(tab);
        // The INSIGHTS tuple holds this same DTO object, so the tab chosen here is also visible
        // through the INSIGHTS tab data.
        dto.setTab(tab);

        viewPager.setAdapterAndPosition(position, tabAdapter, () -> runAfterPageReady(onPageChanged));
    }

    /**
     * Finds the current page by the tag the fragment manager gives pager fragments. Returns null
     * while no fragment has been attached at that position.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(
                PagerFragmentUtils.makeFragmentName(viewPager.getId(), viewPager.getCurrentItem()));
    }

    /**
     * React Native calls this when JavaScript does not handle back. It goes straight to super, so
     * the fragment check in onBackPressed is not run again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // The current fragment gets the first chance to handle back. The activity handles it only
        // when the fragment is not a BackPressHandler or returns false.
        if (!(currentFragment instanceof BackPressHandler) || !((BackPressHandler) currentFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_actionbar_backaction) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDiscoverBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewPager = binding.viewPager;
        tabLayout = binding.tabLayout;
        tabLayout.setBackgroundColor(getResources().getColor(R.color.navi_top_bar_background));

        // The DTO comes from saved state, then from the intent extra, then from a builder fed with
        // the raw extras when both of those are null.
        if (savedInstanceState != null) {
            this.dto = savedInstanceState.getParcelable(DiscoverActivityDTO.CLASS_NAME);
        } else {
            this.dto = getIntent().getParcelableExtra(DiscoverActivityDTO.CLASS_NAME);
        }

        if (this.dto == null) {
            DiscoverActivityDTO.Builder builder = DiscoverActivityDTO.Builder.create();
            builder.fromBundle(getIntent().getExtras());
            this.dto = builder.build();
        }

        // Read once here, so a change to this setting is seen only when the activity is created
        // again.
        insightsEnabled = NavigationUtils.isInsightsEnabled(this);

        setupToolbar();
        viewPager.setBackgroundColor(getResources().getColor(R.color.insight_view_background));
        // The tab build waits 200 ms after creation.
        new Handler().postDelayed(() -> initTabsDelayed(), 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the DTO is replaced; the tabs are not rebuilt, so the new DTO affects later reads
        // such as onPause and onSaveInstanceState.
        this.dto = intent.getParcelableExtra(DiscoverActivityDTO.CLASS_NAME);
    }

    @Override
    public void onPause() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored so that restoreCurrentTab can reopen the last tab. apply() writes asynchronously.
        if (currentTab != null) editor.putString("CURRENT_TAB_DISCOVER", currentTab.name());
        editor.apply();

        // Paired with the registration in onResume, so badge broadcasts are received only while
        // the activity is resumed.
        BroadcastRegistry.getInstance().unregister(this, badgeReceiver);

        dto.setEnabled(true);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A saved tab name overrides currentTab, and TabType.valueOf throws if the name matches no
        // constant. The DTO read in onCreate is replaced by the saved one.
        String savedTab = savedInstanceState.getString("CURRENT_TAB_DISCOVER");
        if (savedTab != null) currentTab = TabType.valueOf(savedTab);
        this.dto = savedInstanceState.getParcelable(DiscoverActivityDTO.CLASS_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BroadcastRegistry.getInstance().register(this, badgeReceiver,
                new IntentFilter("com.garbenor.migraineapp.intent.REGISTER_RECEIVER_FOR_INSIGHTS_TAB_BADGE_COUNT"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentTab != null) outState.putString("CURRENT_TAB_DISCOVER", currentTab.name());
        outState.putParcelable(DiscoverActivityDTO.CLASS_NAME, dto);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Fragment currentFragment = getCurrentFragment();
        // Only InsightsFragment receives focus changes, and the cast relies on it implementing
        // WindowFocusListener.
        if (currentFragment instanceof InsightsFragment) {
            ((WindowFocusListener) currentFragment).onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBadgeCountChanged(int count) {
        // Writes the same BUDDIES badge as the receiver's CHAT_BADGE_COUNT, so whichever update
        // arrives last is shown.
        tabAdapter.setBadgeCount(TabType.BUDDIES, count);
    }
}
