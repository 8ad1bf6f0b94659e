/*
 * Hosts the React Native screen named MigraineTimePeriod inside the period wizard step. It passes
 * the screen the calendar time chosen earlier, tells the activity it is ready once resumed, and
 * forwards the header's later button to the React component as a button-click event.
 */
package com.garbenor.migraineapp.view.wizard.activity

import android.os.Bundle
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.reactnative.fragment.BaseReactFragment
import com.garbenor.migraineapp.util.extensions.reactContextOrNull

class MigraineTimePeriodFragment : BaseReactFragment() {
    private val timePeriodKey = "MigraineTimePeriod"
    /**
     * Returns null when the fragment has no arguments; otherwise returns a new bundle that carries
     * only the selected calendar time, renamed from the extra-data key.
     */
    override fun getFragmentArguments(): Bundle? {
        val oldArguments = arguments
        var arguments: Bundle? = null
        if (oldArguments != null) {
            arguments = Bundle()
            if (oldArguments.containsKey("ACTIVITY_SPECIFIC_EXTRA_DATA")) {
                arguments.putLong(
                    "migraineCalendarSelectedTime",
                    oldArguments.getLong("ACTIVITY_SPECIFIC_EXTRA_DATA")
                )
            }
        }
        return arguments
    }

    override fun getReactComponentName(): String? {
        return timePeriodKey
    }

    /** The step replays a Next or Not-now clicked before this fragment was shown. */
    override fun onResume() {
        super.onResume()
        (activity as? MigrainePeriodWizardStepActivity)?.setFragmentReady(true)
    }

    fun emitHeaderLaterClick() {
        RNEventEmitter.emitButtonClick(
            requireContext().reactContextOrNull(),
            getReactComponentName(),
            "header_later"
        )
    }
}
