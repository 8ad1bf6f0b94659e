/*
 * Property delegate that gives an activity one ActionButtonAnimator, built lazily on the first
 * read from the activity passed to getValue. The delegate holds the activity only weakly and only
 * during that call, so later reads return the same animator.
 */
package com.garbenor.migraineapp.util.animation

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class MainActionButtonAnimation internal constructor() : ReadOnlyProperty<AppCompatActivity, ActionButtonAnimator> {
    private var activityRef: WeakReference<AppCompatActivity>? = null
    /**
     * Throws if evaluated while activityRef is empty; getValue sets it just before the first read.
     */
    private val animator by lazy {
        activityRef?.get()?.let {
            ActionButtonAnimator(it)
        } ?: throw IllegalStateException("Activity is not initialized properly!")
    }

    override fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): ActionButtonAnimator {
        activityRef = WeakReference(thisRef)
        // Drop the activity reference once the animator has been obtained
        return animator.also {
            activityRef?.clear()
            activityRef = null
        }
    }
}
