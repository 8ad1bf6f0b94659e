/*
 * Fluent builder for SurveyQuestion. Each with method stores one value and returns this builder
 * for chaining, and build passes all five values to a new question through its setters.
 */
package services.migraine.parameters.insight;

import java.util.List;

public final class SurveyQuestionBuilder {
  private Boolean allowMultipleSelections;
  private List<SurveyChoice> choices;
  private String questionId;
  private String title;
  private String type;

  private SurveyQuestionBuilder() {
  }

  public static SurveyQuestionBuilder aSurveyQuestion() {
    return new SurveyQuestionBuilder();
  }

  /**
   * Every setter runs, so a value never given is passed as null, and the choices list is handed
   * over by reference.
   */
  public SurveyQuestion build() {
    SurveyQuestion surveyQuestion = new SurveyQuestion();
    surveyQuestion.setQuestionId(questionId);
    surveyQuestion.setTitle(title);
    surveyQuestion.setType(type);
    // Passes the boxed Boolean, so an unset value reaches the question as null.
    surveyQuestion.setAllowMultipleSelections(allowMultipleSelections);
    surveyQuestion.setChoices(choices);
    return surveyQuestion;
  }

  public SurveyQuestionBuilder withAllowMultipleSelections(Boolean allowMultipleSelections) {
    this.allowMultipleSelections = allowMultipleSelections;
    return this;
  }

  public SurveyQuestionBuilder withChoices(List<SurveyChoice> choices) {
    this.choices = choices;
    return this;
  }

  public SurveyQuestionBuilder withQuestionId(String questionId) {
    this.questionId = questionId;
    return this;
  }

  public SurveyQuestionBuilder withTitle(String title) {
    this.title = title;
    return this;
  }

  public SurveyQuestionBuilder withType(String type) {
    this.type = type;
    return this;
  }
}
