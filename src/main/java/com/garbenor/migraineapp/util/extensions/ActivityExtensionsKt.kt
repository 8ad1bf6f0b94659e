/*
 * Extension helpers for activities and fragments. One styles the support action bar with a custom
 * layout and wires up its back button. The others pass keyboard hiding and analytics events to
 * shared helpers, wrap the activity transition override, and play a vibration effect through
 * whichever vibrator service the API level offers.
 */
package com.garbenor.migraineapp.util.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import analytics.Analytics
import app.resources.R
import com.garbenor.migraineapp.util.KeyboardVisibilityDetector
import com.garbenor.migraineapp.util.LatoFont

@JvmOverloads
fun AppCompatActivity.initActionBar(titleResId: Int, onBack: (() -> Unit)? = null) {
    // Without a support action bar, nothing is styled and no back listener is attached.
    val actionBar = supportActionBar ?: return
    actionBar.setCustomView(R.layout.customActionBar)
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
    // The title view is looked up among the activity's views after the custom layout is set; if it
    // is absent, the title styling is skipped.
    val actionBarTitleView = findViewById<TextView?>(R.id.actionBarTitle)
    if (actionBarTitleView != null) {
        actionBarTitleView.typeface = LatoFont.BOLD.typeFace
        actionBarTitleView.alpha = 0.82f
        actionBarTitleView.setText(titleResId)
    }

    val actionBarIconView = findViewById<ImageView?>(R.id.actionBarIcon)
    actionBarIconView?.alpha = 0.82f
    val drawable: Drawable? = getDrawable(R.drawable.navigationIcon)
    actionBar.setBackgroundDrawable(drawable)
    // A click calls onBack when one is given; otherwise it goes through the back-pressed
    // dispatcher, so registered back callbacks still run.
    findViewById<RelativeLayout>(R.id.actionBarBackButton).setOnClickListener {
        if (onBack == null) {
            onBackPressedDispatcher.onBackPressed()
        } else {
            onBack.invoke()
        }
    }
}

fun Activity.hideKeyboard() {
    KeyboardVisibilityDetector.hideKeyboard(this)
}


fun Activity.overridePendingTransitionCompat(enterAnim: Int, exitAnim: Int) {
    // From API 34 the deprecated call is still used, as it applies to the pending transition
    // right after finish() or startActivity(), whether opening or closing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        @Suppress("DEPRECATION")
        overridePendingTransition(enterAnim, exitAnim)
    } else {
        @Suppress("DEPRECATION")
        overridePendingTransition(enterAnim, exitAnim)
    }
}



fun Activity.sendEventToAnalytics(label: String) {
    Analytics.sendEventToAnalytics(this, label)
}

fun Context.vibrate(effect: VibrationEffect) {
    // From API 31 the default vibrator comes from VibratorManager; earlier levels read the older
    // vibrator system service.
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }
    
    // If there is no service or no vibrator hardware, the effect is dropped without error.
    val targetVibrator = vibrator ?: return
    if (targetVibrator.hasVibrator()) {
        targetVibrator.vibrate(effect)
    }
}

fun Fragment.sendEventToAnalytics(label: String) {
    // A detached fragment has no context, so no event is sent.
    context?.let { Analytics.sendEventToAnalytics(it, label) }
}
