/*
 * Names a form and the question ids asked about it, for use as the form inside
 * InsightCardParameters.
 */
package services.migraine.parameters.insight;

import java.util.ArrayList;
import java.util.List;

public class GetCardInfoForm {

  private String formId;
  /**
   * Starts as an empty list, but setQuestionIds can replace it with null, and the builder does so
   * when withQuestionIds was never called.
   */
  private List<String> questionIds = new ArrayList<>();

  public String getFormId() {
    return this.formId;
  }

  public List<String> getQuestionIds() {
    return this.questionIds;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }

  public void setQuestionIds(List<String> questionIds) {
    this.questionIds = questionIds;
  }
}
