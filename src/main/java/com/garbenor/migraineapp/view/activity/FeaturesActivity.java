/*
 * Shows a features screen whose pager setup is deferred through a chain of callbacks. onCreate
 * posts initTabsDeferred, and initPager chooses the tab and hands HLViewPager.initialize a
 * callback. That callback leads to selectTabAndNotify, which posts onPagerReady to bind the pager;
 * attachPageListener then sets up the tabs and page listener, and restoreSelectedTab finally moves
 * the pager. The chosen tab is stored under "CURRENT_TAB_FEATURES" in preferences and the instance
 * state bundle. When the reports flag is off, the tab strip is hidden and the reports tab is
 * replaced by bots.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import common.framework.android.databinding.FeaturesBinding;

import com.google.android.material.tabs.TabLayout;
import com.garbenor.android.common.pager.FragmentPagerUtils;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.TabTypeUtils;
import com.garbenor.migraineapp.view.adapter.FeaturesPagerAdapter;
import com.garbenor.migraineapp.view.adapter.TabType;
import com.garbenor.migraineapp.view.fragment.ChatsFragment;
import com.garbenor.migraineapp.view.util.HLViewPager;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;

public class FeaturesActivity extends BaseActivity implements ChatsFragment.TabChangeListener, View.OnClickListener {

  HLViewPager viewPager;
  TabLayout tabLayout;
  private FeaturesPagerAdapter pagerAdapter;
  private TabType currentTab;
  private FeaturesBinding binding;

  public static Intent createIntent(Context context) {
    return new Intent(context, FeaturesActivity.class);
  }

  /**
   * Used as the preference default and as the restore fallback when the bundle holds no tab name.
   */
  private TabType getDefaultTab() {
    return FeatureFlags.isReportsEnabled() ? TabType.REPORTS_FEATURES : TabType.BOTS;
  }

  private void setupActionBar() {
    setSupportActionBar(binding.toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      getSupportActionBar().setElevation(0F);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.navi_top_bar_background));
    }

    binding.actionBarLayout.titleView.setTypeface(AsapFont.BOLD.getTypeFace());

    binding.actionBarLayout.titleView.setText(R.string.title_features_screen);
    binding.actionBarLayout.backAction.setOnClickListener(this);

  }

  /**
   * Tab change notifications from ChatsFragment are accepted but ignored.
   */
  @Override public void onTabSelected(int index) {}

  /**
   * Binds the pager to the fragment manager before continuing the chain, so the later steps run
   * against a bound pager.
   */
  private void onPagerReady(Runnable afterReady) {
    FragmentPagerUtils.bindPager(getSupportFragmentManager(), viewPager);

    if (afterReady != null) {
      afterReady.run();
    }

  }

  private void initTabsDeferred() {

    initPagerThenAttach(this::restoreSelectedTab);
  }

  /**
   * The listener is added before afterReady runs, so when restoreSelectedTab moves to another
   * page, onPageSelected also updates currentTab and logs.
   */
  private void attachPageListener(Runnable afterReady) {

    setupTabLayout();

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageSelected(int position) {
        currentTab = TabTypeUtils.typeAt(FeaturesActivity.class.getSimpleName(), position);
        AnalyticsTracker.logEvent(FeaturesActivity.this, currentTab.getAnalyticsLabel());
      }

    });

    if (afterReady != null) {
      afterReady.run();
    }
  }

  /**
   * Posting to the pager delays binding until a later main-thread message.
   */
  private void selectTabAndNotify(int position, Runnable afterReady) {
    currentTab = TabTypeUtils.typeAt(FeaturesActivity.class.getSimpleName(), position);

    viewPager.post(() -> onPagerReady(afterReady));
  }

  private void restoreSelectedTab() {
    viewPager.setCurrentItem(TabTypeUtils.indexOf(currentTab));
    AnalyticsTracker.logEvent(this, currentTab.getAnalyticsLabel());
  }

  private void initPagerThenAttach(Runnable afterReady) {
    initPager(() -> attachPageListener(afterReady));
  }

  /**
   * With reports disabled the strip is hidden and tabs are not linked to the pager, so the tab
   * list isn't shown.
   */
  private void setupTabLayout() {
    if (!FeatureFlags.isReportsEnabled()) {
      tabLayout.setVisibility(View.GONE);
    } else {
      tabLayout.setupWithViewPager(viewPager);
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        if (tab != null) {
          tab.setCustomView(pagerAdapter.getTabContent(i));
        }
      }
    }
  }

  /**
   * The tab comes from the "screen" extra, then the saved preference, then getDefaultTab; the
   * extra is removed so it is applied only once.
   */
  private void initPager(Runnable afterReady) {
    pagerAdapter = new FeaturesPagerAdapter(getSupportFragmentManager(), this);

    viewPager.setOffscreenPageLimit(2);

    String screen = getIntent().getStringExtra("screen");
    getIntent().removeExtra("screen");

    currentTab = TabTypeUtils.fromScreen(screen, FeaturesActivity.class.getSimpleName());

    if (currentTab == null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      String currentTabName = prefs.getString("CURRENT_TAB_FEATURES", getDefaultTab().name());
      currentTab = TabType.valueOf(currentTabName);
    }

    // Applies to every source above, so a disabled reports tab always becomes BOTS.
    if (!FeatureFlags.isReportsEnabled() && currentTab == TabType.REPORTS_FEATURES) {
      currentTab = TabType.BOTS;
    }

    int position = TabTypeUtils.indexOf(currentTab);

    viewPager.initialize(position, pagerAdapter, () -> selectTabAndNotify(position, afterReady));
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
    this.binding = FeaturesBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    viewPager = binding.viewPager;
    tabLayout = binding.tabLayout;

    setupActionBar();

    // Posting defers pager setup to a later main-thread message, so currentTab can still be null
    // when onPause or onSaveInstanceState run, which is why both check for null.
    new Handler().post(this::initTabsDeferred);
  }

  @Override
  public void onPause() {
    super.onPause();

    if (currentTab == null) {
      return;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("CURRENT_TAB_FEATURES", currentTab.name());
    editor.apply();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    String tabName = savedInstanceState.getString("CURRENT_TAB_FEATURES");
    // Falls back to the default tab when the bundle holds no name.
    currentTab = tabName != null ? TabType.valueOf(tabName) : getDefaultTab();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (currentTab != null) {
      outState.putString("CURRENT_TAB_FEATURES", currentTab.name());
    }
  }

  /**
   * Adds nothing beyond the superclass call.
   */
  @Override
  protected void onStart() {
    super.onStart();
  }

}
