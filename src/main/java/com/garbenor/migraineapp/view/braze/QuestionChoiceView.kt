/*
 * A survey answer row that wraps a choice button and a percentage label and paints its own
 * rounded, bordered background to match the selection state. After inflation it finds both
 * children, loads a corner radius into the companion field on the first inflation, then clears
 * itself. Toggling flips the button, repaints with a two-colour gradient and shows the choice's
 * share of all votes as a whole percentage. The same radius field is read by SubmitButton, so it
 * stays -1 until some QuestionChoiceView has finished inflating.
 */
package com.garbenor.migraineapp.view.braze

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.braze.SurveyChoiceModel
import com.garbenor.migraineapp.util.UiUtils
import java.util.Locale
import kotlin.math.roundToLong

class QuestionChoiceView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), QuestionChoice {

    companion object {
        /**
         * -1 means not loaded yet; only loadRadius writes it, and it is shared by every instance.
         */
        var choiceViewRadius = -1
            private set
    }

    private var choiceButton: QuestionChoiceButton? = null
    private var percentView: TextView? = null

    override fun getChoice(): SurveyChoiceModel? = choiceButton?.choice

    private val defaultColors: IntArray
        get() = intArrayOf(resolveColor(R.color.choice_default), resolveColor(R.color.choice_gradient_end))

    private val selectedColors: IntArray
        get() = intArrayOf(resolveColor(R.color.choice_selected), resolveColor(R.color.choice_gradient_end))

    /**
     * The !! calls here and below need onFinishInflate to have found the children first.
     */
    override fun isSelected(): Boolean = choiceButton!!.isSelected

    fun setChoice(choice: SurveyChoiceModel?) {
        choiceButton?.setChoice(choice)
    }

    /**
     * Passes the shared radius, 1 dp and the border colour ahead of the given colours.
     */
    private fun createBackground(vararg colors: Int): GradientDrawable = UiUtils.createGradientDrawable(choiceViewRadius, UiUtils.dpToPx(context, 1), resolveColor(R.color.choice_border), *colors)

    private fun resolveColor(colorRes: Int) = context.resources.getColor(colorRes)

    private fun loadRadius() {
        // Only the first view to inflate reads the style; later ones reuse the cached value.
        if (QuestionChoiceView.choiceViewRadius == -1) {
            val attributes = context.obtainStyledAttributes(R.style.question_choice_radius, intArrayOf(android.R.attr.radius))
            // Falls back to 5 dp if the style gives no radius.
            QuestionChoiceView.choiceViewRadius = attributes.getDimensionPixelSize(0, UiUtils.dpToPx(context, 5))
            attributes.recycle()
        }
    }

    override fun clearSelection() {
        choiceButton!!.clearSelection()
        // A single default colour here, while toggleSelection uses two-colour gradients.
        background = createBackground(resolveColor(R.color.choice_default))
        percentView!!.text = ""
    }

    override fun toggleSelection() {
        choiceButton!!.toggleSelection()
        // Reads selection from the choice after the button's toggle, so the colours follow
        // whatever that call left in the model.
        val gradientDrawable = if (choice!!.selected) {
            createBackground(*selectedColors)
        } else {
            createBackground(*defaultColors)
        }
        background = gradientDrawable
        // Example: count 1 of totalCount 3 gives 33.33, rounded to 33 and shown as "33%";
        // Locale.ENGLISH keeps the digits ASCII.
        percentView!!.text = String.format(Locale.ENGLISH, "%d%%", (choice!!.count.toFloat() / choice!!.totalCount * 100).roundToLong())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        choiceButton = findViewById(R.id.question_choice_button)
        percentView = findViewById(R.id.question_choice_percent)
        // Must come before clearSelection, which builds a background from the radius.
        loadRadius()
        clearSelection()
    }

    override fun setChoiceControlSelected(selected: Boolean) {
        choiceButton?.setChoiceControlSelected(selected)
        background = createBackground(resolveColor(if (selected) R.color.choice_selected else R.color.choice_default))
    }


    override fun setClickListener(clickListener: QuestionChoiceListener) {
        // The listener gets this whole view, not the inner button.
        choiceButton?.setOnClickListener { clickListener.onClick(this) }
    }

    override fun setTitle(title: String?) {
        choiceButton!!.setTitle(title)
    }
}
