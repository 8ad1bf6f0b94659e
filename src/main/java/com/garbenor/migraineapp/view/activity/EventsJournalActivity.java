/*
 * Shows a tabbed journal of recorded events in a view pager, with the tabs built from
 * JournalPagerAdapter and the action-bar icons switched to suit the selected tab. The starting tab
 * comes from the intent's "screen" extra, or else from the "CURRENT_TAB" preference. It is kept in
 * currentTab, which is saved to preferences on pause and to the instance state bundle. Badge
 * counts are queried on MigraineService.EXECUTOR on every resume and on each "refresh.sync"
 * broadcast, then written to the tab badges on the UI thread. onCreate must inflate the layout and
 * set up the action bar before the pager, because tab selection and icon updates use those views.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import common.framework.android.join.JoinOperation;
import common.framework.android.join.JoinManager;

import com.google.android.material.tabs.TabLayout;
import com.garbenor.android.common.pager.FragmentPagerUtils;
import com.garbenor.android.common.broadcast.BroadcastRegistry;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.MigrainesExportHelper;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.TabTypeUtils;
import com.garbenor.migraineapp.view.adapter.JournalPagerAdapter;
import com.garbenor.migraineapp.view.adapter.TabType;
import com.garbenor.migraineapp.view.fragment.CalendarFragment;
import com.garbenor.migraineapp.view.wizard.session.WizardSession;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

public class EventsJournalActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = EventsJournalActivity.class.getName();

  private ViewPager viewPager;
  JournalPagerAdapter pagerAdapter;
  private View exportIcon;
  private View advancedExportIcon;
  /**
   * Set by selectTab or from saved instance state; it decides which icons updateActionBarIcons
   * shows and what the add icon does in startRecordingAction.
   */
  private TabType currentTab;
  private ImageView addIcon;

  /**
   * Filled by refreshEventCounts on a background thread and read back in its onPostExecute; all
   * are zero until the first refresh finishes, and totalEventCount changes only through
   * setTotalEventCount.
   */
  private int totalEventCount;
  private int incompleteEventCount;
  private int unacceptedMigraineCount;
  private int unconfirmedSleepCount;
  private int unacceptedSleepCount;

  public static Intent createIntent(Context context) {
    return new Intent(context, EventsJournalActivity.class);
  }

  private int getIncompleteEventCount() {
    return this.incompleteEventCount;
  }

  /**
   * Looks up views from the layout set in onCreate, so it must run after setContentView; each icon
   * and the back area route their clicks to onClick.
   */
  private void setupActionBar() {
    getSupportActionBar().setCustomView(R.layout.layout_action_bar_sleep);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setElevation(0F);

    advancedExportIcon =
      (View) findViewById(R.id.event_journal_action_bar_advanced_export_icon);
    advancedExportIcon.setOnClickListener(this);

    exportIcon = (View) findViewById(R.id.event_journal_action_bar_export_icon);
    exportIcon.setOnClickListener(this);

    addIcon = (ImageView) findViewById(R.id.im_actionbar_image_sleep);
    addIcon.setScaleType(ImageView.ScaleType.CENTER);
    addIcon.setBackgroundResource(R.drawable.icn_ab_addnew);
    addIcon.setOnClickListener(this);

    TextView title = (TextView) findViewById(R.id.text_actionbar_sleep);
    title.setTypeface(AsapFont.BOLD.getTypeFace());
    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.navi_top_bar_background));

    RelativeLayout backAction = (RelativeLayout) findViewById(R.id.im_actionbar_backaction_sleep);
    backAction.setOnClickListener(this);

    title.setText(R.string.title_sleep_migraines_list_activity);
  }

  /**
   * The add icon's behaviour depends on the tab: sleeps opens the sleep recorder, migraines starts
   * the wizard session off the UI thread on the shared service executor, and calendar only reloads
   * the calendar fragment's events.
   */
  private void startRecordingAction() {
    if (currentTab == TabType.SLEEPS) {
      AnalyticsTracker.logEvent(this, "my-records-screen-click-record-sleep");
      startActivity(SleepEventRecordActivity.createIntent(this));
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else if (currentTab == TabType.MIGRAINES) {
      AnalyticsTracker.logEvent(this, "my-records-screen-click-record-migraine");
      new ServiceAsyncTask<Void,Void>(this) {

        @Override
        protected Void doInBackground2(Void... params) {
          WizardSession.getInstance().start(EventsJournalActivity.this, true);
          return null;
        }

        @Override
        protected void onSuccess(Void result) {
        }

      }.executeOnExecutor( MigraineService.EXECUTOR );
    } else if (currentTab == TabType.CALENDAR) {
        // The cast relies on the adapter's current fragment being the calendar page whenever
        // currentTab is CALENDAR; a null fragment is skipped.
        CalendarFragment frag = (CalendarFragment) pagerAdapter.currentFragment();
        if (frag != null) {
          frag.reloadEvents();
        }
    } else {
      // Reached when currentTab is null or any tab type other than the three handled above.
      throw new IllegalStateException("State is neither SLEEPS or MIGRAINES");
    }
  }

  private void onExportDialogDismissed(DialogInterface dialog) {
    AnalyticsTracker.logEvent(this, "my-records-screen-export-dialog-dismissed");
  }

  /**
   * The tab is chosen in this order: the intent's "screen" extra mapped by
   * TabTypeUtils.fromScreen, then the saved "CURRENT_TAB" preference, with MIGRAINES as the
   * fallback for both a missing preference and an unknown name.
   */
  private void restoreCurrentTab() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String currentTabName = prefs.getString("CURRENT_TAB", TabType.MIGRAINES.name());

    String screen = getIntent().getStringExtra("screen");
    // Removing the extra means restartActivity, which reuses this intent, falls back to the saved
    // tab instead of reapplying the extra.
    getIntent().removeExtra("screen");

    TabType cachedTab = TabTypeUtils.fromScreen(screen, EventsJournalActivity.class.getSimpleName());
    if (cachedTab == null) {
      cachedTab = TabType.getValueOf(currentTabName, TabType.MIGRAINES);
    }

    selectTab(TabTypeUtils.indexOf(cachedTab));
  }

  private void setIncompleteEventCount(int incompleteEventCount) {
    this.incompleteEventCount = incompleteEventCount;
  }

  private void setUnconfirmedSleepCount(int unconfirmedSleepCount) {
    this.unconfirmedSleepCount = unconfirmedSleepCount;
  }

  /**
   * If currentTab is null nothing changes. On the migraines tab with the advanced-export flag off,
   * the advanced icon keeps whatever visibility it already had: the layout default, or INVISIBLE
   * after visiting another tab.
   */
  private void updateActionBarIcons() {
    if (currentTab == TabType.CALENDAR) {
      exportIcon.setVisibility(View.INVISIBLE);
      advancedExportIcon.setVisibility(View.INVISIBLE);
      addIcon.setVisibility(View.VISIBLE);
    } else if (currentTab == TabType.MIGRAINES) {
      exportIcon.setVisibility(View.VISIBLE);

      if (FeatureFlags.isAdvancedExportEnabled()) {
        advancedExportIcon.setVisibility(View.VISIBLE);
      }
      addIcon.setVisibility(View.VISIBLE);
    } else if (currentTab == TabType.SLEEPS) {
      exportIcon.setVisibility(View.INVISIBLE);
      advancedExportIcon.setVisibility(View.INVISIBLE);
      addIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the export overlay only the first time the migraines tab is viewed; the preference
   * defaults to true and is cleared right after showing.
   */
  public void showFirstMigraineOverlayIfNeeded() {
    if (currentTab == TabType.MIGRAINES) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      if (prefs.getBoolean("PREF_FIRST_MIGRAINE_VIEW", true)) {
        showExportOverlay();
        prefs.edit().putBoolean("PREF_FIRST_MIGRAINE_VIEW", false).apply();
      }
    }
  }

  /**
   * Builds a full-screen, translucent, title-less dialog; tapping the overlay, touching outside it
   * or pressing back dismisses it, and every dismissal is logged.
   */
  private void showExportOverlay() {
    final Dialog dialog = new Dialog(DialogUtils.themedContext(this));
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent)));
    dialog.show();
    Window migraineWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(migraineWindow.getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    migraineWindow.setAttributes(lp);

    dialog.setContentView(R.layout.layout_migraine_export_overlay);
    View layout = dialog.findViewById(R.id.linear_migraine_export_overlay);
    layout.setOnClickListener(view -> dialog.dismiss());
    dialog.setOnDismissListener(this::onExportDialogDismissed);
  }

  /**
   * The result is not clamped. For example, 10 total, 2 incomplete and 3 unaccepted gives 5, but a
   * total never set (0) with 2 incomplete gives -2.
   */
  public int getRemainingEventCount() {
    return totalEventCount - incompleteEventCount - unacceptedMigraineCount;
  }

  public int getUnacceptedMigraineCount() {
    return unacceptedMigraineCount;
  }

  public int getUnacceptedSleepCount() {
    return unacceptedSleepCount;
  }

  public int getUnconfirmedSleepCount() {
    return unconfirmedSleepCount;
  }

  /**
   * Analytics are logged only for positions that map to a tab type. If position differs from the
   * pager's current page, the listener added in onCreate calls back into selectTab and
   * updateActionBarIcons; the nested setCurrentItem targets the same page, so it goes no deeper.
   */
  public void selectTab(int position) {
    currentTab = TabTypeUtils.typeAt(EventsJournalActivity.class.getSimpleName(), position);
    if (currentTab != null) {
      AnalyticsTracker.logEvent(this, currentTab.getAnalyticsLabel());
    }
    viewPager.setCurrentItem(position, false);
  }

  /**
   * Relaunches with the same intent; passing zero animations after both finish and startActivity
   * suppresses the exit and enter transitions.
   */
  public void restartActivity() {
    Intent intent = getIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finish();
    overridePendingTransition(0, 0);
    startActivity(intent);
    overridePendingTransition(0, 0);
  }

  public void setTotalEventCount(int totalEventCount) {
    this.totalEventCount = totalEventCount;
  }

  public void setUnacceptedMigraineCount(int unacceptedAND) {
    this.unacceptedMigraineCount = unacceptedAND;
  }

  public void setUnacceptedSleepCount(int unacceptedSleepCount) {
    this.unacceptedSleepCount = unacceptedSleepCount;
  }

  /**
   * Runs on the same executor as the migraine wizard start. If one query throws, the counts set
   * before it keep their new values and the rest keep their old ones; the badges are still updated
   * from whatever the fields hold.
   */
  public void refreshEventCounts() {
    AsyncTask<Void, Void, Void> notificationTask =
        new AsyncTask<Void, Void, Void>() {

          @Override
          protected void onPreExecute() {}

          @Override
          protected Void doInBackground(Void... params) {
            try {
              MigraineService migraineService = MigraineServiceFactory.getMigraineService();
              setIncompleteEventCount(migraineService.countIncompleteEvents());
              setUnconfirmedSleepCount(migraineService.countUnconfirmedSleeps());
              setUnacceptedMigraineCount(migraineService.countUnacceptedMigraines());
              setUnacceptedSleepCount(migraineService.countUnacceptedSleeps());
            } catch (Exception e) {
              MainApplication.logError(TAG, e);
            }
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            try {
            // Migraine badge = incomplete + unaccepted migraines, e.g. 1 + 2 shows 3; sleep badge
            // = unconfirmed + unaccepted sleeps.
            pagerAdapter
                .setBadge(TabType.MIGRAINES, getIncompleteEventCount() + getUnacceptedMigraineCount());
            pagerAdapter
                .setBadge(TabType.SLEEPS, getUnconfirmedSleepCount() + getUnacceptedSleepCount());
            } catch (Exception e) {
              MainApplication.logError(TAG, e);
            }
          }
        };
    notificationTask.executeOnExecutor(MigraineService.EXECUTOR);
  }

  @Override
  public void onBackPressed() {
    AnalyticsTracker.logEvent(this, "my-records-screen-back-pressed");
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.im_actionbar_backaction_sleep) {
      onBackPressed();
    } else if (id == R.id.im_actionbar_image_sleep) {
      startRecordingAction();
    } else if (id == R.id.event_journal_action_bar_export_icon) {
      AnalyticsTracker.logEvent(this, "my-records-screen-click-export-reports");
      MigrainesExportHelper.showExportMail(this);
    } else if (id == R.id.event_journal_action_bar_advanced_export_icon) {
      // Opens the advanced-reports deep link through JoinManager; a null operation means nothing
      // happens.
      JoinOperation join = JoinManager.getInstance().join(this,
                                                          "garbenor://migraineapp?screen=ExportAdvancedReportsWithPremium&sourceName=ADVANCED_REPORTS");
      if (join != null) {
        join.execute();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sleep_table);
    setupActionBar();

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    pagerAdapter = new JournalPagerAdapter(getSupportFragmentManager(), this);
    viewPager.setAdapter(pagerAdapter);
    // Keeps up to two pages on each side of the current one alive, so their fragments are not
    // destroyed while swiping.
    viewPager.setOffscreenPageLimit(2);

    TabLayout tabs = (TabLayout) findViewById(R.id.sliding_tabs);
    tabs.setupWithViewPager(viewPager);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      TabLayout.Tab tab = tabs.getTabAt(i);
      if (tab != null) {
        // Replaces each tab's default label with the adapter's custom view, which is where
        // setBadge counts appear.
        tab.setCustomView(pagerAdapter.getTabContent(i));
      }
    }

    FragmentPagerUtils.bindPager(getSupportFragmentManager(), viewPager);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
          selectTab(position);
          updateActionBarIcons();
      }
      
      @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
      @Override public void onPageScrollStateChanged(int arg0) {}
    });
    
    // Runs after the listener is attached, so restoring a non-first tab also goes through
    // onPageSelected.
    restoreCurrentTab();
    updateActionBarIcons();
  }

  @Override
  public void onPause() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    SharedPreferences.Editor editor = prefs.edit();
    // Pairs with restoreCurrentTab, which reads this key on the next launch.
    editor.putString("CURRENT_TAB", currentTab.name());
    editor.apply();

    // Balances the register call in onResume, so broadcasts only trigger refreshes while the
    // screen is in the foreground.
    BroadcastRegistry.getInstance().unregister(this, refreshReceiver);

    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onCreate and overwrites the currentTab it chose, but it does not call selectTab,
    // so the pager and icons are not moved here.
    currentTab = TabType.valueOf(savedInstanceState.getString("CURRENT_TAB"));
  }

  @Override
  protected void onResume() {
    super.onResume();

    BroadcastRegistry.getInstance().register(this, refreshReceiver, new IntentFilter("com.garbenor.migraineapp.refresh.sync"));
    // Refreshes the badges each time the screen returns to the foreground.
    refreshEventCounts();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("CURRENT_TAB", currentTab.name());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without adding items, so the options menu is empty.
    return true;
  }

  /**
   * Registered only between onResume and onPause; each sync broadcast re-queries the badge counts.
   */
  private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshEventCounts();
    }
  };

}
