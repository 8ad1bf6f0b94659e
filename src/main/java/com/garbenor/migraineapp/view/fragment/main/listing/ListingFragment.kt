/*
 * Shows a tab pager of record listings with an action bar whose icons change with the selected
 * tab, and keeps tab badges up to date. onCreateView inflates the binding. onViewCreated wires the
 * action bar clicks, attaches the tab adapter to the pager and collects the view model's uiState
 * to redraw badges. onResume registers the view model's two local broadcast receivers, which
 * onPause removes again, then picks the tab to show from a deep link or from the index last stored
 * in TabStateStore. Every page change stores its index under this class's simple name and runs
 * selectTab, which records selectedTab and updates the action bar.
 */
package com.garbenor.migraineapp.view.fragment.main.listing

import analytics.Analytics
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import broadcast.BroadcastManagers
import app.dialogs.CalendarFragment
import ui.clicks.setDoubleTapSafeOnClickListener
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.DeepLinkHandler
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.extensions.configureWithAdapterAndTabLayout
import com.garbenor.migraineapp.util.extensions.createTabTypeAdapter
import com.garbenor.migraineapp.util.extensions.findTabByTabType
import com.garbenor.migraineapp.util.extensions.findTabTypeByIndex
import com.garbenor.migraineapp.util.extensions.handleDeepLinkNavigationScreen
import com.garbenor.migraineapp.util.extensions.setupLazyLoadedViewPager2Listeners
import com.garbenor.migraineapp.util.extensions.updateTabBadgeIfExists
import com.garbenor.migraineapp.view.activity.HealthAppInfoActivity
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.healthevent.HealthEventRecordActivity
import com.garbenor.migraineapp.view.adapter.TabType
import com.garbenor.migraineapp.view.fragment.healthevents.HealthEventsFragment
import com.garbenor.service.migraine.MigraineServiceFactory
import app.ui.binding.TabPagerBinding
import app.dialog.ActionSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import app.resources.R
import services.migraine.health.history.HealthEventType
import com.garbenor.migraineapp.view.fragment.main.TabStateStore

class ListingFragment : Fragment() {

  /**
   * Supplies the badge receivers registered in onResume and the uiState flow whose badge info is
   * drawn on the tabs.
   */
  private val viewModel: ListingFragmentViewModel by viewModels()
  /**
   * Null outside the onCreateView to onDestroyView window, so every access goes through a safe
   * call.
   */
  private var binding: TabPagerBinding? = null
  /**
   * Set by selectTab and onResume and read by the record icon's click; while it is null that click
   * falls to the else branch and does nothing.
   */
  private var selectedTab: TabType? = null
  /**
   * Tab indexes are stored under the key ListingFragment::class.java.simpleName, the same key used
   * to read them back in onResume.
   */
  private val tabStateStore by lazy { TabStateStore.getInstance() }

  /**
   * Registered in onResume and removed in onDestroyView, so it only fires while a view exists.
   */
  private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
      tabStateStore.setTabIndex(ListingFragment::class.java.simpleName, position)
      selectTab(position)
    }
  }

  /**
   * The when is an expression with no else branch, so it must cover every HealthEventType value
   * for the code to compile.
   */
  private fun openHealthEventRecord(healthEventType: HealthEventType) {
    val analyticsName = when (healthEventType) {
      HealthEventType.PERIOD -> "health-history-record-menstruation-dates"
      HealthEventType.TREATMENT -> "health-history-record-treatment-changes"
      HealthEventType.MEDICAL_CONDITION -> "health-history-record-medical-condition"
      HealthEventType.OTHER_EVENT -> "health-history-record-other-event"
    }

    Analytics.sendEventToAnalytics(
      requireContext(),
      analyticsName
    )

    val newHealthEventIntent = HealthEventRecordActivity.createIntent(
      requireContext(),
      healthEventType
    )
    startActivity(newHealthEventIntent)
    activity?.overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim)
  }

  /**
   * Calendar and sleeps hide the export icons with INVISIBLE, which keeps their layout space. The
   * advanced export icon uses GONE when remote config turns it off. The sleep info icon shows only
   * on the sleeps tab. Any other tab type leaves the icons as they were.
   */
  private fun updateActionBar(tabType: TabType) {
    when (tabType) {
      TabType.CALENDAR -> {
        binding?.content?.apply {
          eventJournalActionBarExportIcon.visibility = View.INVISIBLE
          eventJournalActionBarAdvancedExportIcon.visibility = View.INVISIBLE
          imActionbarImageSleep.visibility = View.VISIBLE
          imActionbarImageSleepInfo.visibility = View.GONE
        }
      }

      TabType.MIGRAINES, TabType.HEALTH_EVENTS -> {
        binding?.content?.apply {
          eventJournalActionBarExportIcon.visibility = View.VISIBLE
          eventJournalActionBarAdvancedExportIcon.visibility =
            if (RemoteConfig.supportAdvancedReports()) View.VISIBLE else View.GONE
          imActionbarImageSleep.visibility = View.VISIBLE
          imActionbarImageSleepInfo.visibility = View.GONE
        }
      }

      TabType.SLEEPS -> {
        binding?.content?.apply {
          eventJournalActionBarExportIcon.visibility = View.INVISIBLE
          eventJournalActionBarAdvancedExportIcon.visibility = View.INVISIBLE
          imActionbarImageSleep.visibility = View.VISIBLE
          imActionbarImageSleepInfo.visibility = View.VISIBLE
        }
      }

      else -> Unit
    }
  }

  /**
   * Maps the pager position to a TabType through TabHelper, using the same screen key as the
   * stored index, then logs that tab's analytics label.
   */
  private fun selectTab(index: Int) {
    val tabType = TabHelper.getTabByIndex(ListingFragment::class.java.simpleName, index)
    Analytics.sendEventToAnalytics(requireContext(), tabType.analyticsLabel)
    selectedTab = tabType

    updateActionBar(tabType)
  }

  /**
   * Builds the action sheet in a fixed order: period (only when hasMenstruation is true), then
   * medical condition, treatment and other event. Each item opens the matching record screen.
   */
  internal fun showHealthEventTypeSelector(hasMenstruation: Boolean) {
    ActionSheetFragment.build {
      setHeader(titleHeader(R.string.healthEventSelectorTitle))

      if (hasMenstruation) {
        addContentItem(
          basicContentItem(R.drawable.periodIcon, R.string.periodLabel, {
            openHealthEventRecord(HealthEventType.PERIOD)
          })
        )
      }

      addContentItem(
        basicContentItem(R.drawable.medicalConditionIcon, R.string.medicalConditionLabel, {
          openHealthEventRecord(HealthEventType.MEDICAL_CONDITION)
        })
      )

      addContentItem(
        basicContentItem(R.drawable.treatmentIcon, R.string.treatmentLabel, {
          openHealthEventRecord(HealthEventType.TREATMENT)
        })
      )

      addContentItem(
        basicContentItem(R.drawable.otherEventIcon, R.string.otherEventLabel, {
          openHealthEventRecord(HealthEventType.OTHER_EVENT)
        })
      )
    }.show(childFragmentManager, null)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The parent is not attached here; the fragment manager adds the returned root itself.
    binding = TabPagerBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onDestroyView() {
    // The callback is removed before the binding is cleared, while the pager can still be reached.
    binding?.pager?.unregisterOnPageChangeCallback(pageChangeListener)
    binding = null
    super.onDestroyView()
  }

  override fun onPause() {
    // These unregister calls pair with the register calls in onResume, so the receivers are live
    // only while the fragment is resumed.
    val lbm = BroadcastManagers.getLocalBroadcastManager()
    lbm.unregister(context, viewModel.getPrimaryBadgeReceiver())
    lbm.unregister(context, viewModel.getSecondaryBadgeReceiver())
    super.onPause()
  }

  override fun onResume() {
    super.onResume()

    val lbm = BroadcastManagers.getLocalBroadcastManager()
    lbm.register(
      context, viewModel.getPrimaryBadgeReceiver(),
      IntentFilter("com.garbenor.migraineapp.refresh.sync"),
      ContextCompat.RECEIVER_NOT_EXPORTED
    )
    lbm.register(
      context, viewModel.getSecondaryBadgeReceiver(),
      IntentFilter("com.garbenor.migraineapp.action.ACTION_UPDATE_BADGES_ON_LISTING"),
      ContextCompat.RECEIVER_NOT_EXPORTED
    )

    // The receivers are registered before this call, so badge broadcasts sent during the check are
    // not missed.
    viewModel.checkAndUpdateBadges()
    setupLazyLoadedViewPager2Listeners(binding?.pager)

    // Without a deep link, fall back to the last tab stored for this screen (-1 means none)
    val tabType = handleDeepLinkNavigationScreen()
      ?: tabStateStore.getTabIndex(ListingFragment::class.java.simpleName)
        .takeIf { it != -1 }
        ?.let { index -> binding?.tabs?.findTabTypeByIndex(this, index) }

    // A tab type that has no matching tab in the layout is ignored, which leaves the current
    // selection as it is.
    if (tabType != null) {
      val tab = binding?.tabs?.findTabByTabType(tabType)
      if (tab != null) {
        binding?.tabs?.selectTab(tab)

        // After 1000 ms the first HealthEventsFragment child, if one exists yet, reloads its
        // content. Any exception is logged and swallowed so that it cannot crash the main thread.
        if (tabType == TabType.HEALTH_EVENTS) {
          // Refresh the health events page after a short delay
          Handler(Looper.getMainLooper()).postDelayed({
            try {
              childFragmentManager.fragments
                .filterIsInstance<HealthEventsFragment>()
                .firstOrNull()
                ?.initContent()
            } catch (ex: Exception) {
              MainApplication.logException("ListingFragment", ex)
            }
          }, 1000)
        }
      }
    }

    // Removing the callback first stops repeated resumes from registering it more than once.
    binding?.pager?.unregisterOnPageChangeCallback(pageChangeListener)
    binding?.pager?.registerOnPageChangeCallback(pageChangeListener)

    // The position of the selected tab takes priority; the old selectedTab is used only when there
    // are no tabs. This path updates the action bar without sending the analytics event that
    // selectTab sends.
    val selectedTabType = binding?.tabs?.let { tabs ->
      TabHelper.getTabByIndex(
        ListingFragment::class.java.simpleName,
        tabs.selectedTabPosition
      )
    } ?: selectedTab

    if (selectedTabType != null) {
      selectedTab = selectedTabType
      updateActionBar(selectedTabType)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding?.content?.apply {
      text.setText(R.string.listingTitle)
      text.typeface = LatoFont.BOLD.typeFace

      // If the URI does not resolve to a command, the safe call skips execute and the click does
      // nothing.
      eventJournalActionBarAdvancedExportIcon.setDoubleTapSafeOnClickListener {
        CommandFactory.instance
          .commandFromUriString(
            context,
            "garbenor://migraineapp?screen=ExportAdvancedReportsWithPremium&sourceName=ADVANCED_REPORTS"
          )
          ?.execute()
      }

      eventJournalActionBarExportIcon.setDoubleTapSafeOnClickListener {
        Analytics.sendEventToAnalytics(
          requireContext(),
          "my-records-screen-click-export-reports"
        )
        MigrainesExportHelper.showExportMail(requireActivity())
      }

      imActionbarImageSleepInfo.setDoubleTapSafeOnClickListener {
        startActivity(Intent(requireContext(), HealthAppInfoActivity::class.java))
      }

      // Despite its name, this icon is the add-record action of the current tab, chosen by
      // selectedTab.
      imActionbarImageSleep.setDoubleTapSafeOnClickListener {
        when (selectedTab) {
          TabType.CALENDAR -> {
            // ViewPager2 tags the first page's fragment as "f0"
            (childFragmentManager.findFragmentByTag("f0") as? CalendarFragment)
              ?.showEventTypeDialog()
          }

          TabType.MIGRAINES -> {
            // Takes the last ongoing migraine, or else the last migraine. It counts as ongoing
            // only if its endTime is null. For example, a last migraine with an endTime set gives
            // reallyOngoing false, so the record-migraine deep link opens instead of the summary.
            lifecycleScope.launch(Dispatchers.IO) {
              val migraineService = MigraineServiceFactory.migraineService
              var ongoing = migraineService.getLastOngoingMigraine()
              if (ongoing == null)
                ongoing = migraineService.getLastMigraine()

              val reallyOngoing = ongoing != null && ongoing.endTime == null
              withContext(Dispatchers.Main) {
                if (reallyOngoing) {
                  UiUtils.showMigraineSummaryScreen(
                    requireActivity(),
                    ongoing,
                    "listing-migraine-summary-screen",
                    true
                  )
                } else {
                  Analytics.sendEventToAnalytics(
                    requireContext(),
                    "my-records-screen-click-record-migraine"
                  )
                  DeepLinkHandler.getInstance().handleDeepLink(
                    requireContext(),
                    Uri.parse("garbenor://migraineapp?screen=RecordMigraine")
                  )
                }
              }
            }
          }

          TabType.SLEEPS -> {
            Analytics.sendEventToAnalytics(
              requireContext(),
              "my-records-screen-click-record-sleep"
            )
            startActivity(
              DailyRecordActivity.createStartIntent(requireContext())
            )
            activity?.overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim)
          }

          TabType.HEALTH_EVENTS -> {
            // The profile is read on IO and the sheet is shown on Main. Because of the != false
            // test, a null hasMenstruation still offers the period option.
            lifecycleScope.launch(Dispatchers.IO) {
              MigraineServiceFactory.migraineService
                .getUserProfile()
                .let { profile ->
                  withContext(Dispatchers.Main) {
                    showHealthEventTypeSelector(profile.hasMenstruation != false)
                  }
                }
            }
          }

          else -> Unit
        }
      }

      // This view acts as the back button.
      relative.setOnClickListener {
        requireActivity().onBackPressedDispatcher.onBackPressed()
      }
    }

    // Swipes are off, so pages change only through the tabs. Up to three pages on each side stay
    // alive off screen.
    binding?.pager?.isUserInputEnabled = false
    binding?.let {
      it.pager.configureWithAdapterAndTabLayout(
        createTabTypeAdapter(),
        it.tabs,
        offscreenPageLimit = 3
      )
    }

    // collectLatest drops an update still in progress when a newer state arrives, so the latest
    // badge info always wins. Only the calendar, migraines and sleeps badges are updated.
    viewLifecycleOwner.lifecycleScope.launch {
      // The binding is null-checked as a safeguard. This collector runs on the view's
      // lifecycleScope and is cancelled with the view, so badge updates stop after onDestroyView.
      viewModel.uiState.collectLatest {
        binding?.tabs?.let { tabLayout ->
          tabLayout.updateTabBadgeIfExists(it.badgeInfoCalendar)
          tabLayout.updateTabBadgeIfExists(it.badgeInfoMigraines)
          tabLayout.updateTabBadgeIfExists(it.badgeInfoSleeps)
        }
      }
    }
  }

  companion object
}
