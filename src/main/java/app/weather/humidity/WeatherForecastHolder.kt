/*
 * Manages a weekly forecast card with a title, a button and seven day cells. Subclasses decide how
 * each cell is built and which day model feeds it. bind() pairs cells with days by index. Cells
 * without a matching day go to the unknown state, either animated with the same 400 ms stagger or
 * reset straight away. The forecast holder is hidden both at construction and on every bind.
 */
package app.weather.humidity

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.weather.WeatherDayViewModel
import pl.bclogic.pulsator4droid.library.PulsatorLayout
import java.util.ArrayList

abstract class WeatherForecastHolder(private val context: Context, private val view: View) {

    private val titleView: TextView
    private val dayHolders: MutableList<WeatherDayHolder>
    private val forecastHolder: FrameLayout
    private val button: Button
    private val pulsator: PulsatorLayout

    init {
        this.titleView = view.findViewById(R.id.title)
        this.dayHolders = ArrayList()
        this.forecastHolder = view.findViewById(R.id.forecast_holder)
        this.button = view.findViewById(R.id.button)
        this.forecastHolder.visibility = View.GONE
        this.pulsator = view.findViewById(R.id.pulsator)
        // Exactly seven cells are created in layout order day_1 to day_7, and their list index is
        // the index passed to getDayViewModel.
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_1)))
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_2)))
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_3)))
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_4)))
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_5)))
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_6)))
        this.dayHolders.add(createDayHolder(this.context, view.findViewById(R.id.day_7)))
    }

    fun getView(): View {
        return view
    }

    protected abstract fun createDayHolder(context: Context, view: View): WeatherDayHolder

    /**
     * Called only with indexes below viewModel.getDays().size.
     */
    protected abstract fun getDayViewModel(viewModel: WeatherForecastViewModel, index: Int): WeatherDayViewModel<*>?

    fun bind(viewModel: WeatherForecastViewModel, animate: Boolean) {
        this.button.typeface = AsapFont.BOLD.typeFace
        this.titleView.text = viewModel.getTitle()
        this.titleView.typeface = AsapFont.BOLD.typeFace
        this.forecastHolder.visibility = View.GONE
        if (animate) {
            for (i in dayHolders.indices) {
                // With five days, for example, cells 5 and 6 go unknown after 2000 ms and 2400 ms.
                if (i < viewModel.getDays().size) {
                    this.dayHolders[i].bind(getDayViewModel(viewModel, i), true)
                } else {
                    this.dayHolders[i].animateToUnknownState(i * 400)
                }
            }
        } else {
            for (i in dayHolders.indices) {
                // Every cell is first cleared and set to the loading frame, then bind() or reset()
                // moves it on from there.
                this.dayHolders[i].animateLoading()
                if (i < viewModel.getDays().size) {
                    this.dayHolders[i].bind(getDayViewModel(viewModel, i), false)
                } else {
                    this.dayHolders[i].reset()
                }
            }
        }
    }

    /**
     * Moves every cell to the loading frame with filters cleared, leaving its number and
     * visibility as they were.
     */
    fun resetDays() {
        for (dayHolder in this.dayHolders) {
            dayHolder.animateLoading()
        }
    }

    /**
     * Undoes a dimmed look by making the button fully opaque as well as enabled.
     */
    fun enableButton() {
        button.isEnabled = true
        button.alpha = 1f
    }

}
