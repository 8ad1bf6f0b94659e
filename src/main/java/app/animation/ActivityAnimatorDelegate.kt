/*
 * Property delegate that builds one MainActionButtonAnimator from the first activity that reads
 * it, then returns that cached instance on every later read.
 */
package app.animation

import androidx.appcompat.app.AppCompatActivity
import com.garbenor.migraineapp.util.animation.MainActionButtonAnimator
import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ActivityAnimatorDelegate : ReadOnlyProperty<AppCompatActivity, MainActionButtonAnimator> {
    private val animator by lazy {
        activityRef?.get()?.let { MainActionButtonAnimator(it) } ?: throw IllegalStateException("Activity is not initialized properly!")
    }
    private var activityRef: WeakReference<AppCompatActivity>? = null

    override fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): MainActionButtonAnimator {
        // Must be set before the lazy value is first read, or its initializer throws
        // IllegalStateException; it is cleared again after each read.
        activityRef = WeakReference(thisRef)
        return animator.also {
            activityRef?.clear()
            activityRef = null
        }
    }
}
