/*
 * Builds the Bundles and Intents that open RNMigraineSummaryActivity, under fixed string keys that
 * the activity reads back. The intent builders stack: createShortcutsStartIntent sets the task
 * flag and the shortcut action, and the sub-screen and attack-type builders add extras on top of
 * it. createStartIntentRecordMigraine goes one layer further through
 * createStartIntentWithSubScreen. The notification intent carries no flags, action or extras.
 */
package app.migraine.wizard

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import kotlin.jvm.JvmStatic

object MigraineWizardIntents {

    @JvmStatic
    fun createStartExtras(
        migraineEventId: String?,
        wizardStarted: Boolean,
    ) = bundleOf(
        "MIGRAINE_EVENT_ID" to migraineEventId,
        "WIZARD_STARTED" to wizardStarted,
    )

    /**
     * Same keys as the two-argument overload plus START_SOURCE; bundleOf chooses the Bundle put
     * method from the start source's runtime type.
     */
    @JvmStatic
    fun createStartExtras(
        migraineEventId: String?,
        startSource: RNMigraineSummaryActivity.StartSource,
        wizardStarted: Boolean,
    ) = bundleOf(
        "MIGRAINE_EVENT_ID" to migraineEventId,
        "WIZARD_STARTED" to wizardStarted,
        "START_SOURCE" to startSource,
    )

    // when app started from notification
    @JvmStatic
    fun createNotificationStartIntent(context: Context) =
        Intent(context, RNMigraineSummaryActivity::class.java)

    @JvmStatic
    fun createShortcutsStartIntent(context: Context) =
        Intent(context, RNMigraineSummaryActivity::class.java).apply {
            // Assigning flags replaces any earlier value instead of adding to it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            action = RNMigraineSummaryActivity.shortcutAction()
        }

    /**
     * Always passes sub-screen index 11, so the intent carries SHOW_SUB_SCREEN_INDEX 11 as well as
     * the attack type id.
     */
    @JvmStatic
    fun createStartIntentRecordMigraine(
        context: Context,
        attackTypeId: String,
    ) = createStartIntentWithSubScreen(context, 11)
        .apply {
            putExtra(
                "RECORD_MIGRAINE_IN_BACKGROUND_WITH_ATTACK_TYPE",
                attackTypeId
            )
        }

    /**
     * Same attack type extra as createStartIntentRecordMigraine, but with no sub-screen index set.
     */
    @JvmStatic
    fun createStartIntentRecordMigraineWithAttackType(
        context: Context,
        attackTypeId: String,
    ) = createShortcutsStartIntent(context).apply {
        putExtra(
            "RECORD_MIGRAINE_IN_BACKGROUND_WITH_ATTACK_TYPE",
            attackTypeId
        )
    }

    @JvmStatic
    fun createStartIntentWithSubScreen(
        context: Context,
        subScreen: Int,
    ) = createShortcutsStartIntent(context).apply {
        putExtra("SHOW_SUB_SCREEN_INDEX", subScreen)
    }
}
