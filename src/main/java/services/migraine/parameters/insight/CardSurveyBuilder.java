/*
 * Fluent builder for CardSurvey. Each with method stores one value and returns the same builder,
 * so calls can be chained, and build copies the stored values into a fresh CardSurvey.
 */
package services.migraine.parameters.insight;

import java.util.List;

public final class CardSurveyBuilder {
  private String formId;
  private List<SurveyQuestion> questions;

  private CardSurveyBuilder() {
  }

  public static CardSurveyBuilder aCardSurvey() {
    return new CardSurveyBuilder();
  }

  /**
   * Every call makes a new CardSurvey but hands it the same list reference, so surveys built twice
   * from one builder share one questions list.
   */
  public CardSurvey build() {
    CardSurvey cardSurvey = new CardSurvey();
    cardSurvey.setFormId(formId);
    cardSurvey.setQuestions(questions);
    return cardSurvey;
  }

  public CardSurveyBuilder withFormId(String formId) {
    this.formId = formId;
    return this;
  }

  public CardSurveyBuilder withQuestions(List<SurveyQuestion> questions) {
    this.questions = questions;
    return this;
  }
}
