/*
 * Symptom picker for the migraine wizard, built on the event options view. A tap goes to the base
 * class outside NONE mode or for special items, and through the delete-logs confirmation for the
 * none item. Subscribed users with the sheet setting on get bottom sheets; everyone else gets a
 * plain toggle. The sheets answer through fragment result listeners registered just before each
 * sheet is shown, and those callbacks change the selection and call refreshOptions.
 */
package com.garbenor.migraineapp.view.wizard.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.garbenor.migraineapp.util.extensions.findSupportFragmentManager
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.view.fragment.symptomvariation.SymptomDetailsBottomSheetDialogFragment
import com.garbenor.migraineapp.view.fragment.symptomvariation.SymptomIntensityBottomSheetDialogFragment
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import di.DependencyInjection
import services.migraine.migrainerel.SymptomRelation

@SuppressLint("NotifyDataSetChanged")
class SymptomsOptionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : MigraineEventOptionsView<SymptomRelation>(context, attrs) {
    private val symptomDetailsRepositoryLazy = DependencyInjection.inject(
        SymptomVariationLogRepository::class.java
    )

    /**
     * Read once when the view is built, so a subscription change during the view's life is not
     * seen.
     */
    private val subscribed =
        SubscriptionHandlerProvider.subscriptionHandler.isSubscribed()

    private val symptomDetailsRepository: SymptomVariationLogRepository
        get() = symptomDetailsRepositoryLazy.value

    /**
     * A long press opens the editing sheets for every user, with no subscription or setting check.
     */
    override fun onItemLongClick(item: NamedPatientCustomizableItem<*>) {
        sendEventToAnalytics("symptom_wizard_edit_button_click")
        if (item.isHasLogs) {
            showSymptomDetailsDialog(item)
        } else {
            showAddNewIntensityDialog(item)
        }
    }

    /**
     * Example: a subscribed user with showBottomSheet on taps an unselected item without logs; the
     * intensity sheet opens and the item stays unselected until the sheet returns a result.
     */
    override fun onItemClick(item: NamedPatientCustomizableItem<*>) {
        if (mode != OptionsViewMode.NONE || item.isSpecialItem) {
            super.onItemClick(item)
        } else if (item.isNoneItem) {
            if (item.isSelected) {
                deselectItem(item)
            } else {
                showSelectNoneConfirmationDialogIfNeeded(item, symptomDetailsRepository)
            }
        } else if (subscribed && healthLogSettings.showBottomSheet) {
            if (item.isHasLogs) {
                showSymptomDetailsDialog(item)
            } else if (item.isSelected) {
                deselectItem(item)
            } else {
                showAddNewIntensityDialog(item)
            }
        } else {
            if (item.isSelected) {
                deselectItem(item)
            } else {
                restoreItem(item)
            }
        }
        // Runs after every branch, including those that only opened a dialog; the dialog callbacks
        // refresh again once they finish.
        itemAdapter.notifyDataSetChanged()
    }

    @Suppress("UNCHECKED_CAST")
    private fun showSymptomDetailsDialog(item: NamedPatientCustomizableItem<*>) {
        val requestKey = "SymptomDetailsRequestKey"
        val fragmentManager = findSupportFragmentManager()
        val lifecycleOwner = findViewTreeLifecycleOwner()
        val event = migraineEvent
        // If the fragment manager, lifecycle owner or event is missing, no sheet appears and the
        // click changes nothing.
        if (fragmentManager != null && lifecycleOwner != null && event != null) {
            // Registering under the same key replaces any earlier listener, and the listener is
            // removed when the lifecycle owner is destroyed.
            fragmentManager.setFragmentResultListener(
                requestKey, lifecycleOwner
            ) { resultKey: String?, bundle: Bundle? ->
                if (resultKey == requestKey) {
                    // A missing bundle or flag counts as keeping the item selected.
                    val shouldUnselect =
                        bundle?.getBoolean("ShouldUnselectKey", false)
                            ?: false
                    if (shouldUnselect) {
                        deselectItem(item)
                    }
                    refreshOptions()
                }
            }
            SymptomDetailsBottomSheetDialogFragment.show(
                fragmentManager,
                item as NamedPatientCustomizableItem<SymptomRelation>,
                event.clientId
            )
        }
    }

    private fun showAddNewIntensityDialog(item: NamedPatientCustomizableItem<*>) {
        val requestKey = "SymptomIntensityRequestKey"
        val fragmentManager = findSupportFragmentManager()
        val lifecycleOwner = findViewTreeLifecycleOwner()
        val migraineClientId = migraineEvent?.clientId
        if (fragmentManager != null && lifecycleOwner != null && migraineClientId != null) {
            fragmentManager.setFragmentResultListener(
                requestKey, lifecycleOwner
            ) { resultKey: String, _: Bundle? ->
                if (resultKey == requestKey) {
                    (item.item as SymptomRelation).selectionTime = System.currentTimeMillis()
                    // The symptom's selectionTime was just set to the moment the sheet returned,
                    // before the item is selected.
                    restoreItem(item)
                    refreshOptions()
                }
            }

            // The sheet receives the underlying symptom rather than the relation, and null as its
            // last argument.
            val symptom = (item.item as SymptomRelation).baseNPC

            SymptomIntensityBottomSheetDialogFragment.show(
                fragmentManager,
                symptom,
                migraineClientId,
                null
            )
        }
    }
}
