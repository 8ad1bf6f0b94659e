/*
 * Drives one forecast day cell: a label, a day number, an icon and a Lottie animation whose frames
 * stand for loading, unknown and coloured states. bind() picks the state from the view model,
 * either jumping straight to a frame through playFrame or playing a delayed frame range posted on
 * the view. When animateToColor's range ends, FadeInListener reveals the number by fading it in.
 * animateToUnknownState unregisters that listener so the number stays hidden. Subclasses supply
 * nothing abstract here, but only they can be instantiated.
 */
package app.weather.humidity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.resources.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.weather.WeatherDayViewModel
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import services.migraine.pressure.PressureVariationType
import androidx.core.content.ContextCompat

abstract class WeatherDayHolder(
    internal val context: Context,
    view: View
) {

    private val view: View
    private val dayTitleView: TextView
    internal val dayNumberView: TextView
    private val iconView: ImageView
    private val animationView: LottieAnimationView
    private val fadeInListener: Animator.AnimatorListener = FadeInListener(this)

    init {
        this.view = view
        // Stays hidden until bind() sees a visible view model.
        this.view.visibility = View.INVISIBLE
        this.dayTitleView = view.findViewById(R.id.day_title)
        this.dayNumberView = view.findViewById(R.id.day_number)
        this.iconView = view.findViewById(R.id.icon)
        this.animationView = view.findViewById(R.id.animationView)
        // RESTART makes looped ranges jump back to their start instead of reversing.
        this.animationView.repeatMode = ValueAnimator.RESTART
    }

    internal fun showNumber() {
        this.dayNumberView.alpha = 1F
    }

    private fun hideNumber() {
        this.dayNumberView.alpha = 0f
    }

    /**
     * Plays frames 9 down to 0 in reverse after the given delay in milliseconds, hiding the number
     * at once rather than after the delay.
     */
    fun animateToUnknownState(delay: Int) {
        this.hideNumber()
        this.view.postDelayed({
            // Dropped first so that the end of this reverse run does not fade the number back in.
            this.animationView.removeAnimatorListener(fadeInListener)
            this.animationView.speed = -1f
            this.animationView.repeatCount = 0
            this.animationView.setMinAndMaxFrame(0, 9)
            this.animationView.playAnimation()
        }, delay.toLong())
    }

    fun bind(viewModel: WeatherDayViewModel<*>?, animate: Boolean) {
        // A null viewModel throws here through the !! operator.
        if (!viewModel!!.isVisible) {
            this.view.visibility = View.INVISIBLE
        } else {
            this.hideNumber()
            // A day counts as available only if the model says so and has a variation type;
            // otherwise its number is blank and grey and the icon shows.
            val available = viewModel.isAvailable && viewModel.variationType != null
            this.dayNumberView.setTextColor(if (available) ContextCompat.getColor(this.context, R.color.white) else ContextCompat.getColor(this.context, R.color.grey))
            this.view.visibility = View.VISIBLE
            this.dayTitleView.text = viewModel.getDayTitle()
            this.dayNumberView.text = if (available) viewModel.getDayNumber() else ""
            // Zero means the day is today, which gets a bold number and no animation delay.
            if (daysFromNow(viewModel.day) == 0) {
                dayNumberView.setTypeface(dayNumberView.typeface, Typeface.BOLD)
            }

            this.iconView.visibility = if (available) View.GONE else View.VISIBLE
            // Days further in the future start their animation later
            if (available) {
                if (animate) {
                    // For example, a day three days ahead starts its colour animation after 3 ×
                    // 400 = 1200 ms.
                    animateToColor(daysFromNow(viewModel.day) * 400, colorFor(viewModel.variationType))
                } else {
                    showActive(colorFor(viewModel.variationType))
                }
            } else {
                if (animate) {
                    animateToUnknownState(daysFromNow(viewModel.day) * 400)
                } else {
                    reset()
                }
            }
        }
    }

    /**
     * Frame 9 is the pose the unknown-state animation starts its reverse run from.
     */
    fun animateLoading() {
        clearColorFilters()
        playFrame(9)
    }

    fun reset() {
        clearColorFilters()
        hideNumber()
        playFrame(0)
    }

    private fun clearColorFilters() {
        // A null callback on the "**" wildcard removes the colour filters from every layer, not
        // just the two tinted fills.
        this.animationView.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, null as LottieValueCallback<ColorFilter>?)
    }

    private fun showActive(color: Int) {
        setColorFilters(color)
        showNumber()
        // Frame 144 is the last frame of the colour range, so this shows the finished coloured
        // state without playing it.
        playFrame(144)
    }

    // Stops a running animation and jumps to the given frame
    private fun playFrame(frame: Int) {
        if (animationView.isAnimating) {
            animationView.pauseAnimation()
        }
        // The other methods narrow the frame range, for example to 0–9 or 116–144, so it is
        // widened again first or setFrame would be confined to the old range.
        this.animationView.setMinAndMaxFrame(0, 144)
        this.animationView.setFrame(frame)
    }

    /**
     * Filters are applied at once, but frames 116 to 144 only play after the delay.
     */
    private fun animateToColor(delay: Int, color: Int) {
        setColorFilters(color)
        this.view.postDelayed({
            animationView.speed = 1.0f
            animationView.repeatCount = 0
            animationView.setMinAndMaxFrame(116, 144)
            animationView.playAnimation()
            animationView.removeAnimatorListener(fadeInListener)
            // Removing before adding keeps a single registration, so repeated binds fade the
            // number in once per run.
            animationView.addAnimatorListener(fadeInListener)
        }, delay.toLong())
    }

    private fun animateLoadingStep() {
        this.animationView.speed = 1F
        this.animationView.setMinAndMaxFrame(8, 116)
        this.animationView.repeatCount = ValueAnimator.INFINITE
        this.animationView.playAnimation()
    }

    private fun setColorFilters(color: Int) {
        // SRC_ATOP paints the colour only where the fill already has pixels, so the shapes keep
        // their outline and transparency.
        animationView.addValueCallback(KeyPath("**", "shape_2 ", "Group 1", "Fill 1"), LottieProperty.COLOR_FILTER) { _ -> PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) }
        animationView.addValueCallback(KeyPath("**", "shape_2 2", "Group 1", "Fill 1"), LottieProperty.COLOR_FILTER) { PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) }
    }

    /**
     * Uses the current time, so the result changes as the clock passes midnight and drives both
     * the bold marker and the 400 ms-per-day delay.
     */
    private fun daysFromNow(calendar: Calendar): Int {
        val today = Date()
        val forecastTime = calendar.time
        val diff = DateTimeUtils.getPeriodBetween(today, forecastTime, ChronoUnit.DAYS, false)
        return diff.days
    }

    private fun colorFor(type: PressureVariationType?): Int {
        return when (type) {
            PressureVariationType.PRESSURE_VARIATION_LOW -> ContextCompat.getColor(this.context, R.color.low_pressure_var)
            PressureVariationType.PRESSURE_VARIATION_MODERATE -> ContextCompat.getColor(this.context, R.color.medium_pressure_var)
            PressureVariationType.PRESSURE_VARIATION_STRONG -> ContextCompat.getColor(this.context, R.color.high_pressure_var)
            else -> ContextCompat.getColor(this.context, R.color.white)
        }
    }

    private class FadeInListener(private val holder: WeatherDayHolder) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {}

        /**
         * The number is made opaque before the fade_in animation starts on it, so it does not
         * remain at alpha 0.
         */
        override fun onAnimationEnd(animation: Animator) {
            holder.showNumber()
            val fadeIn = AnimationUtils.loadAnimation(holder.context, R.anim.fade_in)
            holder.dayNumberView.startAnimation(fadeIn)
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

}
