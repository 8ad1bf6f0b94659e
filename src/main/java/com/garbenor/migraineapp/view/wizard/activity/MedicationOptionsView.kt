/*
 * Handles the medication list in a migraine event wizard, built on the generic event options view.
 * A tap on an ordinary item opens one of two bottom-sheet fragments: the details sheet when the
 * item already has logs, otherwise the intake sheet. Each sheet reports back through a
 * FragmentManager result listener, registered just before the sheet is shown. That listener writes
 * the dose and relief scale onto the item's MedicationIntake, then refreshes the options.
 * updateScale keeps the event's medicationIntakes entries keyed by each medication's current
 * scale. A newly added medication opens the intake sheet straight away, and deselecting clears its
 * dose and intake time.
 */
package com.garbenor.migraineapp.view.wizard.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.extensions.findSupportFragmentManager
import com.garbenor.migraineapp.util.extensions.getDoubleOrNull
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationDetailsBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationIntakeBottomSheetDialogFragment
import com.garbenor.migraineapp.view.model.MedicationParameters
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import app.listener.AddMedicationListener
import logging.Logger
import services.migraine.MedicationIntake
import services.migraine.MigraineEvent
import services.migraine.ReliefScale
import di.DependencyInjection

@SuppressLint("NotifyDataSetChanged")
class MedicationOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MigraineEventOptionsView<MedicationIntake>(context, attrs) {

    /**
     * This is resolved lazily through the injection delegate and is used only when a none item is
     * selected.
     */
    private val medicationDetailsRepository: MedicationIntakeLogRepository by DependencyInjection.inject(
        MedicationIntakeLogRepository::class.java
    )
    /**
     * Long clicks skip the mode and special-item checks that onItemClick applies.
     */
    override fun onItemLongClick(item: NamedPatientCustomizableItem<*>) {
        sendEventToAnalytics("medication_wizard_edit_button_click")
        if (item.isHasLogs)
            showDetailsDialog(item)
        else
            showIntakeDialog(item)
    }

    override fun onItemClick(item: NamedPatientCustomizableItem<*>) {
        // Only in NONE mode and for ordinary items does this view handle the tap; otherwise the
        // base class does.
        if (mode == OptionsViewMode.NONE && !item.isSpecialItem) {
            if (!item.isNoneItem) {
                if (item.isHasLogs)
                    showDetailsDialog(item)
                else
                    showIntakeDialog(item)
            } else {
                // A none item toggles: if it is selected it is deselected, otherwise selection
                // goes through a confirmation that is given the repository.
                if (item.isSelected)
                    deselectItem(item)
                else
                    showSelectNoneConfirmationDialogIfNeeded(item, medicationDetailsRepository)
            }
        } else {
            super.onItemClick(item)
        }
        // The whole adapter is refreshed after every click, whichever branch ran, which is what
        // the lint suppression above covers.
        itemAdapter.notifyDataSetChanged()
    }

    override fun createAddDialog(): Dialog? {
        // Without a FragmentActivity context no dialog is built and null is returned.
        val activity = context as? FragmentActivity ?: return null
        return DialogUtils.showAddNewMedicationDialog(activity, object : AddMedicationListener {
            override fun onDismiss() {
                setMode(OptionsViewMode.NONE)
            }

            override fun onMedicationAdded(parameters: MedicationParameters) {
                saveNewItem(parameters, false)
            }
        })
    }

    override fun onItemAdded(intakeItem: NamedPatientCustomizableItem<*>) {
        super.onItemAdded(intakeItem)
        // After the base class adds the item, the intake sheet opens so a dose can be entered
        // right away.
        showIntakeDialog(intakeItem)
    }

    override fun deselectItem(item: NamedPatientCustomizableItem<*>) {
        super.deselectItem(item)
        val medication = item.item as MedicationIntake
        // Resetting the dose to 0.0 makes the intake sheet open later with an empty quantity,
        // because only positive doses are passed in.
        medication.dose = 0.0
        medication.intakeTime = null
    }

    override fun getDeletionText(): String =
        context.resources.getString(R.string.text_this_will_delete_the_medication_and_all_associated_data)

    private fun showIntakeDialog(item: NamedPatientCustomizableItem<*>) {
        // If the fragment manager, lifecycle owner or event is missing, the method returns without
        // showing anything.
        val fragmentManager = findSupportFragmentManager() ?: return
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        val currentEvent = migraineEvent ?: return
        // Registering under the same key again replaces any earlier listener, so only the latest
        // sheet's item receives the result.
        fragmentManager.setFragmentResultListener(
            "MedicationIntakeRequestKey",
            lifecycleOwner
        ) { requestKey, result ->
            if (requestKey == "MedicationIntakeRequestKey") {
                val doseInput = result?.getDoubleOrNull("QuantityKey")
                val scale = result?.getSerializableCompat("EfficacyKey", ReliefScale::class.java)
                // Without a dose, for example when the sheet is closed, the item is left unchanged
                // but the options are still refreshed.
                if (doseInput != null) {
                    (item.item as MedicationIntake).dose = doseInput
                    updateScale(scale, item, currentEvent)
                    restoreItem(item)
                }
                refreshOptions()
            }
        }

        //show dialog of item intake scale and dose
        val medication = item.item as MedicationIntake
        MedicationIntakeBottomSheetDialogFragment.show(
            fragmentManager, medication.baseNPC, currentEvent.clientId,
            intakeId = null,
            initialQuantity = if (medication.dose > 0) medication.dose else null,
            initialEfficacy = medication.scale
        )
    }

    private fun showDetailsDialog(item: NamedPatientCustomizableItem<*>) {
        try {
            val fragmentManager = findSupportFragmentManager() ?: return
            val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
            val event = migraineEvent ?: return
            fragmentManager.setFragmentResultListener(
                "MedicationDetailsRequestKey",
                lifecycleOwner
            ) { requestKey, result ->
                if (requestKey == "MedicationDetailsRequestKey") {
                    // Missing keys read as false and 0.0, and a null bundle gives nulls.
                    val shouldUnselect = result?.getBoolean("ShouldUnselectKey", false)
                    val totalQuantity = result?.getDouble("TotalQuantityKey")
                    val scale =
                        result?.getSerializableCompat("EfficacyKey", ReliefScale::class.java)
                    // Unselecting wins over any quantity; otherwise the total quantity, or 0.0 if
                    // absent, replaces the dose.
                    if (shouldUnselect == true) {
                        deselectItem(item)
                    } else {
                        (item.item as MedicationIntake).dose = totalQuantity ?: 0.0
                        updateScale(scale, item, event)
                    }
                    refreshOptions()
                }
            }

            @Suppress("UNCHECKED_CAST")
            MedicationDetailsBottomSheetDialogFragment.show(
                fragmentManager, item = item as NamedPatientCustomizableItem<MedicationIntake>, migraineClientId = event.clientId
            )
        } catch (e: Exception) {
            Logger.instance.e(e)
        }
    }

    private fun updateScale(
        scale: ReliefScale?,
        item: NamedPatientCustomizableItem<*>,
        event: MigraineEvent
    ) {
        // Nothing changes when no scale came back or the scale is the same as before.
        if (scale != null && (item.item as MedicationIntake).scale != scale) {
            val medication = item.item as MedicationIntake
            // The entry is removed under its old scale and put back under the new one, so its key
            // always matches the medication's scale.
            event.medicationIntakes.remove(medication.scale, item.item)
            medication.scale = scale
            // The modification time is recorded in epoch milliseconds.
            medication.scaleModifiedTime = System.currentTimeMillis()
            event.medicationIntakes.put(scale, medication)
        }
    }
}
