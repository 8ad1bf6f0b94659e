/*
 * Single-choice controller: a click on an unselected control clears every other control and
 * selects it, and submit reports only that one control.
 */
package app.choice

import android.widget.Button
import com.garbenor.migraineapp.view.braze.QuestionChoice

/**
 * This class handles choices that allow only one option to be selected.
 *
 */
class SingleChoiceController(
    choiceControls: MutableList<QuestionChoice>,
    displayTextListener: DisplayTextListener,
    submitButton: Button,
    private val submitListener: SingleSubmitListener,
) : ChoiceController(choiceControls, displayTextListener, submitButton) {

    private fun deselectOthers(choiceControl: QuestionChoice) {
        for (otherChoiceControl in getChoiceControls()) {
            // Compares by identity, so only the clicked instance itself is skipped.
            if (otherChoiceControl !== choiceControl) {
                otherChoiceControl.setChoiceControlSelected(false)
            }
        }
    }

    override fun onChoiceClicked(choiceControl: QuestionChoice) {
        // Clicks on the already selected control are ignored, so once chosen an answer can be
        // changed but not cleared.
        if (!choiceControl.isSelected()) {
            deselectOthers(choiceControl)
            super.onChoiceClicked(choiceControl)
        }
    }

    override fun onSubmit(button: Button) {
        val selected = getSelectedControls()
        if (!selected.isEmpty()) {
            submitListener.onSubmit(this, selected[0])
        }

    }
}
