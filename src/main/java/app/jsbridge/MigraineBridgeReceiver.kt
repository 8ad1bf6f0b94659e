/*
 * Answers the migraine-related bridge actions. handleAction matches the action name
 * case-insensitively and calls one private handler. Each handler logs an analytics event and hands
 * the request intent to a task, command or handler object that does the work. This class sends no
 * success broadcast itself, so any success reply has to come from those objects, which keep the
 * intent. Handlers whose actions need input call rejectMissingIntentInfo first; it answers with an
 * error and stops the handler when the bundle is missing. Unknown actions get no reply.
 */
package app.jsbridge

import android.content.Context
import analytics.Analytics
import app.bridge.migraine.FrequentNpcCommand
import app.bridge.migraine.HideShowWizardStepHandler
import app.bridge.migraine.InappTriggerHandler
import app.bridge.migraine.MigraineByClientIdCommand
import app.bridge.migraine.MigraineByClientIdTask
import app.bridge.migraine.MigraineStatusTask
import app.bridge.migraine.PeriodMigraineTask
import app.bridge.migraine.RecordMigraineEventTask
import com.garbenor.service.notification.NotificationIntent

/**
 * Receiver that handles the migraine related bridge actions sent from the in-app browser to the native app.
 */
class MigraineBridgeReceiver : BridgeActionReceiver() {

    /**
     * Unlike the input-checked handlers, no bundle check runs before InappTriggerHandler is built;
     * the intent is passed on as is.
     */
    private fun addTrigger(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-add-trigger")
        val inappTriggerHandler = InappTriggerHandler(context, hlBrowserIntent)
        inappTriggerHandler.handleIntent()
    }

    /**
     * Shares MigraineStatusTask with getLastMigraine; the two differ only in the third argument,
     * true here and false there.
     */
    private fun checkIsHavingMigraine(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-is-having-migraine")
        MigraineStatusTask(context, hlBrowserIntent, true).start()
    }

    /**
     * The bundle check runs before the analytics event, so a rejected request is not counted as a
     * create.
     */
    private fun createMigraine(context: Context, hlBrowserIntent: NotificationIntent) {
        if (rejectMissingIntentInfo(context, hlBrowserIntent)) return

        Analytics.sendEventToAnalytics(context, "js-bridge-create-migraine")
        RecordMigraineEventTask(context, hlBrowserIntent).start()
    }

    /**
     * Same guard-then-start shape as createMigraine, with the lookup started through
     * MigraineByClientIdTask.
     */
    private fun findMigraineByClientId(context: Context, hlBrowserIntent: NotificationIntent) {
        if (rejectMissingIntentInfo(context, hlBrowserIntent)) return

        Analytics.sendEventToAnalytics(context, "js-bridge-find-migraine-by-client-id")
        MigraineByClientIdTask(context, hlBrowserIntent).start()
    }

    /**
     * Date lookup: PeriodMigraineTask receives the intent whose bundle was checked above and is
     * started the same way as the other tasks.
     */
    private fun findMigraineByDate(context: Context, hlBrowserIntent: NotificationIntent) {
        if (rejectMissingIntentInfo(context, hlBrowserIntent)) return

        Analytics.sendEventToAnalytics(context, "js-bridge-find-migraine-by-date")
        PeriodMigraineTask(context, hlBrowserIntent).start()
    }

    /**
     * The false flag is the only difference from checkIsHavingMigraine; both start
     * MigraineStatusTask with the same context and intent.
     */
    private fun getLastMigraine(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-last-migraine")
        MigraineStatusTask(context, hlBrowserIntent, false).start()
    }

    /**
     * Unlike the task-based handlers, the work is not begun with start() but through
     * handleFrequentNpcRequest on a new FrequentNpcCommand.
     */
    private fun findNpcInfo(context: Context, hlBrowserIntent: NotificationIntent) {
        if (rejectMissingIntentInfo(context, hlBrowserIntent)) return
        Analytics.sendEventToAnalytics(context, "js-bridge-find-npc")
        FrequentNpcCommand(context, hlBrowserIntent).handleFrequentNpcRequest()
    }

    /**
     * Reached by OPEN_SUMMARY_ACTION. It uses MigraineByClientIdCommand and its
     * loadMigraineByClientId, not the task behind findMigraineByClientId.
     */
    private fun openSummaryByClientId(context: Context, hlBrowserIntent: NotificationIntent) {
        if (rejectMissingIntentInfo(context, hlBrowserIntent)) return
        Analytics.sendEventToAnalytics(context, "js-bridge-open-summary-by-client-id")
        MigraineByClientIdCommand(context, hlBrowserIntent).loadMigraineByClientId()
  }

    /**
     * Like addTrigger, it skips the bundle check and delegates straight to a handler object
     * through handleRequest.
     */
    private fun hideShowWizardStep(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-hide-show-wizard-step")
        val inappTriggerHandler = HideShowWizardStepHandler(context, hlBrowserIntent)
        inappTriggerHandler.handleRequest()
    }

    /**
     * First matching name wins, ignoring case. An action with no branch ends without any
     * broadcast, so keep these branches and ACTIONS in step.
     */
    override fun handleAction(context: Context, action: String, hlBrowserIntent: NotificationIntent) {
        when {
            action.equals("CREATE_MIGRAINE_ACTION", ignoreCase = true) -> {
                createMigraine(context, hlBrowserIntent)
            }
            action.equals("FIND_MIGRAINE_BY_DATE_ACTION", ignoreCase = true) -> {
                findMigraineByDate(context, hlBrowserIntent)
            }
            action.equals("FIND_MIGRAINE_BY_CLIENT_ID_ACTION", ignoreCase = true) -> {
                findMigraineByClientId(context, hlBrowserIntent)
            }
            action.equals("OPEN_SUMMARY_ACTION", ignoreCase = true) -> {
                openSummaryByClientId(context, hlBrowserIntent)
            }
            action.equals("LAST_MIGRAINE", ignoreCase = true) -> {
                getLastMigraine(context, hlBrowserIntent)
            }
            action.equals("IS_HAVING_MIGRAINE", ignoreCase = true) -> {
                checkIsHavingMigraine(context, hlBrowserIntent)
            }
            action.equals("FIND_NPC_INFO_ACTION", ignoreCase = true) -> {
                findNpcInfo(context, hlBrowserIntent)
            }
            action.equals("ADD_TRIGGER_ACTION", ignoreCase = true) -> {
                addTrigger(context, hlBrowserIntent)
            }
            action.equals("HIDE_SHOW_WIZARD_STEP_ACTION", ignoreCase = true) -> {
                hideShowWizardStep(context, hlBrowserIntent)
            }
        }
    }

    companion object {
        /** The actions handleAction answers; the in-app browser registers this receiver for each. */
        @JvmField
        val ACTIONS = listOf(
            "CREATE_MIGRAINE_ACTION",
            "FIND_MIGRAINE_BY_DATE_ACTION",
            "FIND_MIGRAINE_BY_CLIENT_ID_ACTION",
            "OPEN_SUMMARY_ACTION",
            "LAST_MIGRAINE",
            "IS_HAVING_MIGRAINE",
            "FIND_NPC_INFO_ACTION",
            "ADD_TRIGGER_ACTION",
            "HIDE_SHOW_WIZARD_STEP_ACTION"
        )
    }
}
