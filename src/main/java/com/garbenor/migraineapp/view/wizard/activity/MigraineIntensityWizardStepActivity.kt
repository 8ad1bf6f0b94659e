/*
 * Runs the pain-intensity step of the migraine wizard: it styles the screen, loads the event's
 * stored intensity into an IntensityView and reacts when the user picks a level or taps the
 * summary button. A picked level goes straight to applyIntensity. For premium users with the
 * bottom sheet enabled, it goes through a pain-intensity sheet instead, and that sheet's fragment
 * result decides which value is applied. applyIntensity writes the value to the view and the
 * shared migraineEvent, shows or hides the extra layouts, picks the transition, and then records
 * and finishes the step.
 */
package com.garbenor.migraineapp.view.wizard.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.HapticFeedbackHelper
import com.garbenor.migraineapp.util.PoppinsFont
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.util.WizardStepNames
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.view.fragment.painintensity.PainDetailsBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.painintensity.PainIntensityBottomSheetDialogFragment
import com.garbenor.migraineapp.view.util.ResultType
import com.garbenor.migraineapp.view.widget.IntensityView
import com.garbenor.service.healthlogs.HealthLogRepositoryCompat
import com.garbenor.service.healthlogs.HealthLogSettings
import com.garbenor.service.healthlogs.PainIntensityLogRepository
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import resources.R
import services.migraine.wizard.WizardStepType
import org.koin.java.KoinJavaComponent
import migraine.wizard.MigraineWizard
import services.migraine.healthlog.PainIntensityLog

class MigraineIntensityWizardStepActivity : BaseWizardStepActivity() {
    /**
     * Injected lazily through Koin. It is queried by migraineEvent.clientId both to decide layout
     * visibility and to find the highest logged intensity.
     */
    private val healthLogRepository: PainIntensityLogRepository by KoinJavaComponent.inject(PainIntensityLogRepository::class.java)
    /**
     * Its showBottomSheet flag decides whether picking a level opens the pain-intensity sheet or
     * applies the level at once.
     */
    private val healthLogSettings: HealthLogSettings by KoinJavaComponent.inject(HealthLogSettings::class.java)
    /**
     * isPremium() is called at each decision point rather than cached in a field here.
     */
    private val subscriptionHandler = SubscriptionHandlerProvider.subscriptionHandler

    /**
     * Assigned in applyTypefaces; restoreState and setUpListeners both use it, so applyTypefaces
     * must run before them in onCreate.
     */
    private lateinit var intensityView: IntensityView

    companion object Launcher {
        /**
         * Builds the start intent through the base class, which carries the clientId of the
         * migraine event this step edits.
         */
        fun createIntent(context: Context, migraineEventClientId: String): Intent {
            return BaseWizardStepActivity.createStartIntent(
                context,
                MigraineIntensityWizardStepActivity::class.java,
                migraineEventClientId
            )
        }
    }

    override fun getStepKey(): String? =
        WizardStepNames.getWizardStepNameForType(this.wizardStepType, this)

    override fun getWizardStepType(): WizardStepType = WizardStepType.PAIN_INTENSITY

    override fun getTitleResId(): Int {
        return R.string.wizard_pain_intensity
    }

    override fun getHelpText(): String {
        return getString(R.string.wizard_pain_intensity_description)
    }

    override fun getStepName(): String {
        return "pain-intensity"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_wizard_intensity_container
    }

    override fun hasPrimaryExtraLayout(): Boolean {
        return true
    }

    override fun hasSecondaryExtraLayout(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base setup has already finished the activity, view lookup and listener setup are
        // skipped.
        if (isFinishing) return

        applyTypefaces()
        restoreState()
        setUpListeners()
    }

    /**
     * Besides setting fonts, this binds intensityView and passes the level labels to it from
     * level_1 to level_11, in that order.
     */
    private fun applyTypefaces() {
        findViewById<TextView>(R.id.wizard_question_title).apply {
            typeface = PoppinsFont.MEDIUM.typeFace
            text = buildTitle()
        }

        intensityView = findViewById(R.id.intensity_view)
        val asapFont = AsapFont.BOLD
        findViewById<TextView>(R.id.level_1_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_2_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_3_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_4_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_5_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_6_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_7_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_8_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_9_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_10_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }
        findViewById<TextView>(R.id.level_11_label).apply {
            typeface = asapFont.typeFace
            intensityView.addLabel(this)
        }

        findViewById<TextView>(R.id.wizard_summary_item_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.wizard_associated_symptom_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.wizard_pain_relief_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.wizard_summary_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.wizard_trigger_factor_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.pain_details_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.count_associated_symptom_title).typeface = asapFont.typeFace

        val asapFontRegular = AsapFont.REGULAR
        findViewById<TextView>(R.id.count_associated_symptom).typeface = asapFontRegular.typeFace
        findViewById<TextView>(R.id.pain_location_title).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.left_side).typeface = asapFontRegular.typeFace
        findViewById<TextView>(R.id.right_side).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.frontal).typeface = asapFontRegular.typeFace
        findViewById<TextView>(R.id.top).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.back).typeface = asapFontRegular.typeFace
        findViewById<TextView>(R.id.entire_head).typeface = asapFont.typeFace
        findViewById<TextView>(R.id.sign_in_later_btn).typeface = asapFontRegular.typeFace
    }

    /**
     * Fills the single placeholder of the title template. In review mode it uses the review
     * string; otherwise it uses the migraine string.
     */
    fun buildTitle(): String {
        val titleTemplate = getString(R.string.quickadd_pain_intensity)
        return if (MigraineWizard.getWizard().isReviewMode) {
            String.format(titleTemplate, getString(R.string.wizard_review))
        } else {
            String.format(titleTemplate, getString(R.string.migraine))
        }
    }

    /**
     * Order matters: the stored intensity is shown first, then the layouts and the transition are
     * chosen from the event's current state.
     */
    private fun restoreState() {
        restoreIntensityFromRelation()
        proceedToNextStep()
        routeByIntensity()
    }

    private fun restoreIntensityFromRelation() {
        // When there is no event or no stored value, -1 is passed to the view.
        val relationValue = migraineEvent?.painIntensityRelationValue ?: -1
        intensityView.setIntensity(relationValue)
    }

    /**
     * With subscriptions supported, non-premium users always see the extra layouts. Premium users
     * see them only when this migraine already has intensity logs. Without subscription support
     * they are hidden.
     */
    private fun proceedToNextStep() {
        if (hasPrimaryExtraLayout().not()) return

        // Logs are fetched for the current migraine's clientId and used only to check whether any
        // exist.
        val healthLogs = HealthLogRepositoryCompat.getLogsByMigraineId<PainIntensityLog>(healthLogRepository, migraineEvent.clientId)

        val shouldShowButtons = RemoteConfig.supportSubscription()
            && (healthLogs.isNotEmpty() || subscriptionHandler.isPremium().not())

        if (shouldShowButtons)
            showLayoutsDelayed()
        else
            hideLayouts()
    }

    /**
     * Does nothing until the wizard has started. A stored value of 0 or more, for example 3, moves
     * to the end state. A missing value becomes -1 and moves to the start state.
     */
    private fun routeByIntensity() {
        if (isWizardStarted.not()) return

        if ((migraineEvent.painIntensityRelationValue ?: -1) >= 0) {
            transitionToEnd()
        } else {
            transitionToStart()
        }
    }

    private fun setUpListeners() {
        // Every pick gives haptic feedback first. The subscription and settings checks are
        // evaluated again on every pick.
        intensityView.setOnIntensityChanged { level ->
            with(HapticFeedbackHelper) { intensityView.haptic() }

            if (RemoteConfig.supportSubscription()
                && subscriptionHandler.isPremium()
                && healthLogSettings.showBottomSheet
            ) {
                // The listener is registered before the sheet is shown so that its result is
                // delivered here. A new registration under the same key replaces the previous one,
                // and it is bound to this activity's lifecycle.
                supportFragmentManager.setFragmentResultListener(
                    "PainIntensityRequestKey",
                    this
                ) { requestKey, bundle ->
                    if (requestKey == "PainIntensityRequestKey") {
                        when (bundle?.getSerializableCompat(
                            "PainIntensityResultTypeKey",
                            ResultType::class.java
                        )) {
                            // SAVED applies the highest intensity logged for this migraine, or -1
                            // if there are none. SKIPPED applies the level the user tapped. A
                            // missing or other result applies nothing, so the step stays open.
                            ResultType.SAVED -> applyIntensity(getMaxLoggedIntensity())

                            ResultType.SKIPPED -> applyIntensity(level)

                            else -> Unit
                        }
                    }
                }

                PainIntensityBottomSheetDialogFragment.show(
                    supportFragmentManager,
                    migraineEvent.clientId,
                    intensityLevel = level
                )
            } else {
                applyIntensity(level)
            }
        }

        // Premium users get the pain-details sheet, whose result sets or clears the intensity.
        // Everyone else gets an external description page.
        summaryButton.setOnClickListener {
            if (subscriptionHandler.isPremium()) {
                supportFragmentManager.setFragmentResultListener(
                    "PainDetailsRequestKey",
                    this
                ) { requestKey, bundle ->
                    if (requestKey == "PainDetailsRequestKey") {
                        // Bundle.getInt returns 0 for a missing key. A null bundle gives null
                        // here, which goes through the else branch and also clears the selection.
                        val maxIntensity = bundle?.getInt("MaxIntensityKey")
                        // -1 clears the selected intensity
                        if (maxIntensity == -1) {
                            applyIntensity(null)
                        } else {
                            applyIntensity(maxIntensity)
                        }
                    }
                }
                PainDetailsBottomSheetDialogFragment.showFragment(
                    supportFragmentManager,
                    migraineEvent.clientId
                )
            } else {
                // The URL comes from a string resource and is opened with empty extra strings and
                // a false flag.
                val url = getString(R.string.pain_intensity_description_url)
                UrlLauncher.openUrl(
                    this,
                    Uri.parse(url),
                    "",
                    "",
                    false
                )
            }
        }
    }

    /**
     * Takes the largest intensity among this migraine's logs; for example, logs of 4, 7 and 2 give
     * 7. With no logs the result is -1.
     */
    private fun getMaxLoggedIntensity(): Int {
        return HealthLogRepositoryCompat
            .getLogsByMigraineId<PainIntensityLog>(healthLogRepository, migraineEvent.clientId)
            .maxByOrNull { it.intensity }
            ?.intensity ?: -1
    }

    /**
     * A null level clears the view's selection; any other value, including -1, is passed to
     * setIntensity.
     */
    private fun applyIntensity(level: Int?) {
        if (level != null) {
            intensityView.setIntensity(level)
        } else {
            intensityView.clearSelection()
        }

        // The event is updated before the layout and transition checks, so routeByIntensity reads
        // the event after this call.
        migraineEvent.setPainIntensity(level)

        setNextClicked()
        proceedToNextStep()
        routeByIntensity()

        // Every path that applies an intensity ends here, so choosing a level also records and
        // closes this step.
        recordAndFinish(null)
    }
}
