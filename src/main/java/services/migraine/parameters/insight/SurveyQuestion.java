/*
 * Mirrors one survey question with its choices, id, title and type as plain fields. Nothing here
 * checks or ties them together. Each getter returns the stored object itself.
 */
package services.migraine.parameters.insight;

import java.util.List;

/** One question of an insight card survey, as the answers are sent back to the server. */
public class SurveyQuestion {
  /**
   * A boxed Boolean, so it has three states: true, false, or null when never set. Callers must not
   * unbox it without a null check.
   */
  private Boolean allowMultipleSelections;
  private List<SurveyChoice> choices;
  private String questionId;
  private String title;
  private String type;

  public Boolean getAllowMultipleSelections() {
    return allowMultipleSelections;
  }

  public void setAllowMultipleSelections(Boolean allowMultipleSelections) {
    this.allowMultipleSelections = allowMultipleSelections;
  }

  public List<SurveyChoice> getChoices() {
    return choices;
  }

  public void setChoices(List<SurveyChoice> choices) {
    this.choices = choices;
  }

  public String getQuestionId() {
    return questionId;
  }

  public void setQuestionId(String questionId) {
    this.questionId = questionId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
