package com.garbenor.migraineapp.view.braze;

/**
 * A selectable row in a question stack. QuestionStackView casts getChoice() to SurveyChoiceModel.
 */
public interface QuestionChoice {
    void clearSelection();

    void toggleSelection();

    boolean isSelected();

    /**
     * Provides the domain object represented by this {@link QuestionChoice}.
     *
     * @return a SurveyChoiceModel object
     */
    Object getChoice();

    /**
     * Modifies the display state of this {@link QuestionChoice}
     *
     * @param selected whether this choice should be displayed as selected.
     */
    void setChoiceControlSelected(boolean selected);

    void setClickListener(QuestionChoiceListener listener);

    /**
     * Defines the text to display in this {@link QuestionChoice}
     *
     * @param title The text
     */
    void setTitle(String title);
}
