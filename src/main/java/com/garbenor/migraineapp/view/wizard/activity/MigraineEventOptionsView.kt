/*
 * Base list view for wizard steps whose choices belong to one migraine event, such as symptoms,
 * medications or relief actions. The hosting step activity sets migraineEvent and
 * onDismissListener. Picking a regular item clears any selected none items. Picking a none item
 * goes through a confirmation that deletes the event's existing health logs. Selection changes end
 * in refreshOptions, which either hands control to onDismissListener or just redraws the adapter.
 */
package com.garbenor.migraineapp.view.wizard.activity

import android.content.Context
import android.util.AttributeSet
import com.garbenor.migraineapp.util.extensions.findSupportFragmentManager
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import com.garbenor.service.healthlogs.HealthLogRepositoryCompat
import com.garbenor.service.healthlogs.HealthLogSettings
import com.garbenor.service.healthlogs.HealthLogsDataSource
import di.DependencyInjection
import app.dialog.ActionDialogFragment
import app.resources.R
import services.migraine.MedicationIntake
import services.migraine.MigraineEvent
import services.migraine.NamedPatientCustomizable
import services.migraine.migrainerel.PainReliefActionRelation
import services.migraine.migrainerel.SymptomRelation
import services.migraine.healthlog.BaseLog

abstract class MigraineEventOptionsView<T : NamedPatientCustomizable<T>>(context: Context, attrs: AttributeSet?) :
    OptionsView<T>(context, attrs) {
    private val healthLogSettingsLazy = DependencyInjection.inject(
        HealthLogSettings::class.java
    )

    var migraineEvent: MigraineEvent? = null
    /**
     * When set, refreshOptions calls this instead of redrawing the list; the step activities use
     * it to record the step and finish.
     */
    var onDismissListener: (() -> Unit)? = null

    protected val healthLogSettings: HealthLogSettings
        get() = healthLogSettingsLazy.value

    /**
     * Keeps a regular choice and a none choice from being selected at the same time.
     */
    override fun restoreItem(item: NamedPatientCustomizableItem<*>) {
        super.restoreItem(item)
        if (!item.isNoneItem) {
            deselectNoneItems()
        }
    }

    /**
     * Clears every selection, reselects only the given item and refreshes, so a none item ends up
     * as the only choice.
     */
    protected fun deselectItem2(item: NamedPatientCustomizableItem<*>) {
        this.deselectAllItems()
        restoreItem(item)
        refreshOptions()
    }

    protected fun showSelectNoneConfirmationDialogIfNeeded(
        item: NamedPatientCustomizableItem<*>,
        repository: HealthLogsDataSource,
    ) {
        if (!item.isNoneItem) {
            return
        }
        val fragmentManager = findSupportFragmentManager() ?: return
        val event = migraineEvent ?: return
        val clientId: String = event.clientId
        val logs = HealthLogRepositoryCompat.getLogsByMigraineId<BaseLog>(repository, clientId)
        // With no logs for this event there is nothing to delete, so the none item is selected
        // without asking.
        if (logs.isEmpty()) {
            deselectItem2(item)
            return
        }

        // Item types other than these three get no subject text in the message.
        val subject = when (item.item) {
            is SymptomRelation ->
                context.getString(R.string.selectNoneSymptomsSubject)
            is MedicationIntake ->
                context.getString(R.string.selectNoneMedicationsSubject)
            is PainReliefActionRelation ->
                context.getString(R.string.selectNoneReliefActionsSubject)
            else -> ""
        }

        val title = context.getString(R.string.selectNoneDialogTitle, item.item.getName())
        val message = context.getString(R.string.selectNoneDialogMessage, subject)

        // Only the right button is given an action here: it selects the none item first and then
        // deletes all logs stored for the event.
        ActionDialogFragment.twoButtonsDialog(
            title,
            message,
            context.getString(R.string.dialogFirstButton),
            context.getString(R.string.dialogSecondButton),
            rightListener = {
                deselectItem2(item = item)
                HealthLogRepositoryCompat.deleteLogsByMigraineId<BaseLog>(repository, event.clientId)
            })
            .show(fragmentManager, null)
    }

    protected fun refreshOptions() {
        if (onDismissListener != null) {
            onDismissListener!!.invoke()
        } else {
            // notify data set changed
            itemAdapter.notifyDataSetChanged()
        }
    }
}
