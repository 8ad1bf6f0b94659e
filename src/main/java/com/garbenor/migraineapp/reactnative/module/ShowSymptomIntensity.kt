/*
 * Shows the symptom intensity bottom sheet for a suggested symptom, then, when the sheet posts its
 * result, saves it into the migraine event through updateSymptomItemWithLogs, which resolves the
 * promise. The listener is registered before the sheet is shown so that its result is not missed.
 */
package com.garbenor.migraineapp.reactnative.module

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.view.fragment.symptomvariation.SymptomIntensityBottomSheetDialogFragment
import com.garbenor.migraineapp.view.util.ResultType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import services.migraine.MigraineEvent
import services.migraine.migrainerel.SymptomRelation

fun showSymptomIntensity(
    activity: FragmentActivity,
    suggestedItem: SymptomRelation,
    migraineEvent: MigraineEvent,
    logId: String?,
    handler: RNMigraineHandler,
    promise: Promise
) {
    // The listener is removed when the activity is destroyed, and a second call with this key
    // replaces the earlier listener.
    activity.supportFragmentManager.setFragmentResultListener(
        "SymptomIntensityRequestKey",
        activity
    ) { requestKey, bundle ->
        if (requestKey == "SymptomIntensityRequestKey") {
            val resultType = bundle?.getSerializableCompat("SymptomIntensityResultTypeKey", ResultType::class.java)
            // Runs off the main thread because the update saves the event through the migraine
            // service, and the promise is resolved from this coroutine.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                updateSymptomItemWithLogs(
                    migraineEvent,
                    handler,
                    suggestedItem,
                    resultType,
                    promise
                )
            }
        }
    }
    SymptomIntensityBottomSheetDialogFragment.show(
        activity.supportFragmentManager,
        suggestedItem.baseNPC,
        migraineEvent.clientId,
        logId
    )
}
