/*
 * Wires a list of ChoiceControl items and one submit button into a multi-select group.
 * Construction disables the submit button, gives each control a title from DisplayTextListener and
 * routes its clicks to onChoiceClicked, then resets every control. Each click flips that control's
 * selection, and submit stays enabled only while at least one control is selected. Subclasses
 * decide what submit does through onSubmit. resetControls restores the group's starting state and
 * hideGroup hides the whole group.
 */
package com.garbenor.migraineapp.view.braze.button_group

import android.view.View
import android.widget.Button
import r2.ChoiceControl
import r2.ChoiceControlClickListener

abstract class AbstractChoiceButtonGroup(
    private val choiceControls: List<ChoiceControl>,
    displayTextListener: DisplayTextListener,
    private val submitButton: Button
) {

    protected abstract fun onSubmit(button: Button)

    init {
        showDisabledSubmit()
        submitButton.setOnClickListener { onSubmit(submitButton) }

        for (control in choiceControls) {
            control.title = displayTextListener.getDisplayText(control.choice)
            control.clickListener = object : ChoiceControlClickListener {
                override fun onClick(choiceControl: ChoiceControl) {
                    onChoiceClicked(choiceControl)
                }
            }
        }

        // Runs after titles and click listeners are attached, so the controls start cleared with
        // their setup already in place.
        resetControls()
    }

    protected open fun onChoiceClicked(choiceControl: ChoiceControl) {
        choiceControl.isChoiceControlSelected = !choiceControl.isSelected()
        // Recomputed from all controls after every toggle, so deselecting the last selected
        // control disables submit again.
        submitButton.isEnabled = getSelectedControls().isNotEmpty()
    }

    fun getChoiceControls(): List<ChoiceControl> {
        return choiceControls
    }

    @JvmName("resetControls")
    fun resetControls() {
        showDisabledSubmit()
        for (control in choiceControls) {
            control.reset()
        }
    }

    private fun showDisabledSubmit() {
        submitButton.visibility = View.VISIBLE
        submitButton.isEnabled = false
    }

    protected fun getSelectedControls(): List<ChoiceControl> {
        return ArrayList(choiceControls).filter { it.isSelected() }
    }

    @JvmName("hideGroup")
    fun hideGroup() {
        submitButton.visibility = View.GONE
        for (control in choiceControls) {
            control.hide()
        }
    }
}
