/*
 * Full-screen dialog that draws a ProgressState into an inflated loading layout. State may arrive
 * before or after the view exists: setState and onCreateView both call updateViews, and it changes
 * nothing until both the state and the binding are present. The binding is dropped when the view
 * is destroyed, so later setState calls only store the state. onStart makes the window fill the
 * screen over a tinted background.
 */
package com.garbenor.migraineapp.util.dialog.progress

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.ui.binding.LoadingBinding
import com.facebook.react.R

class ProgressDialogFragment: DialogFragment() {
    private var binding: LoadingBinding? = null
    /**
     * Kept only in memory, so an instance recreated by the fragment manager leaves the views
     * untouched until setState is called.
     */
    private var state: ProgressState? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.Theme_FullScreenDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A touch outside the window does not close the dialog; only setCanceledOnTouchOutside
            // is changed here.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        val bindings = LoadingBinding.inflate(inflater, container, false)
        binding = bindings

        updateViews()

        return bindings.root
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return

        val color = Color.parseColor("#D9181A25")
        window.setBackgroundDrawable(ColorDrawable(color))
        // Set in onStart, once the dialog window exists, so the content spans the whole screen.
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding turns updateViews into a no-op instead of writing to views that are
        // gone.
        binding = null
    }

    fun setState(state: ProgressState) {
        this.state = state
        updateViews()
    }

    private fun updateViews() {
        val state = state ?: return
        val binding = binding ?: return

        binding.message.text = state.message
        // Exactly one of the two indicators is visible at a time.
        binding.dialogLoadingLottieProgressIndeterminate.visibility = if (state.indeterminate) View.VISIBLE else View.GONE
        binding.dialogLoadingLottieProgressBar.visibility = if (state.indeterminate) View.GONE else View.VISIBLE
        if (!state.indeterminate) {
            binding.dialogLoadingLottieProgressBar.max = state.max
            binding.dialogLoadingLottieProgressBar.progress = state.progress
            // Shows the raw progress value, not progress divided by max: progress 30 with max 60
            // shows "30%" while the bar is half full.
            binding.detail.text = "${state.progress}%"
        }
    }

    companion object {
        const val TAG = "MBProgressDialog"
    }
}
