/*
 * Multi-choice controller: clicks toggle each control on its own, and submit reports every
 * selected control to the SubmitListener; a null constructor argument throws.
 */
package app.choice

import android.widget.Button
import com.garbenor.migraineapp.view.braze.QuestionChoice

/**
 * This class handles choices that allow multiple options to be selected.
 *
 */
class MultiChoiceController(
    choiceControls: MutableList<QuestionChoice>?,
    displayTextListener: DisplayTextListener?,
    submitButton: Button?,
    private val submitListener: SubmitListener,
) : ChoiceController(choiceControls!!, displayTextListener!!, submitButton!!) {

    /**
     * Nothing is reported when no control is selected.
     */
    override fun onSubmit(button: Button) {
        val selected = getSelectedControls()
        if (!selected.isEmpty()) {
            submitListener.onSubmit(this, selected)
        }


    }
}
