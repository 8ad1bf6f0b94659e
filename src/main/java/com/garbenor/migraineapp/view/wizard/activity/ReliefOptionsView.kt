/*
 * Shows the relief options for a migraine event and adds bottom-sheet dialogs for pain-relief
 * actions. Clicks and long clicks choose between a details sheet for items with logs, a new-entry
 * sheet, or plain toggling. Each sheet reports back through a fragment result. A result can update
 * the item's efficacy scale, which also moves the item to another key in the event's
 * painReliefActions, and then the options are refreshed.
 */
package com.garbenor.migraineapp.view.wizard.activity

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.garbenor.migraineapp.util.extensions.findSupportFragmentManager
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.view.fragment.reliefdetails.ReliefDetailsBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.reliefdetails.ReliefEntryBottomSheetDialogFragment
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import services.migraine.MigraineEvent
import services.migraine.ReliefScale
import services.migraine.migrainerel.PainReliefActionRelation
import org.koin.java.KoinJavaComponent

@SuppressLint("NotifyDataSetChanged")
class ReliefOptionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : MigraineEventOptionsView<PainReliefActionRelation>(context, attrs) {

    /**
     * Used only to back the confirmation shown before a none item is selected.
     */
    private val reliefDetailsRepository: ReliefEntryLogRepository by KoinJavaComponent.inject(ReliefEntryLogRepository::class.java)

    /**
     * Long click always opens a dialog: the details sheet when the item has logs, otherwise the
     * new-entry sheet.
     */
    override fun onItemLongClick(item: NamedPatientCustomizableItem<*>) {
        sendEventToAnalytics("relief_wizard_edit_button_click")
        if (item.isHasLogs) {
            showReliefDetailsDialog(item)
        } else {
            showAddNewEntryDialog(item)
        }
    }

    override fun onItemClick(item: NamedPatientCustomizableItem<*>) {
        // Only in NONE mode and for ordinary items is click handling overridden; every other case
        // goes to the base class.
        if (mode == OptionsViewMode.NONE && !item.isSpecialItem) {
            if (item.isNoneItem) {
                if (item.isSelected) {
                    deselectItem(item)
                } else {
                    showSelectNoneConfirmationDialogIfNeeded(item, reliefDetailsRepository)
                }
            } else if (healthLogSettings.showBottomSheet) {
                if (item.isHasLogs) {
                    showReliefDetailsDialog(item)
                } else {
                    if (item.isSelected) {
                        deselectItem(item)
                    } else {
                        showAddNewEntryDialog(item)
                    }
                }
            } else {
                if (item.isSelected) {
                    deselectItem(item)
                } else {
                    restoreItem(item)
                }
            }
        } else super.onItemClick(item)

        // Runs after every click path, including the base-class path.
        itemAdapter.notifyDataSetChanged()
    }

    private fun showReliefDetailsDialog(item: NamedPatientCustomizableItem<*>) {
        // If any of the three is missing, the method returns before registering a listener, and no
        // dialog appears.
        val fragmentManager = findSupportFragmentManager() ?: return
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        val migraineEvent = migraineEvent ?: return

        // Bound to the view tree's lifecycle owner. A later registration under this key replaces
        // this listener.
        fragmentManager.setFragmentResultListener(
            "ReliefDetailsRequestKey",
            lifecycleOwner
        ) { requestKey, bundle ->
            if (requestKey == "ReliefDetailsRequestKey") {
                val efficacy = bundle?.getSerializableCompat(
                    "EfficacyKey",
                    ReliefScale::class.java
                )
                // When the sheet asks to unselect, the item is deselected and its scale is left
                // unchanged.
                val shouldUnselect = if (bundle?.getBoolean(
                        "ShouldUnselectKey",
                        false
                    ) == true
                ) {
                    deselectItem(item)
                    true
                } else false

                if (shouldUnselect.not())
                    // A missing efficacy is passed on as null, so the item is stored under UNSURE.
                    updateReliefScale(efficacy, item, migraineEvent)

                refreshOptions()
            }
        }

        // The item is cast to the relief-relation type the sheet expects.
        @Suppress("UNCHECKED_CAST")
        ReliefDetailsBottomSheetDialogFragment.show(
            fragmentManager,
            item as NamedPatientCustomizableItem<PainReliefActionRelation>,
            migraineEvent.clientId
        )
    }

    private fun showAddNewEntryDialog(item: NamedPatientCustomizableItem<*>) {
        val fragmentManager = findSupportFragmentManager() ?: return
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        val migraineEvent = migraineEvent ?: return

        fragmentManager.setFragmentResultListener(
            "ReliefEntryRequestKey",
            lifecycleOwner
        ) { requestKey, bundle ->
            if (requestKey == "ReliefEntryRequestKey") {
                val efficacy = bundle?.getSerializableCompat(
                    "EfficacyKey",
                    ReliefScale::class.java
                )
                // The new efficacy is stored first, and then the item is selected through
                // restoreItem.
                updateReliefScale(efficacy, item, migraineEvent)
                restoreItem(item)
                refreshOptions()
            }
        }

        // Passes the item's base entry, the event's clientId, a null argument and the current
        // scale.
        ReliefEntryBottomSheetDialogFragment.show(
            fragmentManager,
            (item.item as PainReliefActionRelation).baseNPC,
            migraineEvent.clientId,
            null,
            (item.item as PainReliefActionRelation).scale
        )
    }

    /**
     * painReliefActions is keyed by scale, so the item is removed under its old key before the
     * scale changes and added again under the new key. A null scale maps to UNSURE on both sides.
     * For example, if the old scale is null and efficacy is null, the item leaves UNSURE and
     * returns to it, and only the modified time changes.
     */
    private fun updateReliefScale(
        efficacy: ReliefScale?,
        item: NamedPatientCustomizableItem<*>,
        migraineEvent: MigraineEvent
    ) {
        val scale = (item.item as PainReliefActionRelation).scale
        migraineEvent.painReliefActions.remove(scale ?: ReliefScale.UNSURE, item.item)
        (item.item as PainReliefActionRelation).scale = efficacy
        (item.item as PainReliefActionRelation).scaleModifiedTime =
            System.currentTimeMillis()
        migraineEvent.painReliefActions.put(efficacy ?: ReliefScale.UNSURE, item.item as PainReliefActionRelation)
    }
}
