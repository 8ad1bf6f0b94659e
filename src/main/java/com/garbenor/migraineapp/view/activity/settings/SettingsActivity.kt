/*
 * Hosts the settings list. It attaches the view model's adapter to a recycler, shows or hides one
 * progress dialog as the view model's loading flow changes, and turns each SettingsAction event
 * into a picker, dialog, sheet or screen launch. Choices made in those dialogs go back to the view
 * model as SettingsChange values through handleAction. Results from other screens return through
 * two registered launchers and through the request-code path for request 13, and each of them
 * reloads or rebuilds view-model data. Every resume refreshes the Oura status, and every destroy
 * clears the Braze user.
 */
package com.garbenor.migraineapp.view.activity.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.dialog.ActionDialogFragment
import app.dialog.ActionSheetFragment
import app.dialog.ProgressDialog
import app.dialog.singleSelectionContent
import res.R
import app.ui.binding.RecyclerBinding
import analytics.Analytics
import cache.retrofit.ActivityUtils
import com.braze.Braze
import com.garbenor.migraineapp.notifications.OnGoingAttackNotificationState
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.MeasurementSystemDialog
import com.garbenor.migraineapp.util.PoppinsFont
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.util.extensions.initActionBar
import com.garbenor.migraineapp.util.extensions.observeEvent
import com.garbenor.migraineapp.view.activity.BaseMigraineActivity
import com.garbenor.migraineapp.view.activity.HealthAppInfoActivity
import com.garbenor.migraineapp.view.activity.IntensityThresholdActivity
import com.garbenor.migraineapp.view.activity.MigraineRecordSettingsActivity
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectOnboardingActivity
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectOnboardingScreen
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectRecordsActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import java.util.Calendar
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.Logger
import androidx.activity.OnBackPressedCallback
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsActivity : BaseMigraineActivity() {

    private lateinit var binding: RecyclerBinding
    private lateinit var progress: ProgressDialog

    /**
     * The Koin viewModel delegate resolves this lazily and scopes it to the activity, so it
     * outlives configuration changes; ScrollToSettingListener reaches it through this internal
     * field.
     */
    internal val viewModel: SettingsViewModel by viewModel()

    /**
     * Launchers must be registered before the activity is STARTED, which is why they are field
     * initialisers; the list is rebuilt whatever result code onboarding returns.
     */
    private val healthConnectActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.rebuildSettingsList()
    }

    /**
     * Reloads for any result code, unlike request 13, which reloads only on RESULT_OK.
     */
    private val migraineRecordSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        binding = RecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        // This enabled callback takes every back press: when nothing sits beneath this activity in
        // its task, the main screen is started first so that back does not empty the task, and
        // finish runs in both cases.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isTaskRoot)
                    launchActivity(MainScreenHelper.createStartIntent(this@SettingsActivity))
                finish()
            }
        })
        initActionBar(R.string.settings)
        // The adapter is owned by the view model, so the activity only attaches it and never fills
        // it itself.
        binding.recyclerView.adapter = viewModel.adapter
        // The listener stays attached for the activity's lifetime, but after its one match every
        // callback returns after checking the flag.
        scrollToSetting("sendbird_chat_messages_notification")

        // This must be assigned before the loading flow is collected below, because reading the
        // lateinit field earlier would throw.
        progress = ProgressDialog(this)

        val sleepTrackerNotificationToAnalyseEvent =
            intent.getStringExtra("sleep-tracker-notification-click")
        // The extra is present only when the two-argument createStartIntent got a non-null value;
        // removing it after logging keeps later reads of this intent from sending the event again.
        if (sleepTrackerNotificationToAnalyseEvent != null) {
            Analytics.sendEventToAnalytics(this, sleepTrackerNotificationToAnalyseEvent)
            intent.removeExtra("sleep-tracker-notification-click")
            // Bring the Health Connect section into view once the list has been laid out
            binding.recyclerView.postDelayed(
                {
                    val adapter = viewModel.adapter
                    // A negative position means no row carries the Health Connect title, and then
                    // nothing scrolls.
                    val healthConnectPosition = adapter.findPositionByTitle(getString(R.string.health_connect))
                    if (healthConnectPosition >= 0) {
                        binding.recyclerView.post {
                            // Targets three rows past the title row, so a title at position 10
                            // scrolls to 13; the inner post runs the scroll on a later pass of the
                            // main thread.
                            binding.recyclerView.smoothScrollToPosition(healthConnectPosition + 3)
                        }
                    }
                },
                1_000
            )
        }

        // Collected in lifecycleScope, so collection ends when the activity is destroyed; every
        // true shows and every false hides the same dialog instance.
        viewModel.loadingStateFlow
            .onEach { isLoading ->
                if (isLoading) {
                    progress.show()
                } else {
                    progress.hide()
                }
            }
            .launchIn(lifecycleScope)

        // Each branch turns one action into a UI step, and values picked by the user come back
        // through handleAction; the branch body, not the action name, shows what each one opens.
        viewModel.liveEvents.observeEvent(this) {
            when (it) {
                is SettingsAction.SetReminderTime -> {
                    // The click event is sent when the picker opens, and the change event only
                    // from the callback, which TimeSetCalendarListener runs for the positive
                    // button alone.
                    Analytics.sendEventToAnalytics(this, "settings-screen-click-awake-time")
                    showTimePicker(it.storedTime) { calendar ->
                        Analytics.sendEventToAnalytics(this, "settings-screen-change-awake-time")
                        viewModel.handleAction(SettingsChange.SetUpdatedReminderTime(calendar))
                    }
                }
                is SettingsAction.SetSnoozeTime -> {
                    Analytics.sendEventToAnalytics(this, "settings-screen-click-sleep-time")
                    showTimePicker(it.storedTime) { calendar ->
                        Analytics.sendEventToAnalytics(this, "settings-screen-change-sleep-time")
                        viewModel.handleAction(SettingsChange.SetUpdatedSnoozeTime(calendar))
                    }
                }
                // Opens the records screen without waiting for a result, so nothing reloads on
                // return except the resume refresh.
                SettingsAction.Refresh -> {
                    startActivity(Intent(this@SettingsActivity, HealthConnectRecordsActivity::class.java))
                }
                // Close only asks for confirmation; the change reaches the view model from the
                // dialog's lambda.
                SettingsAction.Close -> {
                    showOuraDisconnectConfirmationDialog()
                }
                SettingsAction.Reset -> {
                    showUpdateRequiredDialog()
                }
                SettingsAction.Dismiss -> {
                    // Dismiss and Confirm share the rebuild launcher and differ only in the
                    // onboarding screen they open, SUCCESSFULLY here and WELCOME below.
                    healthConnectActivityResultLauncher.launch(HealthConnectOnboardingActivity.getIntent(this, HealthConnectOnboardingScreen.SUCCESSFULLY))
                }
                SettingsAction.Confirm -> {
                    healthConnectActivityResultLauncher.launch(HealthConnectOnboardingActivity.getIntent(this, HealthConnectOnboardingScreen.WELCOME))
                }
                is SettingsAction.Retry -> {
                    startActivity(Intent(this, HealthAppInfoActivity::class.java))
                }
                is SettingsAction.Empty -> {
                    // Uses the request-code API with 13, which onActivityResult matches to reload
                    // data.
                    launchForResult(IntensityThresholdActivity.createStartIntent(this), 13)
                }
                is SettingsAction.OpenUrl -> {
                    UrlLauncher.openUrl(this, Uri.parse(it.url), it.title, it.description, false)
                }
                is SettingsAction.Back -> {
                    migraineRecordSettingsLauncher.launch(MigraineRecordSettingsActivity.createStartIntent(this))
                }
                is SettingsAction.SetMetrics -> {
                    MeasurementSystemDialog.show(this) {
                        // The unit reaches the view model as its toString text, not as the value
                        // itself.
                        viewModel.handleAction(SettingsChange.SelectMeasurementUnit(it.toString()))
                    }
                }
                is SettingsAction.SetStoredTime -> {
                    // Unlike the reminder and snooze cases, this generic time change sends no
                    // analytics events.
                    showTimePicker(it.storedTime) {
                        viewModel.handleAction(SettingsChange.SetUpdatedTime(it))
                    }
                }
                is SettingsAction.SetOnGoingAttackNotificationState -> {
                    // A single-choice sheet over all OnGoingAttackNotificationState entries with
                    // the current one preselected; the choice is sent back as its toString text.
                    ActionSheetFragment.build {
                        setHeader(textHeader(getString(R.string.health_connect_sync_history)))
                        addContentItem(spaceItem(R.dimen.spacing))
                        addContentItem(
                            singleSelectionContent(
                                items = OnGoingAttackNotificationState.entries,
                                selected = it.currentOnGoingAttackNotificationState,
                                buttonText = getString(R.string.health_connect_sync),
                                titleProvider = {
                                    when (it) {
                                        // The when is an expression over the enum, so it must be
                                        // exhaustive, and a new entry will not compile until it
                                        // gets a title here.
                                        OnGoingAttackNotificationState.NO -> getString(R.string.never)
                                        OnGoingAttackNotificationState.PERSISTENTLY -> getString(R.string.persistent)
                                        OnGoingAttackNotificationState.PERIODICALLY -> getString(R.string.periodical)
                                    }
                                },
                                onSelected = {
                                    viewModel.handleAction(SettingsChange.SelectNotificationState(it.toString()))
                                }
                            )
                        )
                    }.show(supportFragmentManager, null)
                }
            }
        }
    }

    // Watches the list until the item tagged with the given setting becomes visible
    private fun scrollToSetting(setting: String) {
        // Each call creates its own flag, so watches added by separate calls never block one
        // another.
        val scrolled = Ref.BooleanRef()
        binding.recyclerView.addOnScrollListener(ScrollToSettingListener(scrolled, this, setting))
    }

    private fun showOuraDisconnectConfirmationDialog() {
        val title = getString(R.string.disconnect_oura)
        val description = getString(R.string.disconnect_you_oura)

        val negative = getString(R.string.cancel)
        val positive = getString(R.string.disconnect)

        // Labels go in negative first, then positive; the trailing lambda sends
        // SettingsChange.Cancel to the view model.
        ActionDialogFragment.DialogFactory.twoButtonsDialog(
            title,
            description,
            negative,
            positive,
        ) {
            viewModel.handleAction(SettingsChange.Cancel)
        }.show(supportFragmentManager, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whether the activity is finishing or being recreated, since
        // isFinishing is not checked.
        disconnectBraze()
    }

    /** The intensity threshold screen (request 13) saved the patient: the rows show its values. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass, and a cancelled or non-OK result leaves
        // the data as it is.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            viewModel.loadData()
        }
    }

    private fun disconnectBraze() {
        // Any exception is logged and not rethrown, so destruction goes on.
        try {
            Braze.getInstance(this).changeUser(null)
            Logger.log("Braze user disconnected successfully.")
        } catch (e: Exception) {
            Logger.error(e, "Failed to disconnect user from Braze.")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to this screen, so an Oura status changed elsewhere shows up here.
        viewModel.refreshOuraStatus()
    }

    private fun showTimePicker(calendar: Calendar, callback: (Calendar) -> Unit) {
        // The callback receives a new current-time Calendar with only hour and minute replaced, so
        // the date, seconds and milliseconds come from the moment of the click, not from the
        // calendar passed in.
        DialogUtils.showTimePickerDialog(
            this,
            getString(R.string.set),
            getString(R.string.cancel),
            true,
            calendar,
            TimeSetCalendarListener(callback)
        )
    }

    private fun showUpdateRequiredDialog() {
        ActionSheetFragment.build {
            setHeader(titleHeader(R.string.update_connect_sdk_title))
            addContentItem(
                textItem(
                    R.string.update_connect_sdk_description,
                    ActionSheetFragment.ContentItem.TextItem.Typography(
                        R.dimen.headlineTextSize,
                        R.color.headlineTextColor,
                        PoppinsFont.SEMIBOLD.typeFace
                    )
                )
            )
            addContentItem(
                textItem(
                    R.string.update_connect_sdk_checklist,
                    ActionSheetFragment.ContentItem.TextItem.Typography(
                        R.dimen.bodyTextSize,
                        R.color.bodyTextColor,
                        LatoFont.REGULAR.typeFace
                    )
                )
            )
            addButton(
                primaryButton(
                    R.string.update,
                    {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        // setPackage limits resolution of the view intent to that one app package,
                        // and the two extras are handed to it along with the store page URL.
                        marketIntent.setPackage("com.android.vending")
                        marketIntent.data =
                            Uri.parse(getString(R.string.health_connect_sdk_google_play_url))
                        marketIntent.putExtra("overlay", true)
                        marketIntent.putExtra("callerId", packageName)
                        startActivity(marketIntent)
                    },
                    dismissOnClick = true
                )
            )
        }.show(supportFragmentManager, null)
    }

    companion object {
        @JvmStatic
        fun createStartIntent(context: Context?): Intent {
            return Intent(context, SettingsActivity::class.java)
        }

        @JvmStatic
        fun createStartIntent(
            context: Context?,
            sleepTrackerNotificationClick: String?
        ): Intent {
            // Reuses the one-argument form so both factories target the same class; a null click
            // value is stored as a null extra, which onCreate reads back as null and skips.
            val intent = createStartIntent(context)
            intent.putExtra(
                "sleep-tracker-notification-click", sleepTrackerNotificationClick
            )
            return intent
        }
    }
}
