/*
 * Wires QuestionChoice controls and a submit button into one question: each control gets its title
 * from the DisplayTextListener and its clicks go to onChoiceClicked, while button clicks go to the
 * abstract onSubmit. Construction ends with no selection and the button visible but disabled;
 * subclasses decide how clicks change selection and what submit reports.
 */
package app.choice

import android.view.View
import android.widget.Button
import com.garbenor.migraineapp.view.braze.QuestionChoice
import com.garbenor.migraineapp.view.braze.QuestionChoiceListener
import org.apache.commons.collections4.CollectionUtils
import org.apache.commons.collections4.Predicate

/**
 * Abstract superclass for the various controllers that handle choices.
 */
abstract class ChoiceController(
    private val choiceControls: List<QuestionChoice>, displayTextListener: DisplayTextListener,
    private val submitButton: Button,
) {

    init {
        initSubmitButton()

        submitButton.setOnClickListener { onSubmit(submitButton) }

        for (choiceControl in choiceControls) {
            choiceControl.setTitle(displayTextListener.getDisplayText(choiceControl.getChoice()))
            choiceControl.setClickListener(object : QuestionChoiceListener {
                override fun onClick(choiceControl: QuestionChoice) {
                    this@ChoiceController.onChoiceClicked(choiceControl)
                }
            })
        }

        // Runs after the listeners are set, clearing any selection the controls came in with and
        // disabling the submit button again.
        resetChoices()
    }

    private fun initSubmitButton() {
        submitButton.visibility = View.VISIBLE
        submitButton.isEnabled = false
    }

    fun getChoiceControls(): List<QuestionChoice> {
        return choiceControls
    }

    protected abstract fun onSubmit(button: Button)

    fun resetChoices() {
        initSubmitButton()
        for (choiceControl in choiceControls) {
            choiceControl.clearSelection()
        }
    }

    protected open fun onChoiceClicked(choiceControl: QuestionChoice) {
        val selected = !choiceControl.isSelected()
        choiceControl.setChoiceControlSelected(selected)
        // Enabled only while some control is selected, so unticking the last selected control
        // disables submit again.
        submitButton.setEnabled(!getSelectedControls().isEmpty())
    }

    protected fun getSelectedControls(): List<QuestionChoice> {
        // Works on a copy because CollectionUtils.filter removes non-matching items in place;
        // choiceControls stays intact and the result keeps its order.
        val list: MutableList<QuestionChoice> = ArrayList(choiceControls)
        CollectionUtils.filter(list, Predicate<QuestionChoice> { obj: QuestionChoice ->
            obj.isSelected()
        })
        return list
    }

    fun hideChoices() {
        submitButton.visibility = View.GONE
        for (choiceControl in choiceControls) {
            choiceControl.toggleSelection()
        }
    }

}
