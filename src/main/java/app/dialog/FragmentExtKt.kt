package app.dialog

import android.app.Activity

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import logging.Logger

/**
 * Shows this dialog through the [activity]'s fragment manager, but only when
 * the activity is a live [FragmentActivity] whose fragment manager still accepts
 * transactions. Returns whether the dialog was shown.
 */
@JvmOverloads
fun DialogFragment.showSafely(
    activity: Activity?,
    tag: String? = null,
): Boolean {
    val fragmentActivity = activity as? FragmentActivity
    // A finishing or destroyed activity cannot host a new fragment, so the dialog is skipped and
    // logged.
    if (fragmentActivity != null && !fragmentActivity.isFinishing && !fragmentActivity.isDestroyed) {
        val fm = fragmentActivity.supportFragmentManager
        // Both checks must be false before show(); otherwise nothing is committed and false is
        // returned.
        if (!fm.isStateSaved && !fm.isDestroyed) {
            show(fm, tag)
            return true
        }
        Logger.log("Skipped %s: fragment manager no longer accepts transactions", javaClass.simpleName)
        return false
    }
    Logger.log("Skipped %s: no live activity to host it", javaClass.simpleName)
    return false
}
