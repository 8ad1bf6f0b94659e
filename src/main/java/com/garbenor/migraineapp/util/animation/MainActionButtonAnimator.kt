/*
 * Drives the looping pulse on the main action button and an optional foreground layer behind it.
 * It picks between an "ongoing" mode, with colour and scale ValueAnimators restarted from their
 * end listeners, and an idle mode that plays a view Animation loaded from resources. The
 * constructor hooks the activity lifecycle: on stop every loop is cancelled, and on destroy the
 * animators and the button reference are also released. setViews has to run before startAnimation,
 * because startAnimation only animates views that are non-null at that moment. A stored state
 * value lets repeated calls with unchanged flags return without restarting anything.
 */
package com.garbenor.migraineapp.util.animation

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.garbenor.migraineapp.R

/**
 * The activity is used only to register the lifecycle observer and is not kept in a field.
 */
class MainActionButtonAnimator(activity: AppCompatActivity) {
    private var buttonView: View? = null
    private var foregroundView: View? = null
    private var scaleAnimator: ValueAnimator? = null
    private var tintAnimator: ValueAnimator? = null
    private var foregroundAnimator: ValueAnimator? = null
    /**
     * Last applied flags. Null means nothing is currently running, so the next startAnimation call
     * always rebuilds, even with flags equal to the previous ones.
     */
    private var state: AnimationState? = null

    init {
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    // Clearing state here means a startAnimation call after the activity restarts
                    // rebuilds the loops. cancel() fires each animator's cancel listener, which
                    // sets its flag so the end listener does not restart it.
                    Lifecycle.Event.ON_STOP -> {
                        state = null
                        scaleAnimator?.cancel()
                        tintAnimator?.cancel()
                        foregroundAnimator?.cancel()
                        buttonView?.clearAnimation()
                    }
                    // Same teardown as on stop, but the animators and buttonView are also set to
                    // null so they are no longer referenced after destroy.
                    Lifecycle.Event.ON_DESTROY -> {
                        scaleAnimator?.cancel()
                        tintAnimator?.cancel()
                        foregroundAnimator?.cancel()
                        buttonView?.clearAnimation()
                        state = null
                        scaleAnimator = null
                        tintAnimator = null
                        foregroundAnimator = null
                        buttonView = null
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Only stores the views. Animators already running keep the views their listeners captured
     * until startAnimation replaces them.
     */
    fun setViews(buttonView: View?, foregroundView: View?) {
        this.buttonView = buttonView
        this.foregroundView = foregroundView
    }

    /**
     * migraineOngoing - whether a migraine is currently ongoing,
     * noMigrainesRecorded - whether the user has no recorded migraines whatsoever
     */
    fun startAnimation(migraineOngoing: Boolean, noMigrainesRecorded: Boolean) {
        // AnimationState is a data class, so this comparison checks both flags by value.
        val state = AnimationState(migraineOngoing, noMigrainesRecorded)
        if (this.state == state) {
            return
        }
        // The previous loops must be cancelled before new ones are built. Otherwise their end
        // listeners would keep restarting them alongside the new animators.
        scaleAnimator?.cancel()
        tintAnimator?.cancel()
        foregroundAnimator?.cancel()
        scaleAnimator = null
        tintAnimator = null
        foregroundAnimator = null
        // Stops any idle view Animation started by an earlier call in the non-ongoing branch.
        buttonView?.clearAnimation()
        this.state = state

        // The foreground layer is visible only while a migraine is ongoing.
        foregroundView?.visibility = if (migraineOngoing) View.VISIBLE else View.GONE
        foregroundView?.let { foregroundView ->
            foregroundView.visibility = if (migraineOngoing) View.VISIBLE else View.GONE
            if (migraineOngoing) {
                foregroundView.background =
                    foregroundView.context.getDrawable(R.drawable.bg_main_action_button_animation_ongoing_foreground)
                // Captured by both listeners below. Each animator gets its own flag, so cancelling
                // one loop never affects a newer one.
                var animatorCanceled = false
                foregroundAnimator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    ContextCompat.getColor(foregroundView.context, R.color.purple_blue),
                    ContextCompat.getColor(foregroundView.context, R.color.dark_blue_contrast),
                    ContextCompat.getColor(foregroundView.context, R.color.purple_blue)
                ).apply {
                    // One 3600 ms cycle passes through three keyframes: purple_blue to
                    // dark_blue_contrast in the first 1800 ms, then back. Start and end colours
                    // match, so a restart shows no jump.
                    duration = 3600
                    startDelay = 0
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        foregroundView.backgroundTintList =
                            ColorStateList.valueOf(it.animatedValue as Int)
                    }
                    // Registered before the restarting listener. Listeners run in registration
                    // order, and cancel() also calls onAnimationEnd, so the flag must already be
                    // set when the end listener checks it.
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {
                            animatorCanceled = true
                        }

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    // Loops by starting the animator again when it ends, not by using repeatCount.
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            if (!animatorCanceled) {
                                animation.startDelay = 0
                                animation.start()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    // The foreground starts on purple_blue while the button tint starts on
                    // dark_blue_contrast, so the two layers pulse in opposite phase.
                    start()
                }
            }
        }

        buttonView?.let { buttonView ->
            if (migraineOngoing) {
                // Ongoing mode dims the button and swaps its background before the tint loop
                // begins overriding backgroundTintList.
                buttonView.alpha = 0.7f
                buttonView.background =
                    buttonView.context.getDrawable(R.drawable.bg_main_action_button_animation_ongoing)
                var tintAnimatorCanceled = false
                tintAnimator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    ContextCompat.getColor(buttonView.context, R.color.dark_blue_contrast),
                    ContextCompat.getColor(buttonView.context, R.color.purple_blue),
                    ContextCompat.getColor(buttonView.context, R.color.dark_blue_contrast)
                ).apply {
                    duration = 3600
                    startDelay = 0
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        buttonView.backgroundTintList = ColorStateList.valueOf(it.animatedValue as Int)
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {
                            tintAnimatorCanceled = true
                        }

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            if (!tintAnimatorCanceled) {
                                animation.startDelay = 0
                                animation.start()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }

                // The scale goes linearly 1.0 → 1.3 → 1.0 over 3600 ms. For example, at 900 ms the
                // value is 1.15.
                var scaleAnimatorCanceled = false
                scaleAnimator = ValueAnimator.ofFloat(
                    1.0f,
                    1.3f,
                    1.0f
                ).apply {
                    duration = 3600
                    startDelay = 0
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        buttonView.scaleX = value
                        buttonView.scaleY = value
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {}
                        // Resets the scale on cancel so that switching modes or stopping never
                        // leaves the button enlarged mid-pulse.
                        override fun onAnimationCancel(animation: Animator) {
                            scaleAnimatorCanceled = true
                            buttonView.scaleX = 1.0f
                            buttonView.scaleY = 1.0f
                        }

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            if (!scaleAnimatorCanceled) {
                                animation.startDelay = 0
                                animation.start()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }

                // Scale and tint share the 3600 ms period and start together, so the size peak
                // coincides with the purple_blue tint.
                scaleAnimator?.start()
                tintAnimator?.start()

            } else {
                // Idle mode uses a different background and a resource-defined Animation instead
                // of ValueAnimators.
                buttonView.background = buttonView.context.getDrawable(R.drawable.bg_main_action_button_idle)
                val animation = AnimationUtils.loadAnimation(
                    buttonView.context,
                    if (noMigrainesRecorded) R.anim.main_action_button_idle_no_records else R.anim.main_action_button_idle
                )
                // With no records the idle animation loops forever. Otherwise a repeatCount of 3
                // plays it four times in total and then stops.
                animation.repeatCount = if (noMigrainesRecorded) Animation.INFINITE else 3
                buttonView.startAnimation(animation)
            }
        }
    }

    /**
     * Holds only the two flags passed to startAnimation. Its generated equals drives the early
     * return there.
     */
    private data class AnimationState(
        private val isMigraineOngoing: Boolean,
        private val noMigrainesRecorded: Boolean
    )
}
