/*
 * A horizontal settings row that holds a switch, a weighted label and an optional action icon, all
 * created in code. XML attributes set the label text, the starting switch state and the icon's
 * visibility. Switch changes reach onCheckedChanged, which passes them to the value listener. Taps
 * anywhere on the row go to the action listener. setSwitchValue changes the state silently by
 * detaching and re-attaching this view as the switch's listener.
 */
package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.resources.R

class SwitchWithActionView@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes),
        CompoundButton.OnCheckedChangeListener {

    interface SwitchValueChangedListener {
        fun onValueChanged(value: Boolean)
    }

    interface ActionClickListener {
        fun onClick()
    }

    var text: CharSequence
        get() = textView.text
        set(value) {
            this.textView.text = value
        }

    private val switchView: SwitchCompat = SwitchCompat(context)
    private val textView: TextView = TextView(context)
    private val actionIcon: ImageView = ImageView(context)

    /**
     * Both are null until set; callbacks are skipped while they are null.
     */
    private var switchValueListener: SwitchValueChangedListener? = null
    private var actionClickListener: ActionClickListener? = null

    init {
        orientation = HORIZONTAL

        switchView.setTrackResource(R.drawable.switchTrack)
        switchView.setThumbResource(R.drawable.switchThumb)
        // This view is the switch's only checked listener; disable and setSwitchValue detach it by
        // passing null.
        switchView.setOnCheckedChangeListener(this)
        this.addView(switchView, LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.switchWidth), resources.getDimensionPixelSize(R.dimen.switchHeight))
                .also { gravity = Gravity.CENTER_VERTICAL })

        // Each lookup asks for one attribute, so its value is at index 0. When attrs is null,
        // every lookup falls back to its default.
        val textAttributes = attrs?.let { resources.obtainAttributes(it, intArrayOf(android.R.attr.text)) }
        val label = textAttributes?.getText(0) ?: ""
        textView.apply {
            text = label
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.labelTextSize).toFloat())
            setTextColor(context.getColor(R.color.foreground))
            typeface = resources.getFont(R.font.labelFont)
        }
        // TypedArrays are pooled and must be recycled once read.
        textAttributes?.recycle()

        val checkedAttributes = attrs?.let { resources.obtainAttributes(it, intArrayOf(R.attr.switchChecked)) }
        // The checked listener is already attached, but switchValueListener is still null during
        // init, so this initial state reaches no listener.
        switchView.isChecked = checkedAttributes?.getBoolean(0, false) ?: false
        checkedAttributes?.recycle()

        val actionVisibleAttributes = attrs?.let { resources.obtainAttributes(it, intArrayOf(R.attr.actionVisible)) }
        // The icon is visible unless actionVisible is false in XML.
        setActionVisible(actionVisibleAttributes?.getBoolean(0, true) ?: true)
        actionVisibleAttributes?.recycle()

        // Zero width with weight 1 lets the label take all space left between the switch and the
        // icon.
        val labelParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = resources.getDimensionPixelSize(R.dimen.defaultSpacing)
            marginEnd = resources.getDimensionPixelSize(R.dimen.defaultSpacing)
            weight = 1f
        }
        gravity = Gravity.CENTER_VERTICAL
        this.addView(textView, labelParams)

        actionIcon.setImageResource(R.drawable.actionIcon)
        // The icon is square, with width and height both equal to defaultSpacing.
        this.addView(actionIcon, LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.defaultSpacing), resources.getDimensionPixelSize(R.dimen.defaultSpacing))
                .also { gravity = Gravity.CENTER_VERTICAL })

        setPadding(resources.getDimensionPixelSize(R.dimen.rowPaddingStart), resources.getDimensionPixelSize(R.dimen.rowPaddingVertical),
                resources.getDimensionPixelSize(R.dimen.defaultSpacing), resources.getDimensionPixelSize(R.dimen.rowPaddingVertical))

        // Taps on the row are forwarded to the action listener.
        setOnClickListener {
            actionClickListener?.onClick()
        }
    }

    /**
     * Detaching the checked listener stops the value listener from hearing later switch changes.
     * The row is greyed to half opacity.
     */
    fun disable() {
        switchView.setOnCheckedChangeListener(null)
        switchView.isEnabled = false
        isEnabled = false
        isClickable = false
        isFocusable = false
        textView.isEnabled = false
        actionIcon.isEnabled = false
        alpha = 0.5f
    }

    /**
     * The public setter is private; writing through it still fires onCheckedChanged if the switch
     * listener is attached.
     */
    var isChecked: Boolean
        get() = switchView.isChecked
        private set(value) {
            switchView.isChecked = value
        }

    /**
     * Forwards every checked change, whether made by the user or in code, while this view is
     * attached to the switch.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        switchValueListener?.onValueChanged(isChecked)
    }

    /**
     * GONE drops the icon from layout, so the weighted label widens to fill the freed space.
     */
    fun setActionVisible(visible: Boolean) {
        actionIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnActionClickListener(listener: ActionClickListener?) {
        actionClickListener = listener
    }

    fun setOnSwitchValueChangedListener(listener: SwitchValueChangedListener?) {
        switchValueListener = listener
    }

    fun setSpannableText(text: SpannableString) {
        textView.text = text
        // Needed so ClickableSpans passed here respond to taps; without links the label stays
        // unclickable and taps on it reach the row.
        textView.movementMethod = if (text.getSpans(0, text.length, ClickableSpan::class.java).isNotEmpty())
            LinkMovementMethod.getInstance() else null
    }

    // Updates the switch without notifying the value listener.
    fun setSwitchValue(value: Boolean) {
        // Skips the detach and re-attach when the state would not change.
        if(isChecked == value) return
        // Detaching first keeps the write below from reaching onCheckedChanged; re-attaching
        // afterwards restores forwarding of user toggles.
        switchView.setOnCheckedChangeListener(null)
        isChecked = value
        switchView.setOnCheckedChangeListener(this)
    }
}
