/*
 * Fluent builder for InsightSurveyAnswerParameters. Each with method stores one value and returns
 * this builder for chaining, and build copies all five values into a new instance.
 */
package services.migraine.parameters.insight;

import java.util.List;

public final class InsightSurveyAnswerParametersBuilder {
  protected String cardId;
  protected String country;
  protected String formId;
  protected String lang;
  /**
   * Null until withQuestions is called, unlike the empty list the built class starts with.
   */
  protected List<SurveyQuestion> questions;

  private InsightSurveyAnswerParametersBuilder() {
  }

  public static InsightSurveyAnswerParametersBuilder anInsightSurveyAnswerParameters() {
    return new InsightSurveyAnswerParametersBuilder();
  }

  /**
   * Always creates the base class, never NpcPredictionSurveyAnswerParameters. The setters do not
   * depend on one another, so their order here has no effect.
   */
  public InsightSurveyAnswerParameters build() {
    InsightSurveyAnswerParameters insightSurveyAnswerParameters = new InsightSurveyAnswerParameters();
    insightSurveyAnswerParameters.setCardId(cardId);
    insightSurveyAnswerParameters.setCountry(country);
    insightSurveyAnswerParameters.setLang(lang);
    insightSurveyAnswerParameters.setFormId(formId);
    // This runs even when questions is null, so a built object then has null questions instead of
    // the default empty list.
    insightSurveyAnswerParameters.setQuestions(questions);
    return insightSurveyAnswerParameters;
  }

  public InsightSurveyAnswerParametersBuilder withCardId(String cardId) {
    this.cardId = cardId;
    return this;
  }

  public InsightSurveyAnswerParametersBuilder withCountry(String country) {
    this.country = country;
    return this;
  }

  public InsightSurveyAnswerParametersBuilder withFormId(String formId) {
    this.formId = formId;
    return this;
  }

  public InsightSurveyAnswerParametersBuilder withLang(String lang) {
    this.lang = lang;
    return this;
  }

  public InsightSurveyAnswerParametersBuilder withQuestions(List<SurveyQuestion> questions) {
    this.questions = questions;
    return this;
  }
}
