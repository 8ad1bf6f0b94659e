/*
 * Receives the survey question model after its choice selection changes.
 */
package com.garbenor.migraineapp.view.braze;

import com.garbenor.migraineapp.braze.SurveyQuestionModel;

public interface QuestionStackListener {
    void onStackCompleted(SurveyQuestionModel surveyQuestionModel);
}
