/*
 * Shows pressure and weather details in a tabbed view pager that opens on the pressure-variation
 * tab. Setup is chained: 200 ms after onCreate the adapter is installed, and once it is ready and
 * the pager has posted, lazy-load listeners are attached. The tab strip and page listener are then
 * built, and the default tab is selected. Page changes update the toolbar title and send an
 * analytics event. The pressure-sensitivity tab consumes its touches and shows a dialog instead of
 * switching pages. Location updates recompute seven-day variations and send a local reload
 * broadcast.
 */
package com.garbenor.migraineapp.view.activity

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.dialog.ActionDialogFragment
import app.pressure.PressureDetailActivity
import app.resources.R
import app.ui.binding.CoordinatorTabsBinding
import app.ui2.TabPagerAdapter2
import broadcast.BroadcastManagers
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.garbenor.migraineapp.pressure.DayVariationHelper
import com.garbenor.migraineapp.pressure.PressureBase
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.view.adapter.TabType
import com.garbenor.service.geolocation.dao.LocationSource
import di.DependencyInjection
import app.base.BaseFragment

class WeatherForecastActivity : PressureDetailActivity(), DefaultHardwareBackBtnHandler {

    companion object {
        /**
         * This tab gives the pager's initial index and the first analytics event.
         */
        private val defaultTab: TabType = TabType.PRESSURE_VARIATION
    }

    /**
     * Stays null until setupPageAdapterWithDefaultSelectedItem runs. setUpTabLayout dereferences
     * it with !!, which holds because setUpTabLayout only runs from that method's completion
     * callback.
     */
    private var pagerAdapter: TabPagerAdapter2? = null
    /**
     * Assigned in initData. Any read before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: CoordinatorTabsBinding
    private val geolocationDao: LocationSource by DependencyInjection.inject(LocationSource::class.java)

    override fun initData() {
        binding = CoordinatorTabsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun bindViews() {
        setSupportActionBar(binding.toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets up the pager and tabs shortly after the layout is created
        binding.root.postDelayed(
            { postSetupViewPager(Runnable { selectDefaultTab() }) },
            200
        )
    }


    /**
     * Maps a tab to its toolbar title resource. Any tab other than the two listed, including
     * PRESSURE_SENSITIVITY, gets the default title.
     */
    fun getTabTitle(tabType: TabType) = when (tabType) {
        TabType.PRESSURE_VARIATION -> R.string.pressureVariationTitle
        TabType.HUMIDITY_FORECAST -> R.string.humidityForecastTitle
        else -> R.string.defaultTabTitle
    }

    private fun selectDefaultTab() {
        // Runs last in the setup chain, after the page listener is attached.
        binding.pager.currentItem = TabHelper.getRealIndexForTab(defaultTab)
        Analytics.sendEventToAnalytics(this, defaultTab.analyticsLabel)
    }

    private fun postSetupViewPager(onComplete: Runnable?) {
        // The tab strip and page listener are built only once the adapter reports it is ready.
        // onComplete runs after them, so the default-tab selection sees a fully configured pager.
        setupPageAdapterWithDefaultSelectedItem(Runnable {
            setUpTabLayout()
            binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // The position is mapped back to a tab type by passing this activity's simple
                    // class name along with it.
                    val tab = TabHelper.getTabByIndex(WeatherForecastActivity::class.java.simpleName, position)
                    binding.toolbarBinding.titleText.setText(getTabTitle(tab))
                    Analytics.sendEventToAnalytics(this@WeatherForecastActivity, tab.analyticsLabel)
                }

                override fun onPageScrollStateChanged(state: Int) {}

            })
            onComplete?.run()
        })
    }

    /**
     * Sends a fixed event name per tab type and sends nothing for other types. Its only caller is
     * the sensitivity tab's touch handler, so in practice only the third branch fires.
     */
    private fun sendTabAnalytics(tabType: TabType) {
        when (tabType) {
            TabType.PRESSURE_VARIATION -> Analytics.sendEventToAnalytics(
                this,
                "pressure-detail-screen-pressure-variation-tab-clicked"
            )

            TabType.HUMIDITY_FORECAST -> Analytics.sendEventToAnalytics(
                this,
                "pressure-detail-screen-humidity-tab-clicked"
            )

            TabType.PRESSURE_SENSITIVITY -> Analytics.sendEventToAnalytics(
                this,
                "pressure-detail-screen-sensitivity-tab-clicked"
            )

            else -> {}
        }
    }

    private fun setUpTabLayout() {
        binding.tabLayout.setupWithViewPager(binding.pager)
        val tabCount = binding.tabLayout.tabCount

        // With one tab or none the strip is hidden. For example, a tabCount of 1 gives GONE.
        if (tabCount > 1) {
            binding.tabLayout.visibility = View.VISIBLE
        } else {
            binding.tabLayout.visibility = View.GONE
        }

        for (index in 0 until tabCount) {
            val tab = binding.tabLayout.getTabAt(index)
            val tabType = TabHelper.getTabByIndex(WeatherForecastActivity::class.java.simpleName, index)
            tab?.run {
                // The adapter supplies each tab's custom view, then setText sets the title from
                // that index's tab type.
                customView = pagerAdapter!!.getTabView(index)
                setText(tabType.tabTitleResource)
            }
        }

        // Relies on the tab layout's first child being the LinearLayout that holds one view per
        // tab, so each index here matches a pager position.
        val tabLayout = binding.tabLayout.getChildAt(0) as LinearLayout
        for (index in 0 until tabLayout.childCount) {
            val tabType = TabHelper.getTabByIndex(WeatherForecastActivity::class.java.simpleName, index)

            if (tabType == TabType.PRESSURE_SENSITIVITY) {
                tabLayout.getChildAt(index)
                    .setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_UP -> {
                                sendTabAnalytics(tabType)
                                ActionDialogFragment.twoButtonsDialog(
                                    getString(R.string.sensitivityDialogTitle),
                                    getString(R.string.sensitivityDialogMessage),
                                    getString(R.string.sensitivityDialogConfirm),
                                    getString(R.string.sensitivityDialogCancel)
                                ) {
                                    // The callback passed to the dialog opens the upcoming-feature
                                    // form URL, formatted with the user's locale.
                                    UrlLauncher.openUrl(
                                        this,
                                        Uri.parse(UrlLauncher.formatWithUserLocale(R.string.upcomingFeatureFormUrl)),
                                        "",
                                        "upcoming_feature_type_form_url_clicked",
                                        false
                                    )
                                }.show(supportFragmentManager, null)
                            }
                        }
                        true
                    }
            }
        }
    }

    private fun setupPageAdapterWithDefaultSelectedItem(onComplete: Runnable?) {
        pagerAdapter = TabPagerAdapter2(supportFragmentManager, this)
        // Keeps up to three pages on each side of the current one alive, instead of ViewPager's
        // default of one.
        binding.run { pager.offscreenPageLimit = 3 }
        val index = TabHelper.getRealIndexForTab(defaultTab)
        binding.pager.setupAdapter(index, pagerAdapter, Runnable {
            // Posting defers to a later turn of the main message loop, after work the adapter
            // setup queued. Only then are lazy-load listeners attached and onComplete run.
            binding.pager.post {
                BaseFragment.setupLazyLoadedViewPagerListeners(
                    supportFragmentManager,
                    binding.pager
                )
                onComplete?.run()
            }
        })
    }

    override fun getTitleResId(): Int {
        return R.string.weatherForecastTitle
    }

    override fun onMeasurementChanged() {
        // The action string is the whole payload. Any local receiver registered for it is
        // notified.
        val intentFilter =
            Intent("com.garbenor.migraineapp.reload_weather_forecast_view_intent_filter")
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(this, intentFilter)
    }

    override fun onLocationUpdated() {
        // Recomputes seven-day variations for the last known location. When they are ready, the
        // list is not used and only the reload broadcast is sent.
        DayVariationHelper.sevenDayVariation(
            this,
            geolocationDao.lastLocation2,
            object : PressureBase {
                override fun onVariationsReady(pressureDayViewModels: MutableList<Any?>) {
                    onMeasurementChanged()
                }
            },
            null
        )
    }

    override fun resolveAnalyticsContext(): Context {
        return this
    }

    /**
     * React Native calls this when JavaScript does not handle a back press, and the press is
     * passed to the activity's back dispatcher.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressedDispatcher.onBackPressed()
    }
}
