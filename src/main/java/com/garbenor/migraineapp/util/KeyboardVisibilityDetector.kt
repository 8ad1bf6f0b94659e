/*
 * Detects when the soft keyboard opens or closes by watching layout passes of an activity's
 * content view, and offers static helpers to show and hide the keyboard. Each detector registers
 * itself on the view tree observer as soon as it is built and tells its listener only when the
 * open state flips. Detectors are kept in a static map keyed by listener and managed through
 * KeyboardHelper, so adding the same listener again first detaches the old detector. The
 * companion's static functions only forward to KeyboardHelper, and detectors stay attached until
 * removeAllKeyboardToggleListeners runs.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AndroidRuntimeException
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

class KeyboardVisibilityDetector private constructor(
    activity: Activity,
    private var listener: KeyboardToggleListener?
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val contentView: View
    /**
     * Null until the first layout pass, so the first measurement is always reported, whether it is
     * open or closed.
     */
    private var isKeyboardOpen: Boolean? = null
    /**
     * Used to turn the pixel height difference into dp, so the 200dp threshold works the same at
     * any screen density.
     */
    private val density: Float

    init {
        val activityRootView = activity.findViewById<ViewGroup>(android.R.id.content)
        // The first child of android.R.id.content is the activity's own layout root, so
        // setContentView must run before a detector is built.
        contentView = activityRootView.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
        density = activity.resources.displayMetrics.density
    }

    fun interface KeyboardToggleListener {
        fun onKeyboardVisibilityChanged(keyboardVisible: Boolean)
    }

    object KeyboardHelper {
        fun showSoftInput2(context: Context, view: View?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }

        fun addListener(activity: Activity, listener: KeyboardToggleListener) {
            // Detaching any earlier detector for the same listener keeps one observer registration
            // per listener and stops duplicate callbacks.
            removeListenerFor(listener)
            keyboardListeners[listener] = KeyboardVisibilityDetector(activity, listener)
        }

        private fun removeListenerFor(listener: KeyboardToggleListener) {
            keyboardListeners[listener]?.let { detector ->
                detector.removeLayoutListener()
                keyboardListeners.remove(listener)
            }
        }

        fun hideSoftInput(context: Activity) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // If the input method manager does not report a hide, the code falls back to forcing
            // the window's soft input mode to always hidden.
            val success = imm.hideSoftInputFromWindow(context.window.decorView.windowToken, 0)
            if (!success) {
                try {
                    context.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                } catch (e: AndroidRuntimeException) {
                    // Ignore
                    val msg = String.format(
                        "Got the following exception %s from thread %s",
                        e.javaClass.name, Thread.currentThread().name
                    )
                }
            }
        }

        fun hideSoftInputFromView(focusedView: View, context: Context) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val success = imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
            // The fallback casts context to Activity, so this path expects an Activity context.
            if (!success) {
                (context as Activity).window
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
        }

        fun hideKeyboardOnFocusedView(activity: Activity) {
            // Does nothing when no view in the activity has focus.
            activity.currentFocus?.let { focusedView ->
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
        }

        /**
         * Detaches every detector from its view tree before emptying the map, so no detector keeps
         * getting layout callbacks.
         */
        fun removeAllListeners() {
            for (keyboardToggleListener in keyboardListeners.values) {
                keyboardToggleListener.removeLayoutListener()
            }
            keyboardListeners.clear()
        }
    }

    private fun removeLayoutListener() {
        // The listener is cleared first, so a layout pass that still reaches this detector cannot
        // call back.
        listener = null
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Called when the layout changes. Compares the visible window frame with the
     * root view height; a difference of more than 200dp counts as an open keyboard.
     */
    override fun onGlobalLayout() {
        val r = Rect()

        contentView.getWindowVisibleDisplayFrame(r)
        val mainTextLayoutHeight = r.bottom - r.top

        val rootViewLoc = contentView.rootView
        val rootViewHeight = rootViewLoc.height

        // Example: a root height of 2400px and a visible frame of 1500px give 900px; at density 3
        // that is 300dp, so the keyboard counts as open.
        val heightDiff = rootViewHeight - mainTextLayoutHeight
        val dpiDiff = heightDiff / density

        val isKeyboardOpen = dpiDiff > 200f

        listener?.let { listener ->
            if (this.isKeyboardOpen == null || isKeyboardOpen != this.isKeyboardOpen) {
                this.isKeyboardOpen = isKeyboardOpen
                listener.onKeyboardVisibilityChanged(isKeyboardOpen)
            }
        }
    }

    companion object {
        private val className = KeyboardVisibilityDetector::class.java.name
        private val keyboardListeners = HashMap<KeyboardToggleListener, KeyboardVisibilityDetector>()

        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            KeyboardHelper.hideSoftInput(activity)
        }

        @JvmStatic
        fun hideKeyboard(view: View, context: Context) {
            KeyboardHelper.hideSoftInputFromView(view, context)
        }

        @JvmStatic
        fun addKeyboardToggleListener(activity: Activity, listener: KeyboardToggleListener) {
            KeyboardHelper.addListener(activity, listener)
        }

        @JvmStatic
        fun hideKeyboardOnAnyFocusedView(activity: Activity) {
            KeyboardHelper.hideKeyboardOnFocusedView(activity)
        }

        @JvmStatic
        fun removeAllKeyboardToggleListeners() {
            KeyboardHelper.removeAllListeners()
        }

        @JvmStatic
        fun showKeyboard(context: Context, view: View?) {
            KeyboardHelper.showSoftInput2(context, view)
        }
    }
}
