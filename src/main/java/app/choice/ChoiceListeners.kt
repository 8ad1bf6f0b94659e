package app.choice

import com.garbenor.migraineapp.view.braze.QuestionChoice

/** Gives the text a choice control shows for its choice. */
fun interface DisplayTextListener {
    fun getDisplayText(choice: Any?): String?
}

/** Told the selected choices, in list order, when a multiple-choice question is submitted. */
fun interface SubmitListener {
    fun onSubmit(controller: MultiChoiceController, selected: List<QuestionChoice>)
}

/** Told the selected choice when a single-choice question is submitted. */
fun interface SingleSubmitListener {
    fun onSubmit(controller: SingleChoiceController, selected: QuestionChoice)
}
