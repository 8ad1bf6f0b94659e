/*
 * Drives the home tab. On each resume it chooses between the welcome card and the main content,
 * loads the latest migraine to switch the record button between record and edit, totals the badge
 * counts and checks for a newer app version. The choice reads the INTRO_SHOWN preference first and
 * only counts stored migraines in the background when that key is absent, saving INTRO_SHOWN once
 * any migraine exists. Home cards are child fragments placed in FrameLayout slots created at
 * runtime; their generated ids are kept in fields so hideCard and scrollToCurrentCard can find
 * them later. Receivers registered in onResume and removed in onPause refresh the screen and the
 * insights badge, while the Appboy feed subscription is added in onActivityCreated and removed in
 * onDestroyView.
 */
package com.garbenor.migraineapp.view.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.appboy.Appboy
import com.appboy.events.FeedUpdatedEvent
import com.appboy.events.IEventSubscriber
import com.garbenor.android.common.broadcast.BroadcastRegistry
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.braze.BrazeUserManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.tracking.AnalyticsTracker
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.CacheUtils
import com.garbenor.migraineapp.util.FeedCardStore
import com.garbenor.migraineapp.util.NavigationUtils
import com.garbenor.migraineapp.view.activity.DailyTriggersActivity
import com.garbenor.migraineapp.view.activity.DiscoverActivity
import com.garbenor.migraineapp.view.activity.EventsJournalActivity
import com.garbenor.migraineapp.view.activity.FeaturesActivity
import com.garbenor.migraineapp.view.adapter.MenuType
import com.garbenor.migraineapp.view.adapter.TabType
import com.garbenor.migraineapp.view.fragment.cards.MeTabCard
import com.garbenor.migraineapp.view.fragment.cards.WelcomeCard
import com.garbenor.migraineapp.view.model.BottomSheetMenuItem
import com.garbenor.migraineapp.view.util.ServiceAsyncTask
import com.garbenor.migraineapp.view.widget.BadgeOverlayView
import com.garbenor.migraineapp.view.widget.BadgeView
import migraine.wizard.MigraineWizard
import com.garbenor.migraineapp.tracking.HLAnalyticsTrackingType
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory

import client.feature.app.binding.MeTabBinding
import client.feature.app.home.cards.HomeCardListener

import services.migraine.MigraineEvent

/**
 * Home (Me) tab showing the migraine shortcuts and the home cards, or the
 * welcome card for new users.
 */
class MeTabFragment : Fragment(), HomeCardListener {

    /**
     * Set from the binding in onCreateView; onDestroyView nulls all of these except
     * updateAppLayout, so the !! uses below must run while a view exists.
     */
    private var migraineNowLayout: LinearLayout? = null
    private var viewReportLayout: LinearLayout? = null
    private var pastEntriesLayout: LinearLayout? = null
    private var myRecordsLayout: LinearLayout? = null
    private var featuresLayout: LinearLayout? = null
    /**
     * Banner that checkAppUpdate shows and slides in when a newer version code is stored, or hides
     * otherwise.
     */
    private var updateAppLayout: View? = null

    /**
     * welcomeLayout and mainScrollView are toggled against each other: showMainContent shows the
     * scroll view and hides the welcome layout, and showWelcomeCard does the reverse.
     */
    private var welcomeLayout: LinearLayout? = null
    private var mainScrollView: ScrollView? = null
    /**
     * Set in onAttach only when the context is an Activity and cleared in onDetach; used as the
     * Context for preferences, card slots, badges and fragment instantiation.
     */
    private var hostActivity: Activity? = null
    /**
     * Created by the first showWelcomeCard call and reused afterwards, so the welcome fragment is
     * added to the child fragment manager at most once per fragment instance.
     */
    private var welcomeCard: WelcomeCard? = null
    /**
     * Written on a background thread by loadMigraineState and read on click by recordPastMigraine;
     * true when the last migraine has no end time.
     */
    private var hasIncompleteMigraine: Boolean = false

    /**
     * Created lazily when the first count arrives and nulled in onDestroyView, so a recreated view
     * gets new badges.
     */
    private var migraineBadge: BadgeView? = null
    private var insightsBadge: BadgeView? = null

    // card id
    private var pressureCardId: Int = 0
    /**
     * Generated view ids of the card slots, filled in by rebuildCards for hideable cards that got
     * a slot; they stay 0 until then. hideCard and scrollToCurrentCard look the views up by these
     * ids.
     */
    private var treatmentCardId: Int = 0
    private var doctorCardId: Int = 0
    private var externalCardId: Int = 0

    /**
     * Kept so the same subscriber can be removed from Appboy in onActivityCreated and
     * onDestroyView.
     */
    private var feedSubscriber: IEventSubscriber<FeedUpdatedEvent>? = null
    /**
     * Set in onCreateView; every use dereferences it with !!, so those methods must run after the
     * view is created.
     */
    private var binding: MeTabBinding? = null

    /**
     * Registered in onResume for the sync refresh action. It redraws in quiet mode, so no progress
     * bar, and reloads the badges, but only while the fragment's user-visible hint is true.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (userVisibleHint) {
                updateScreenState(true)
                loadBadgeCounts()
            }
        }
    }

    private val badgeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without this extra sets the badge to 0.
            val badgeCount = intent.getIntExtra("INSIGHTS_TAB_TOTAL_BADGE_COUNT", 0)
            updateInsightsBadge(badgeCount)
        }
    }

    /**
     * Makes one card slot: a LinearLayout wrapper holding a FrameLayout with a freshly generated
     * id, appended to the card container. The returned id is the container for the card fragment.
     * With needMargin the wrapper gets a 10dp bottom margin converted to pixels by display
     * density, for example 10dp at density 2.0 gives 20px.
     */
    private fun addCardSlot(needMargin: Boolean): Int {
        val parent = LinearLayout(hostActivity)

        if (needMargin) {
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10f, resources.displayMetrics).toInt()
            parent.layoutParams = layoutParams
        }

        val result = FrameLayout(hostActivity!!)
        result.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        result.id = View.generateViewId()
        parent.addView(result)
        binding!!.layoutMainScreenTop.cardContainer.addView(parent)

        return result.id
    }

    /**
     * Fades the card to transparent over 600 ms while translationY(0) keeps it in place. When the
     * fade ends the wrapper's margin is set to 0 and the card is set GONE, so the slot no longer
     * takes space.
     */
    private fun animateHideCard(v: View) {
        v.animate().translationY(0f).alpha(0f).setDuration(600).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationStart(animation)

                val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                param.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        0f, resources.displayMetrics).toInt()
                (v.parent as LinearLayout).layoutParams = param
                v.visibility = View.GONE
            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    private fun updateScreenState(quietMode: Boolean) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostActivity)

        if (sharedPreferences.contains("INTRO_SHOWN")) {
            if (sharedPreferences.getBoolean("INTRO_SHOWN", false))
                showMainContent().also { loadMigraineState(quietMode) }
            else
                showWelcomeCard()
        } else {
            checkMigraineHistory(quietMode)
        }
    }

    /**
     * Updates the card cache with an empty list in the background.
     */
    private fun resetCache() {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, unlike the migraine tasks here, which use
        // MigraineService.EXECUTOR.
        val context = requireContext()
        CacheResetTask(context, context)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Displays welcome card if the user has not yet recorded a migraine AND if he has
     * never seen the HOME/ME screen before
     */
    private fun checkMigraineHistory(quietMode: Boolean) {
        // The count is read off the main thread; onPreExecute and onPostExecute run on the main
        // thread and handle the progress bar and the views.
        val task = object : AsyncTask<Void, Void, Long>() {
            internal var progressBar: ProgressBar? = null
            override fun doInBackground(vararg voids: Void): Long? {
                var migraineCount: Long
                try {
                    val service = MigraineServiceFactory.migraineService
                    migraineCount = service.countAllMigraines().toLong()
                } catch (e: Exception) {
                    MainApplication.logException(CLASS_NAME, e)
                    // A failed count is treated as one migraine, so the main content is shown and
                    // INTRO_SHOWN is saved as true instead of showing the welcome card.
                    migraineCount = 1L
                }
                return migraineCount
            }

            override fun onPreExecute() {
                super.onPreExecute()

                val view = view
                if (view != null) {
                    progressBar = view.findViewById(R.id.progress_main_view)
                    // In quiet mode the bar is looked up but its visibility is left alone.
                    if (!quietMode && progressBar != null) {
                        progressBar?.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun onPostExecute(migraineCount: Long) {
                // Stops if the fragment is no longer added, since the views and host activity may
                // be gone by the time the count arrives.
                if (!isAdded) return

                if (!quietMode) {
                    // Outside quiet mode this needs onPreExecute to have found progress_main_view
                    // in the layout.
                    progressBar!!.visibility = View.GONE
                }

                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostActivity)
                // Any stored migraine marks the intro as done for good: with a count of 3 the main
                // content is shown and INTRO_SHOWN=true is written, so later updateScreenState
                // calls skip the count.
                if (migraineCount > 0) {
                    showMainContent()
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("INTRO_SHOWN", true)
                    editor.apply()
                    loadMigraineState(quietMode)

                } else {
                    // No migraines have been recorded
                    if (sharedPreferences.getBoolean("INTRO_SHOWN", false))
                        // With no migraines the key is read again; unless it was written as true
                        // after updateScreenState checked it, the default false shows the welcome
                        // card.
                        showMainContent().also { loadMigraineState(quietMode) }
                    else
                        showWelcomeCard()
                }
            }
        }
        // Runs on MigraineService.EXECUTOR, the executor shared by the migraine service tasks in
        // this fragment.
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    @SuppressLint("StaticFieldLeak")
    private fun openIncompleteMigraineSummary() {
        val activity = requireActivity()
        val task = object : ServiceAsyncTask<Void, MigraineEvent>(activity) {
            override fun doInBackground2(vararg voids: Void): MigraineEvent? {
                var result: MigraineEvent? = null
                try {
                    val service = MigraineServiceFactory.migraineService
                    AnalyticsTracker.trackEvent(
                            activity,
                            "me-tab-click-edit-running-migraine"
                    )
                    result = service.getLastMigraine()
                } catch (e: Exception) {
                    // A failure leaves the result null, which onSuccess ignores.
                    MainApplication.logException(CLASS_NAME, e)
                }
                return result
            }

            override fun onSuccess(migraine: MigraineEvent?) {
                if (migraine != null && migraine.endTime == null && isVisible) {
                    NavigationUtils.openMigraineSummary(
                            getActivity(),
                            migraine,
                            "me-tab-incomplete-migraine-summary-screen",
                            false
                    )
                }
            }
        }
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Hides one card when chosen in its settings sheet. It finds the card's slot by the stored id,
     * saves its SHOW_ setting as false so isCardVisible skips it in later rebuilds, shows a toast
     * and fades it out. Returns early without an activity. Cards in the else branch are tracked
     * but not hidden.
     */
    private fun hideCard(card: MeTabCard) {
        if (activity == null) return
        val rootView = requireView()
        AnalyticsTracker.trackEvent(
                requireActivity(),
                "home-screen-hide-card_${card.analyticsLabel}"
        )
        var cardView: View? = null
        var cachedKey: String? = null
        // Each key here must equal the key read for the same card in isCardVisible, or a hidden
        // card would come back on the next rebuild.
        when (card) {
            MeTabCard.PRESSURE_FORECAST_CARD -> {
                cardView = rootView.findViewById(pressureCardId)
                cachedKey =
                        "SHOW_PRESSURE_FORECAST_CARD"
            }
            MeTabCard.TREATMENT_MANAGER_CARD -> {
                cardView = rootView.findViewById(treatmentCardId)
                cachedKey =
                        "SHOW_TREATMENT_MANAGER_CARD"
            }
            MeTabCard.DOCTOR_APPOINTMENT_CARD -> {
                cardView = rootView.findViewById(doctorCardId)
                cachedKey =
                        "SHOW_DOCTOR_APPOINTMENT_CARD"
            }
            MeTabCard.EXTERNAL_PRODUCT_CARDS -> {
                cardView = rootView.findViewById(externalCardId)
                cachedKey =
                        "SHOW_PEXTERNAL_PRODUCT_CARDS"
            }
            else -> {
            }
        }
        // Both must be found; when the card's slot id doesn't resolve in the current view, nothing
        // is saved and the card stays.
        if (cachedKey != null && cardView != null) {
            SettingsRepositoryFactory.instance.edit()
                    .putBoolean(cachedKey, false)
                    .apply()
            Toast.makeText(activity, getString(R.string.text_customize_home_page_toast), Toast.LENGTH_SHORT).show()
            animateHideCard(cardView)

        }
    }

    private fun showMainContent() {
        mainScrollView!!.visibility = View.VISIBLE
        welcomeLayout!!.visibility = View.GONE
    }

    /**
     * Sets the bold typeface on the shortcut labels and copies each label's text into its layout's
     * contentDescription, so accessibility services read the label. Then builds the cards. Called
     * from onViewCreated, after onCreateView has set the layout fields it dereferences.
     */
    private fun applyFontsAndDescriptions(view: View) {
        binding!!.layoutMainScreenBottom.tvPastEntries.typeface = AsapFont.BOLD.getTypeFace()
        val txtViewReport = view.findViewById<TextView>(R.id.tv_view_report)
        txtViewReport.typeface = AsapFont.BOLD.getTypeFace()

        val txtMigraineNow = view.findViewById<TextView>(R.id.tv_migraine_now)
        txtMigraineNow.typeface = AsapFont.BOLD.getTypeFace()

        val txtMyRecords = view.findViewById<TextView>(R.id.tv_my_records)
        txtMyRecords.typeface = AsapFont.BOLD.getTypeFace()
        val feature = view.findViewById<TextView>(R.id.tv_features)
        feature.typeface = AsapFont.BOLD.getTypeFace()

        // set content description
        viewReportLayout!!.contentDescription = txtViewReport.text
        myRecordsLayout!!.contentDescription = txtMyRecords.text
        pastEntriesLayout!!.contentDescription = binding!!.layoutMainScreenBottom.tvPastEntries.text
        featuresLayout!!.contentDescription = feature.text

        // Runs once per view creation; refreshCards clears the container first, so repeated
        // rebuilds don't stack slots.
        rebuildCards()

    }

    /**
     * A card is visible unless the user has hidden it before.
     */
    private fun isCardVisible(card: MeTabCard): Boolean {
        // Cards outside the four keyed ones are always visible; for the keyed ones a missing
        // setting counts as visible.
        var isVisible = true
        when (card) {
            MeTabCard.PRESSURE_FORECAST_CARD -> isVisible = SettingsRepositoryFactory.instance.getBoolean(
                    "SHOW_PRESSURE_FORECAST_CARD", true)
            MeTabCard.TREATMENT_MANAGER_CARD -> isVisible = SettingsRepositoryFactory.instance.getBoolean(
                    "SHOW_TREATMENT_MANAGER_CARD", true)
            MeTabCard.DOCTOR_APPOINTMENT_CARD -> isVisible = SettingsRepositoryFactory.instance.getBoolean(
                    "SHOW_DOCTOR_APPOINTMENT_CARD", true)
            MeTabCard.EXTERNAL_PRODUCT_CARDS -> isVisible = SettingsRepositoryFactory.instance.getBoolean(
                    "SHOW_PEXTERNAL_PRODUCT_CARDS", true)
            else -> {
            }
        }
        return isVisible
    }

    /**
     * Compares the installed versionCode with SHARED_PREF_LATEST_VERSION, which defaults to 0, so
     * the banner stays hidden when nothing is stored. When the app is older, the banner is placed
     * its own height above the top and animated down by that height over 500 ms: with a 120px
     * height it goes from y=-120 to y=0.
     */
    private fun checkAppUpdate() {
        try {
            val activity = requireActivity()
            val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val latestVersion = SettingsRepositoryFactory.instance
                    .getLong("SHARED_PREF_LATEST_VERSION", 0)
            if (pInfo.versionCode < latestVersion) {
                updateAppLayout!!.visibility = View.VISIBLE

                updateAppLayout!!.y = (-updateAppLayout!!.height).toFloat()
                updateAppLayout!!.animate()
                        .translationYBy(updateAppLayout!!.height.toFloat())
                        .duration = 500
            } else {
                updateAppLayout!!.visibility = View.GONE
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package info lookup fails, the banner keeps its current visibility.
            MainApplication.logException(CLASS_NAME, e)
        }

    }

    /**
     * Record new migraine, or if one is ongoing, open the migraine details screen
     */
    private fun recordPastMigraine() {
        // Uses the flag from the last loadMigraineState; openIncompleteMigraineSummary reads the
        // last migraine again before navigating.
        if (hasIncompleteMigraine) {
            openIncompleteMigraineSummary()
        } else {
            val activity = requireActivity()
            object : ServiceAsyncTask<Void, Void>(activity) {
                override fun doInBackground2(vararg voids: Void): Void? {
                    AnalyticsTracker.trackEvent(
                            activity,
                            "me-tab-click-record-migraine"
                    )
                    // The wizard is started on the background thread, then its current event
                    // supplies the client id sent with migraine_create to Braze tracking.
                    MigraineWizard.getWizard().startWizard(activity, true)
                    val wizard = MigraineWizard.getWizard()
                    val event = wizard.getEvent()
                    AnalyticsTracker.logEvent("migraine_create",
                            object : HashMap<String, String>() {
                                init {
                                    put("migraine_client_id", event.getClientId())
                                }
                            },
                            HLAnalyticsTrackingType.BRAZE)
                    return null
                }

                override fun onSuccess(v: Void?) {}
            }.executeOnExecutor(MigraineService.EXECUTOR)
        }
    }

    /**
     * Adds a slot and a card fragment for each returning-user card that isCardVisible allows, in
     * the order getReturningUserCards returns, all in one transaction. Fragments are created by
     * class name and tagged with the enum name. Only the feature and external product cards get no
     * bottom margin, and only the four hideable cards have their slot ids kept.
     */
    private fun rebuildCards() {
        val fragmentTransaction = childFragmentManager.beginTransaction()

        for (card in MeTabCard.getReturningUserCards()) {
            if (isCardVisible(card)) {
                val res = addCardSlot(!(card === MeTabCard.FEATURE_CARDS ||
                        card === MeTabCard.EXTERNAL_PRODUCT_CARDS))
                when (card) {
                    MeTabCard.PRESSURE_FORECAST_CARD -> pressureCardId = res
                    MeTabCard.DOCTOR_APPOINTMENT_CARD -> doctorCardId = res
                    MeTabCard.TREATMENT_MANAGER_CARD -> treatmentCardId = res
                    MeTabCard.EXTERNAL_PRODUCT_CARDS -> externalCardId = res
                    else -> {
                    }
                }
                fragmentTransaction.add(res,
                        Fragment.instantiate(hostActivity!!, card.fragmentClass.name),
                        card.name)
            }
        }
        // commit requires that the fragment's state is not yet saved; showWelcomeCard uses
        // commitAllowingStateLoss instead.
        fragmentTransaction.commit()
    }

    /**
     * Hides the main content and shows the welcome layout. WelcomeCard is added to its placeholder
     * on the first call only; later calls just toggle visibility.
     */
    private fun showWelcomeCard() {
        mainScrollView!!.visibility = View.GONE
        if (welcomeCard == null) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            welcomeCard = WelcomeCard()
            fragmentTransaction.add(R.id.welcome_card_place_holder, welcomeCard!!, "WelcomeCard")
            fragmentTransaction.commitAllowingStateLoss()
        }
        welcomeLayout!!.visibility = View.VISIBLE
    }

    /**
     * Creates the insights badge on first use, then sets the count each time. Called from
     * badgeReceiver, which only receives between onResume and onPause.
     */
    private fun updateInsightsBadge(count: Int) {
        if (insightsBadge == null) {
            insightsBadge = BadgeOverlayView(activity)
            insightsBadge!!.b(binding!!.layoutMainScreenBottom.insightsBadgeContainer)
        }
        insightsBadge!!.setHLBadgeValue(count)
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadMigraineState(quietMode: Boolean) {
        object : AsyncTask<Void, Void, Void>() {

            internal var progressBar: ProgressBar? = null
            override fun onPreExecute() {

                val view = view
                if (view != null) {
                    progressBar = view.findViewById(R.id.progress_main_view)
                    if (!quietMode && progressBar != null) {
                        progressBar?.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun doInBackground(vararg voids: Void): Void? {
                try {
                    val service = MigraineServiceFactory.migraineService
                    val migraine = service.getLastMigraine()
                    hasIncompleteMigraine = (migraine != null && migraine.endTime == null)
                } catch (e: Exception) {
                    MainApplication.logException(CLASS_NAME, e)
                }

                return null
            }

            override fun onPostExecute(v: Void?) {
                if (!isVisible) return

                if (!quietMode) {
                    progressBar!!.visibility = View.GONE
                }

                updateMigraineNowButton(hasIncompleteMigraine)
            }
        }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadBadgeCounts() {
        object : AsyncTask<Void, Void, Int>() {

            override fun doInBackground(vararg voids: Void): Int? {
                var totalMigraineBadgeCount: Int? = null
                try {
                    val service = MigraineServiceFactory.migraineService
                    val incompleteMigraineCount = service.countIncompleteEvents()
                    val unconfirmedSleepCount = service.countUnconfirmedSleeps()
                    val unacceptedMigraineCount = service.countUnacceptedMigraines()
                    val unacceptedSleepCount = service.countUnacceptedSleeps()

                    val migraineTabBadgeCount = incompleteMigraineCount + unacceptedMigraineCount
                    val sleepTabBadgeCount = unconfirmedSleepCount + unacceptedSleepCount
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostActivity)

                    //if user hasn't selected which tab was last open, then determine default tab
                    //to be last open based on which badge count highest
                    if (sharedPreferences.getString("CURRENT_TAB", null) == null) {
                        val editor = sharedPreferences.edit()
                        // Ties go to MIGRAINES: sleep 2 against migraine 2 picks MIGRAINES, while
                        // sleep 3 against migraine 2 picks SLEEPS.
                        editor.putString("CURRENT_TAB",
                                (if (sleepTabBadgeCount > migraineTabBadgeCount)
                                    TabType.SLEEPS
                                else
                                    TabType.MIGRAINES).name)
                        editor.apply()
                    }

                    // For example, 1 incomplete plus 2 unaccepted migraines and 0 unconfirmed plus
                    // 1 unaccepted sleep give a badge of 4.
                    totalMigraineBadgeCount = migraineTabBadgeCount + sleepTabBadgeCount

                } catch (e: Exception) {
                    MainApplication.logException(CLASS_NAME, e)
                }

                return totalMigraineBadgeCount
            }

            override fun onPostExecute(totalMigraineBadgeCount: Int?) {
                if (!isVisible || totalMigraineBadgeCount == null) return

                // Created with hostActivity on the first result and reused until onDestroyView
                // nulls it.
                if (migraineBadge == null) {
                    migraineBadge = BadgeOverlayView(hostActivity)
                    migraineBadge?.b(binding!!.layoutMainScreenBottom.migraineBadgeContainer)
                }
                migraineBadge!!.setHLBadgeValue(totalMigraineBadgeCount)
            }
        }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * With an ongoing migraine the button reads as edit and its icon pulses with
     * scale_fade_in_out; otherwise it reads as record and the animation is cleared. The
     * contentDescription is then taken from the final text, so accessibility matches the label.
     */
    private fun updateMigraineNowButton(hasIncompleteMigraine: Boolean) {
        val textView = migraineNowLayout!!.findViewById<TextView>(R.id.tv_migraine_now)
        val flashImage = migraineNowLayout!!.findViewById<ImageView>(R.id.imvFlashIcon)
        if (hasIncompleteMigraine) {
            flashImage.setImageResource(R.drawable.ic_migraine_now_normal)
            textView.setText(R.string.text_edit_migraine)
            val scaleAnimation =
                    AnimationUtils.loadAnimation(activity, R.anim.scale_fade_in_out)
            flashImage.animation = scaleAnimation
            // firstEditAnimation lives in the companion object, so clearing it affects every
            // instance for the rest of the process.
            if (firstEditAnimation) {
                firstEditAnimation = false
            }
        } else {
            flashImage.setImageResource(R.drawable.ic_migraine_record)
            flashImage.clearAnimation()
            textView.setText(R.string.text_record_migraine)
        }
        migraineNowLayout!!.contentDescription = textView.text
    }

    /**
     * Removes every slot from the container before rebuildCards adds fresh slots with new
     * generated ids.
     */
    fun refreshCards() {
        binding!!.layoutMainScreenTop.cardContainer.removeAllViews()
        rebuildCards()
    }

    /**
     * Only while the main content is showing, scrolls vertically to the pressure forecast slot's
     * bottom coordinate. The scroll is posted so it runs after pending layout. If no view has that
     * id, nothing scrolls.
     */
    fun scrollToCurrentCard() {
        if (mainScrollView != null && mainScrollView!!.visibility == View.VISIBLE) {
            mainScrollView!!.post {
                val v = view
                if (v != null) {
                    val currentCard = v.findViewById<View>(pressureCardId)
                    if (currentCard != null) {
                        mainScrollView!!.smoothScrollTo(0, currentCard.bottom)
                    }
                }
            }
        }
    }

    /**
     * Card callback that opens a bottom sheet with a single hide option; the choice comes back
     * through onCardOptionSelected.
     */
    override fun onCardSettingsClicked(card: MeTabCard) {
        val options = ArrayList<BottomSheetMenuItem>()
        options.add(
                BottomSheetMenuItem(
                        R.string.hide_homepage_card_label,
                        R.drawable.ic_hide,
                        MenuType.HIDE)
        )
        val bottomSheetFragment = HomeCardSettingsBottomSheet.newInstance(card, options)
        bottomSheetFragment.show(childFragmentManager, HomeCardSettingsBottomSheet.TAG)
    }

    /**
     * Only HIDE is acted on; other options are ignored.
     */
    override fun onCardOptionSelected(card: MeTabCard, option: MenuType) {
        if (option === MenuType.HIDE) {
            hideCard(card)
        }
    }

    /**
     * With Braze enabled, the previous subscription is removed before the singleton subscriber is
     * subscribed again, so it is not added twice. Otherwise the card cache is reset to an empty
     * list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (NavigationUtils.isBrazeEnabled(context)) {
            Appboy.getInstance(context).removeSingleSubscription(feedSubscriber, FeedUpdatedEvent::class.java)
            feedSubscriber = FeedUpdateSubscriber
            Appboy.getInstance(context).subscribeToFeedUpdates(feedSubscriber)
        } else {
            resetCache()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // hostActivity stays null when the fragment is attached to a non-Activity context.
        if (context is Activity) {
            hostActivity = context
        }
    }

    /**
     * Inflates the binding, caches the layouts and wires each shortcut: record or edit migraine,
     * daily tracker, discover, my records, features and the update button, each tracked under its
     * own event name. The click lambdas capture the activity found here.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = MeTabBinding.inflate(inflater, container, false)
        migraineNowLayout = binding!!.layoutMainScreenTop.layoutMigraineNow
        viewReportLayout = binding!!.layoutMainScreenBottom.viewReportLayout
        pastEntriesLayout = binding!!.layoutMainScreenBottom.pastEntriesLayout
        myRecordsLayout = binding!!.layoutMainScreenBottom.myRecordsLayout
        featuresLayout = binding!!.layoutMainScreenBottom.featuresLayout
        updateAppLayout = binding!!.updateAppLayout


        migraineNowLayout!!.setOnClickListener { recordPastMigraine() }

        val activity = requireActivity()
        viewReportLayout!!.setOnClickListener {
            NavigationUtils.startActivityWithTracking(
                    activity,
                    "home-screen-click-daily-tracker",
                    DailyTriggersActivity.createStartIntent(activity)
            )
        }

        pastEntriesLayout!!.setOnClickListener {
            NavigationUtils.startActivityWithTracking(
                    activity,
                    "home-screen-click-discover",
                    DiscoverActivity.createIntent(activity)
            )
        }

        myRecordsLayout!!.setOnClickListener {
            NavigationUtils.startActivityWithTracking(
                    activity,
                    "home-screen-click-my-records",
                    EventsJournalActivity.createIntent(activity)
            )
        }

        featuresLayout!!.setOnClickListener {
            NavigationUtils.startActivityWithTracking(
                    activity,
                    "home-screen-click-features",
                    FeaturesActivity.createIntent(activity)
            )
        }

        // Both must be set before onResume, whose updateScreenState toggles them.
        welcomeLayout = binding!!.layoutMainScreenTop.layoutWelcome
        mainScrollView = binding!!.layoutMainScreenTop.scrollMainScreen

        binding!!.updateAppButton.setOnClickListener {
            AnalyticsTracker.trackEvent(
                    activity,
                    "me-tab-click-update-app"
            )
            NavigationUtils.openAppUpdate(activity)
        }
        return binding!!.root
    }

    /**
     * Drops the view references and badges so a new view builds fresh ones, and removes the Appboy
     * feed subscription added in onActivityCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        migraineNowLayout = null
        viewReportLayout = null
        myRecordsLayout = null
        pastEntriesLayout = null
        featuresLayout = null
        migraineBadge = null
        insightsBadge = null

        Appboy.getInstance(context).removeSingleSubscription(feedSubscriber, FeedUpdatedEvent::class.java)

    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment no longer holds the detached activity.
        hostActivity = null
    }

    override fun onPause() {
        super.onPause()
        // The receivers are registered only while the fragment is resumed, so broadcasts sent
        // while paused are not received here.
        BroadcastRegistry.getInstance().unregisterReceiver(activity, refreshReceiver)
        BroadcastRegistry.getInstance().unregisterReceiver(activity, badgeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // After the receivers are registered, the screen is redrawn with the progress bar
        // (quietMode false), badges are reloaded, the app version is checked and the Braze feed is
        // refreshed.
        BroadcastRegistry.getInstance().registerReceiver(activity, refreshReceiver,
                IntentFilter("com.garbenor.migraineapp.refresh.sync"))

        BroadcastRegistry.getInstance().registerReceiver(context, badgeReceiver,
                IntentFilter("com.garbenor.migraineapp.intent.REGISTER_RECEIVER_FOR_INSIGHTS_TAB_BADGE_COUNT"))

        updateScreenState(false)

        loadBadgeCounts()
        checkAppUpdate()
        BrazeUserManager.refreshFeed(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fonts and cards are applied here, after onCreateView has set the layout fields.
        applyFontsAndDescriptions(view)
    }

    /**
     * Stateless singleton, so the same instance can be unsubscribed later. It keeps only
     * captioned-image cards from the feed categories and hands them, with the update time in
     * seconds since the epoch, to FeedCardStore.
     */
    private object FeedUpdateSubscriber : IEventSubscriber<FeedUpdatedEvent> {
        override fun trigger(event: FeedUpdatedEvent) {
            val parsedCards = BrazeUserManager.filterCaptionedImageCards(event.getFeedCards(BrazeUserManager.getFeedCategories()))
            FeedCardStore.getInstance().updateCards(parsedCards, event.lastUpdatedInSecondsFromEpoch(), null, null)
        }
    }
    /**
     * Writes an empty id list to the card cache off the main thread; its result is ignored.
     */
    private class CacheResetTask(c: Context, context: Context)
        : ServiceAsyncTask<Void, Void>(context) {
        override fun doInBackground2(vararg params: Void?): Void? {
            CacheUtils.updateCache(ArrayList<Long>())
            return null
        }

        override fun onSuccess(aVoid: Void?) {
            // No-op
        }
    }

    companion object {
        /**
         * Tag passed to logException by every failure path here.
         */
        private val CLASS_NAME = MeTabFragment::class.java.name
        /**
         * Process-wide flag shared by all instances of this fragment.
         */
        private var firstEditAnimation = true
    }
}
