/*
 * Holds a form id and its list of survey questions as a Serializable value. CardSurveyBuilder
 * fills it through the plain setters; serializing it also serializes the list and every question
 * in it.
 */
package services.migraine.parameters.insight;

import java.io.Serializable;
import java.util.List;

public class CardSurvey implements Serializable {

  private String formId;
  private List<SurveyQuestion> questions;

  public String getFormId() {
    return this.formId;
  }

  public List<SurveyQuestion> getQuestions() {
    return this.questions;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }

  public void setQuestions(List<SurveyQuestion> questions) {
    this.questions = questions;
  }
}
