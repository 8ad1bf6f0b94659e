/*
 * Shows a fixed full-screen layout in a dialog that the user cannot cancel, drawn over a
 * transparent window with the full-screen dialog theme.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment


import com.facebook.react.R

internal class FullScreenDialogFragment : DialogFragment() {
    
    override fun getTheme(): Int = R.style.Theme_FullScreenDialog
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }.also {
            // The fragment's own flag is also cleared, because DialogFragment applies its
            // cancelable setting to the dialog it manages and would otherwise override the
            // dialog-level call.
            isCancelable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(app.resources.R.layout.fullScreenDialogLayout, container, false)
    }

}
