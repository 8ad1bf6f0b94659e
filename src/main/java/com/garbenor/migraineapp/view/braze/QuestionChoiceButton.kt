/*
 * A button that acts as one QuestionChoice in a survey. It holds an optional SurveyChoiceModel,
 * forwards clicks to the registered QuestionChoiceListener, and keeps its own selected flag apart
 * from the view's built-in selection state. toggleSelection disables it and paints the disabled
 * colour, while clearSelection re-enables it and clears the flag.
 */
package com.garbenor.migraineapp.view.braze

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import res.R
import com.garbenor.migraineapp.braze.SurveyChoiceModel
import com.garbenor.migraineapp.util.AsapFont

class QuestionChoiceButton(context: Context?, attrs: AttributeSet?) :
    AppCompatButton(context!!, attrs), QuestionChoice {

    private var clickListener: QuestionChoiceListener? = null
    private var choiceControlSelected: Boolean = false
    private var choice: SurveyChoiceModel? = null

    override fun getChoice() = choice

    fun setChoice(choice: SurveyChoiceModel?) {
        this.choice = choice
    }


    init {
        setTypeface(AsapFont.REGULAR.typeFace)
        // Starts with a transparent background, since colour 0 has zero alpha.
        setBackgroundColor(0)

        setOnClickListener {view ->
            clickListener?.onClick(view as QuestionChoice)
        }
    }

    override fun setTitle(text: String?) {
        setText(text)
    }

    override fun setClickListener(clickListener: QuestionChoiceListener) {
        this.clickListener = clickListener
    }

    /**
     * Overrides View.isSelected to report the choice flag, so the view's own selected state is
     * never consulted through this method.
     */
    override fun isSelected() = choiceControlSelected

    override fun setChoiceControlSelected(selected: Boolean) {
        choiceControlSelected = selected
    }

    override fun clearSelection() {
        isEnabled = true
        setChoiceControlSelected(false)
    }

    // Disables the button and applies the disabled background colour
    override fun toggleSelection() {
        isEnabled = false
        setBackgroundColor(context.resources.getColor(R.color.choice_disabled_background))
    }


}
