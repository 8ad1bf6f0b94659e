/*
 * Fluent builder for SurveyChoice. It stores choiceId, selected and value, then build sets all
 * three on a choice made by the no-argument constructor.
 */
package services.migraine.parameters.insight;

public final class SurveyChoiceBuilder {
  private String choiceId;
  private Boolean selected;
  private String value;

  private SurveyChoiceBuilder() {
  }

  public static SurveyChoiceBuilder aSurveyChoice() {
    return new SurveyChoiceBuilder();
  }

  /**
   * Fields never given stay null on the choice, including selected, which affects equals and
   * hashCode.
   */
  public SurveyChoice build() {
    SurveyChoice surveyChoice = new SurveyChoice();
    surveyChoice.setChoiceId(choiceId);
    surveyChoice.setValue(value);
    surveyChoice.setSelected(selected);
    return surveyChoice;
  }

  public SurveyChoiceBuilder withChoiceId(String choiceId) {
    this.choiceId = choiceId;
    return this;
  }

  public SurveyChoiceBuilder withSelected(Boolean selected) {
    this.selected = selected;
    return this;
  }

  public SurveyChoiceBuilder withValue(String value) {
    this.value = value;
    return this;
  }
}
