package com.garbenor.migraineapp.view.braze;

/**
 * Lets a choice report presses to whatever owns the selection logic.
 */
public interface QuestionChoiceListener {
    /**
     * Invoked when a choice is pressed.
     *
     * @param view The choice which was pressed
     */
    void onClick(QuestionChoice view);
}
