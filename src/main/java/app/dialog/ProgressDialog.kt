/*
 * Shows a full-screen dimmed loading dialog with a message and either a progress bar with a
 * percent label or an indeterminate animation. showDelayed posts the show to the main looper, and
 * cancel, dismiss and window detach remove a show that is still pending. The binding is inflated
 * in onCreate, set to null on detach, and inflated again in onStart when the dialog is reused.
 * Every setter does nothing while the binding is null.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window

import androidx.core.view.isVisible

import app.ui.binding.LoadingBinding

import com.facebook.react.R

class ProgressDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.Theme_FullScreenDialog
) : Dialog(context, themeResId) {

    private var binding: LoadingBinding? = null
    private var handler: Handler? = null
    private var showRunnable: Runnable? = null
    /**
     * This becomes true once the delayed runnable has actually shown the dialog, which tells
     * cancelPendingShow there is no callback left to remove.
     */
    private var showRequested = false

    fun showDelayed(delayMillis: Long) {
        // A new call replaces any earlier pending show. For example, showDelayed(500) followed 100
        // ms later by showDelayed(200) shows the dialog about 300 ms after the first call.
        if (isShowing) return
        showRequested = false
        cancelPendingShow()

        handler = Handler(Looper.getMainLooper())
        showRunnable = Runnable {
            // The check runs again when the delay ends, because the activity may have finished
            // while the show was pending.
            if (!isShowing && isActivityAlive()) {
                showRequested = true
                show()
            }
        }
        handler?.postDelayed(showRunnable!!, delayMillis)
    }

    override fun cancel() {
        super.cancel()
        cancelPendingShow()
    }

    override fun dismiss() {
        super.dismiss()
        cancelPendingShow()
    }

    fun setProgressPercent(percent: Int) {
        binding?.detail?.apply {
            // The label is hidden for 0 or less, but its text is still updated.
            isVisible = percent > 0
            text = "$percent%"
        }
        binding?.progressBar?.progress = percent
    }

    fun setMaxProgress(max: Int) {
        binding?.progressBar?.max = max
    }

    fun setMessage(text: String) {
        binding?.message?.text = text
    }

    fun setIndeterminate(isIndeterminate: Boolean) {
        // Only one of the animation and the progress bar is visible at a time.
        binding?.animation?.isVisible = isIndeterminate
        binding?.progressBar?.isVisible = !isIndeterminate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature has to be requested before inflateContent calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)

        inflateContent()
    }

    override fun onStart() {
        super.onStart()
        // A dialog shown again after dismissal does not run onCreate again.
        if (binding == null) inflateContent()
    }

    private fun inflateContent() {
        binding = LoadingBinding.inflate(
            LayoutInflater.from(context),
            null,
            false
        ).also {
            setContentView(it.root)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Dim the background and make the window cover the entire screen
        window?.apply {
            // The colour string is an ARGB value, so its alpha part controls how much of the
            // screen behind shows through.
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#D9181A25")))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching drops any pending show and the views, and onStart inflates fresh content the
        // next time the dialog is shown.
        cancelPendingShow()
        // Clear the binding
        binding = null
    }

    private fun isActivityAlive(): Boolean {
        // If the context is not an Activity, the check passes.
        val activity = context as? Activity ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    private fun cancelPendingShow() {
        if (!showRequested) {
            // Once the show has run, there is no queued callback left to remove.
            handler?.removeCallbacks(showRunnable!!)
        }
        handler = null
        showRunnable = null
    }
}
