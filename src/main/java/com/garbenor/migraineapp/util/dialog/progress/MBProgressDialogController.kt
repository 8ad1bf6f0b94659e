/*
 * Shows a progress dialog after a delay and ties it to the owner's lifecycle. showDelayed first
 * cancels any pending show and dismisses any shown dialog, then starts a coroutine in the owner's
 * lifecycleScope that waits and shows a fresh ProgressDialogFragment seeded with the current
 * state. ON_STOP dismisses the dialog but keeps the state, while reset clears it. All paths share
 * the one state field and the one pending job.
 */
package com.garbenor.migraineapp.util.dialog.progress

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MBProgressDialogController(
    private val fragmentManager: FragmentManager,
    private val lifecycleOwner: LifecycleOwner
) {
    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Carried across dialog instances, so a dialog shown again starts from the last state; it goes
     * back to defaults only through reset or a dismissal with keepState false.
     */
    private var state = ProgressState()
    /**
     * Pending delayed show; every dismissal cancels it, so a delay that is still running cannot
     * show a dialog after it was hidden.
     */
    private var job: Job? = null

    init {
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_STOP) {
                    // Dismisses the dialog and cancels any pending show, but keeps the state so a
                    // later showDelayed shows the same message and progress.
                    dismissDialog(keepState = true)
                }
            }
        )
    }

    private fun updateIndeterminate(indeterminate: Boolean, state: ProgressState): ProgressState {
        return state.copy(indeterminate = indeterminate)
    }

    private fun updateMax(max: Int, state: ProgressState): ProgressState {
        return state.copy(max = max)
    }

    private fun updateMessage(message: String, state: ProgressState): ProgressState {
        return state.copy(message = message)
    }

    private fun updateProgress(progress: Int, state: ProgressState): ProgressState {
        return state.copy(progress = progress)
    }

    fun showDelayed(
        delayMillis: Long
    ) {
        // Calling this twice in a row cancels the first pending show, so only the latest delay
        // leads to a dialog.
        dismissDialog(keepState = true)
        job = lifecycleOwner.lifecycleScope.launch {
            // Cancelling the job during this delay means showDialog never runs; lifecycleScope
            // also cancels it when the owner is destroyed.
            delay(delayMillis)
            showDialog()
        }
    }

    fun reset() {
        dismissDialog(keepState = false)
        state = ProgressState()
    }

    private fun showDialog() {
        // A commit after the state is saved would throw, so in that case the dialog is silently
        // not shown.
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
            return
        }

        val dialog = ProgressDialogFragment()
        dialog.show(fragmentManager, ProgressDialogFragment.TAG)
        // show commits asynchronously and the view does not exist yet, so the fragment keeps this
        // state and applies it in onCreateView.
        dialog.setState(state)
        progressDialog = dialog
    }

    private fun dismissDialog(keepState: Boolean) {
        job?.cancel()
        job = null

        // Looks the dialog up by tag rather than through progressDialog, so it also finds an
        // instance the fragment manager restored on its own.
        val existing = fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) as? ProgressDialogFragment
        // Allowing state loss lets this run from ON_STOP, after the state may already be saved,
        // without throwing.
        existing?.dismissAllowingStateLoss()
        progressDialog = null

        if (!keepState) {
            state = ProgressState()
        }
    }
}
