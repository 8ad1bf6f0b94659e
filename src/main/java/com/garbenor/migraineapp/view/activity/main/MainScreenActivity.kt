/*
 * Runs the main bottom-navigation screen. It wires the bottom bar to the nav host's NavController
 * and sends back presses first to BackPressableFragment children, then to the home tab, then to
 * the system. The view model's uiState flow drives the action button's background, its animation
 * and the ongoing-migraine tooltip, and its navigationEvents channel picks between the summary
 * screen and the wizard. Intent extras read in onCreate, onNewIntent and onResume become flags in
 * the settings repository, guarded by resumed. The activity also hosts React Native back presses,
 * permission requests and activity results.
 */
package com.garbenor.migraineapp.view.activity.main

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import analytics.Analytics
import app.animation.ActivityAnimatorDelegate
import com.garbenor.migraineapp.util.animation.MainActionButtonAnimator
import broadcast.BroadcastManagers
import app.dialogs.BuddiesListFragment
import ui.clicks.setDoubleTapSafeOnClickListener
import com.facebook.appevents.AppEventsLogger
import com.facebook.react.ReactApplication
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.util.permissions.MBPermission
import com.garbenor.migraineapp.reactnative.util.permissions.PermissionHost
import com.garbenor.migraineapp.reactnative.util.permissions.PermissionRequester
import com.garbenor.migraineapp.util.AppStatusHelper
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.deeplink.MBDeeplinkHelper
import com.garbenor.migraineapp.view.activity.BaseMigraineActivity
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.widget.TooltipBuilder
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sync.SyncManager
import com.skydoves.balloon.Balloon
import app.ui.binding.MainNavigationBinding
import cache.retrofit.ActivityUtils
import listeners.BackPressableFragment
import inappmessage.InAppMessageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import androidx.navigation.ui.NavigationUI
import org.koin.androidx.fragment.android.KoinFragmentFactory
import org.koin.androidx.viewmodel.ext.android.viewModel
import res.R
import services.common.LoginRequirement
import toast.ToastUtils
import migraine.wizard.MigraineWizard

class MainScreenActivity :
    BaseMigraineActivity(),
    DefaultHardwareBackBtnHandler,
    BuddiesListFragment.UnreadCountListener,
    InAppMessageListener,
    PermissionAwareActivity,
    PermissionHost,
    SyncManager.SyncEventListener {

    /**
     * Cleared in onDestroy, so callbacks posted to the root view later reach no views through the
     * safe calls.
     */
    private var binding: MainNavigationBinding? = null
    /**
     * False until the end of onResume and reset by onNewIntent, so screen selection and the export
     * dialog act only on the first resume after a launch or a new intent.
     */
    private var resumed = false
    /**
     * While true, isDisableNotificationIntent reports false, so onResume clears the dialog flag
     * and cancels the notification directly.
     */
    private var dialogBlocked = false
    /**
     * Stored by the three-argument requestPermissions and used for one result, then cleared.
     */
    private var permissionListener: PermissionListener? = null
    private var tooltip: Balloon? = null
    /**
     * Set when an in-app message hid the tooltip, so it is shown again once focus returns.
     */
    private var tooltipPending = false
    private val permissionDelegate = PermissionRequester()

    private val viewModel: MainScreenViewModel by viewModel()

    /**
     * Its views are given in onCreate before uiState collection starts calling startAnimation.
     */
    private val actionButtonAnimator: MainActionButtonAnimator by ActivityAnimatorDelegate()

    /**
     * Kept current by the destination listener; back handling and the pressure-card extra compare
     * it with homeTab.
     */
    private var currentDestinationId: Int = R.id.homeTab

    companion object {
        @JvmStatic
        fun createStartIntent(context: Context): Intent {
            return Intent(context, MainScreenActivity::class.java)
        }
    }

    /**
     * Covers three cases. With no stored version, the constant is stored and the flag set false,
     * so a first run never shows the dialog. With a smaller stored value while isVisible, the
     * constant is stored and the flag set true. Any other case sets the flag false. Example: a
     * stored value below the constant gives true once; the next resume finds them equal and gives
     * false.
     */
    private fun checkToShowWhatsNew() {
        val repo = SettingsRepositoryFactory.instance
        if (repo.contains("SHARED_PREF_PREV_VERSION") == false) {
            repo.edit {
                putLong("SHARED_PREF_PREV_VERSION", 1790100133L)
                putBoolean("PREF_SHOW_WHATS_NEW_DIALOG", false)
            }
        } else if (1790100133L > repo.getLong("SHARED_PREF_PREV_VERSION", 0L) && this.isVisible) {
            repo.edit {
                putLong("SHARED_PREF_PREV_VERSION", 1790100133L)
                putBoolean("PREF_SHOW_WHATS_NEW_DIALOG", true)
            }
        } else {
            repo.edit {
                putBoolean("PREF_SHOW_WHATS_NEW_DIALOG", false)
            }
        }
    }

    private fun selectScreenFromIntent(intent: Intent) {
        val screenName = intent.getStringExtra("screen")
        if (!resumed && screenName != null) {
            // Names with no mapping return null and leave the tab unchanged; setting
            // selectedItemId navigates through the NavigationUI binding.
            MBDeeplinkHelper.getIconRes(screenName)?.let { iconResId ->
                binding?.bottomNavigation?.selectedItemId = iconResId
            }
        }
    }

    private fun openExportDialogIfRequested(intent: Intent) {
        if (!resumed && intent.getBooleanExtra("open_export_dialog", false)) {
            MainScreenHelper.openExportDialogIntent(this)
        }
    }

    private fun isDisableNotificationIntent(): Boolean {
        if (dialogBlocked) {
            return false
        }
        // All three extras must be present; any one missing means a normal launch.
        return intent != null &&
            intent.hasExtra("dialog_question_text") &&
            intent.hasExtra("notification_to_cancel_id") &&
            intent.hasExtra("notification_disable_pref")
    }

    private fun onEventReceived(event: MainScreenViewModel.Event) {
        when (event) {
            is MainScreenViewModel.Event.NavigateToSummaryScreen -> {
                Analytics.sendEventToAnalytics(this, "home-screen-open-summary")
                UiUtils.showMigraineSummaryScreen(
                    this,
                    event.lastOngoingMigraine,
                    "home-migraine-summary-screen",
                    true,
                )
            }

            MainScreenViewModel.Event.NoNavigation -> {
                Analytics.sendEventToAnalytics(this, "home-screen-open-wizard")
                // The wizard is started from the IO dispatcher, off the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    MigraineWizard.getWizard().startWizard(
                        this@MainScreenActivity,
                        true,
                    )
                }
            }
        }
    }

    private fun onStateChanged(uiModel: MainScreenUiModel) {
        // The ongoing background needs both the flag and a non-null migraine, but the animator
        // below gets the raw flags either way.
        if (uiModel.isMigraineOngoing && uiModel.lastOngoingMigraine != null) {
            binding?.menuButton?.setBackgroundResource(R.drawable.ongoing_button_background)
            showOngoingTooltipIfNeeded()
        } else {
            binding?.menuButton?.setBackgroundResource(R.drawable.default_button_background)
        }

        actionButtonAnimator.startAnimation(
            uiModel.isMigraineOngoing,
            uiModel.noMigrainesRecorded,
        )
    }

    private fun saveEventNotExistDialogFlag() {
        // Always written, so a true left by an earlier launch is overwritten with false when the
        // extra is absent.
        val showEventNotExistDialogFlag =
            !resumed && intent.getBooleanExtra("EXTRA_SHOW_EVENT_NOT_EXIST_DIALOG", false)
        SettingsRepositoryFactory.instance.edit().putBoolean(
            "PREF_SHOW_EVENT_NOT_EXIST_DIALOG",
            showEventNotExistDialogFlag,
        ).apply()
    }

    private fun handleExportDialogExtra() {
        if (intent.hasExtra("open_export_dialog")) {
            openExportDialogIfRequested(intent)
        }
    }

    private fun showMigraineExportInfoOverlay() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.window?.setBackgroundDrawable(
            ColorDrawable(getColor(R.color.dialog_background)),
        )

        // The window attributes are copied and widened to full screen after show(), and the layout
        // is set after that.
        dialog.show()
        val window = dialog.window
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(window?.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        window?.attributes = layoutParams

        dialog.setContentView(R.layout.export_info_layout)

        dialog.findViewById<View>(R.id.closeButtonId).setOnClickListener {
            dialog.dismiss()
        }

        // Fires for the close button, a back press and an outside touch alike.
        dialog.setOnDismissListener {
            Analytics.sendEventToAnalytics(
                this,
                "my-records-screen-export-dialog-dismissed",
            )
        }
    }

    private fun handleDisableNotificationDialog() {
        val settingsRepo = SettingsRepositoryFactory.instance
        if (isDisableNotificationIntent()) {
            // The flag lets another screen show the disable-notification dialog.
            settingsRepo.edit().putBoolean("PREF_SHOW_DISABLE_NOTIFICATION_DIALOG", true)
                .apply()
        } else {
            settingsRepo.edit()
                .putBoolean("PREF_SHOW_DISABLE_NOTIFICATION_DIALOG", false).apply()
            // A value of -1 means the extra is absent; otherwise the notification is cancelled,
            // for example when dialogBlocked hid a complete set of extras.
            val notificationId = intent.getIntExtra("notification_to_cancel_id", -1)
            if (notificationId != -1) {
                MainScreenHelper.cancelNotification(notificationId)
            }
        }
    }

    private fun showOngoingTooltipIfNeeded() {
        val settingsRepo = SettingsRepositoryFactory.instance
        val lastShownAt = settingsRepo.getLong("PREF_LAST_TIME_ONGOING_TOOLTIP_SHOWN", 0L)
        // Skips while a tooltip is already set or within 86,400,000 ms of the last showing.
        // Example: a stored 0, after a reset, always passes.
        if (tooltip != null || System.currentTimeMillis() - lastShownAt < 24 * 60 * 60 * 1000) {
            return
        }
        // The callback passed to TooltipBuilder sets tooltip back to null, which lets a later call
        // show it again.
        tooltip = TooltipBuilder.ongoingMigraineTooltip(this) {
            tooltip = null
        }
        binding?.menuButton?.let { anchorView ->
            tooltip?.showAlignTop(anchorView, 0, -resources.getDimensionPixelOffset(R.dimen.tooltipYOffset))

            // The timestamp is written only when the anchor exists, which starts the 24-hour wait.
            settingsRepo.edit {
                putLong(
                    "PREF_LAST_TIME_ONGOING_TOOLTIP_SHOWN",
                    System.currentTimeMillis(),
                )
            }
        }
    }

    override fun afterInAppMessageClosed() {
        // Posted to the root view so the check runs after the current focus change has been
        // handled.
        binding?.root?.post {
            if (tooltipPending && tooltip == null) {
                tooltipPending = false
                showOngoingTooltipIfNeeded()
            }
        }
    }

    override fun beforeInAppMessageDisplayed() {
        binding?.root?.post {
            if (tooltip != null) {
                tooltip?.dismiss()
                SettingsRepositoryFactory.instance.edit {
                    // Resetting the timestamp to 0 keeps the 24-hour throttle from blocking the
                    // reshow in afterInAppMessageClosed.
                    putLong("PREF_LAST_TIME_ONGOING_TOOLTIP_SHOWN", 0L)
                }

                tooltipPending = true
            }
        }
    }

    override fun launchRequest(
        permission: MBPermission,
        callback: PermissionHost.PermissionCallback,
    ) {
        permissionDelegate.launchRequest(permission, callback)
    }

    fun showFirstMigraineViewDialog() {
        binding ?: return
        // Shown only on the migraine tab; the preference defaults to true and is set false after
        // the first showing.
        if (binding?.bottomNavigation?.selectedItemId != R.id.migraineTab) return

        val prefs = PreferenceUtils.getDefaultSharedPreferences(this)
        if (prefs.getBoolean("PREF_FIRST_MIGRAINE_VIEW", true)) {
            showMigraineExportInfoOverlay()
            prefs.edit { putBoolean("PREF_FIRST_MIGRAINE_VIEW", false) }
        }
    }

    /**
     * Must be called before onResume to change how the notification extras are handled.
     */
    fun setDialogBlocked(block: Boolean) {
        dialogBlocked = block
    }

    fun sendRefreshMigraineListingBroadcast() {
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(
            this,
            Intent("com.garbenor.migraineapp.action.ACTION_REFRESH_MIGRAINE_LISTING"),
        )
    }

    override fun attachActivity(activity: AppCompatActivity) {
        permissionDelegate.attachActivity(activity)
    }

    fun refreshViewModel() {
        viewModel.checkOngoingMigraine()
    }

    override fun onSyncStarted() {
    }

    override fun onSyncFailed() {
    }

    /** A sync may have brought an ongoing migraine from another device. */
    override fun onSyncCompleted() {
        refreshViewModel()
    }

    override fun onMessageChanged(messageState: InAppMessageListener.InAppMessageState?) {
        // Do Nothing
    }

    override fun getCurrentMessage(): InAppMessageListener.InAppMessageState? {
        return null
    }

    override fun onUnreadCountChanged(unreadCount: Int) {
        // Relays the count as a local broadcast under CHAT_BADGE_COUNT for the listeners that draw
        // the badge.
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(
            this,
            Intent("com.garbenor.action.ACTION_UNREAD_MESSAGES_COUNT_CHANGED")
                .putExtra("CHAT_BADGE_COUNT", unreadCount),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A fragment factory must be set before super.onCreate, or restored fragments would be
        // built without Koin.
        supportFragmentManager.fragmentFactory = KoinFragmentFactory()

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )

        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        binding = MainNavigationBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        binding?.root?.let { ActivityUtils.applyWindowInsets(it) }

        // Each nav-host child is asked in turn and any() stops at the first that consumes the
        // press. A child that is not BackPressableFragment passes the press to its first
        // BackPressableFragment child, if it has one.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostId)
                as? NavHostFragment
                val handled = navHostFragment?.childFragmentManager?.fragments?.any { fragment ->
                    when (fragment) {
                        is BackPressableFragment -> fragment.onBackPressed()
                        else -> {
                            fragment.childFragmentManager.fragments
                                .filterIsInstance<BackPressableFragment>()
                                .firstOrNull()
                                ?.onBackPressed() == true
                        }
                    }
                } ?: false

                if (!handled) {
                    if (currentDestinationId == R.id.homeTab) {
                        // Disabling first keeps the dispatcher from calling this callback again,
                        // so the default back action runs; re-enabling keeps it for later presses.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    } else {
                        // Back from any other tab returns to home instead of leaving.
                        binding?.bottomNavigation?.selectedItemId = R.id.homeTab
                    }
                }
            }
        }

        onBackPressedDispatcher.addCallback(
            this,
            backCallback,
        )

        attachActivity(this)
        actionButtonAnimator.setViews(binding?.topDivider, binding?.bottomDivider)

        // receiveAsFlow hands each navigation event to one collector once, so an event is not
        // replayed on a new collection.
        viewModel.uiState.onEach(::onStateChanged).launchIn(lifecycleScope)
        viewModel.navigationEvents.receiveAsFlow().onEach(::onEventReceived)
            .launchIn(lifecycleScope)

        binding?.menuButton?.setDoubleTapSafeOnClickListener {
            viewModel.onMainActionClick()
        }

        MainScreenHelper.performUpdateAnalyticsTrackingTask()
        saveEventNotExistDialogFlag()
        handleExportDialogExtra()

        // Request notification permission
        MBPermission.NOTIFICATION.requestPermission(this) { }

        // A missing NavHostFragment leaves the bottom bar unbound and the destination listener
        // unregistered.
        val navHost = supportFragmentManager.findFragmentById(R.id.navHostId) as? NavHostFragment

        navHost?.navController?.let { navController ->
            binding?.bottomNavigation?.let {
                NavigationUI.setupWithNavController(it, navController)
            }

            navController.addOnDestinationChangedListener { _, destination, _ ->
                currentDestinationId = destination.id
                val bgDrawable = if (destination.id == R.id.homeTab) {
                    ContextCompat.getDrawable(this, R.drawable.home_background)
                } else {
                    ColorDrawable(ContextCompat.getColor(this, R.color.default_background))
                }
                binding?.root?.background = bgDrawable
            }
        }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replacing the stored intent lets onResume read the new extras, and resetting resumed
        // lets them take effect.
        this.intent = intent
        resumed = false
        handleExportDialogExtra()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    /** Hands the result on to React Native, whose modules start activities from this host. */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (application as? ReactApplication)?.reactNativeHost?.reactInstanceManager
            ?.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * The listener gets one result and is then cleared; an IllegalStateException is only printed
     * and leaves the listener set, and other exceptions go to the app error handler; super is
     * still called.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        try {
            permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            permissionListener = null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            MainApplication.errorHandler.handleException(this, e)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        AppEventsLogger.activateApp(application)

        val settingsRepo = SettingsRepositoryFactory.instance

        // The extra is removed after use, so later resumes do not scroll again or cancel
        // notification 3000001 again.
        if (intent.hasExtra("scroll_to_pressure_card")) {
            settingsRepo.edit {
                putBoolean("PREF_NEED_SCROLL_TO_PRESSURE_CARD", true)
            }
            MainScreenHelper.cancelNotification(3000001)
            intent.removeExtra("scroll_to_pressure_card")
            if (currentDestinationId != R.id.homeTab) {
                binding?.bottomNavigation?.selectedItemId = R.id.homeTab
            }
        } else {
            settingsRepo.edit {
                putBoolean("PREF_NEED_SCROLL_TO_PRESSURE_CARD", false)
            }
        }

        // Returns before resumed is set and before the intent is processed, so a finished screen
        // handles nothing.
        if (MigraineServiceFactory.migraineService.currentLoginRequirement() != LoginRequirement.NONE) {
            launchActivityClass(this, LauncherActivity::class.java)
            ToastUtils.getToastInstance(this, R.string.login_required, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        AppStatusHelper.validateAppUpdate(this)
        checkToShowWhatsNew()
        handleDisableNotificationDialog()
        selectScreenFromIntent(intent)

        // Set only after every intent-driven step above, so those steps still see the intent as
        // fresh.
        resumed = true
        // Refreshes the ongoing-migraine state on each resume, which feeds onStateChanged through
        // uiState.
        viewModel.checkOngoingMigraine()
    }

    override fun onStart() {
        super.onStart()
        MainScreenHelper.checkHandledBranchParams(this)
        MainScreenHelper.startSleepTrackingIfNeeded()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Any loss of window focus counts as an in-app message appearing, and regaining focus as
        // it closing.
        if (!hasFocus) {
            beforeInAppMessageDisplayed()
        } else {
            afterInAppMessageClosed()
        }
    }

    override fun invokeDefaultOnBackPressed() {
        // Goes through the dispatcher, so the back callback above still gets the first chance.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener?,
    ) {
        // Stored first so the result callback can route to it, then the platform two-argument
        // request is made.
        permissionListener = listener
        requestPermissions(permissions, requestCode)
    }
}
