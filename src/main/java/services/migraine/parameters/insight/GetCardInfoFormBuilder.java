/*
 * Fluent builder for GetCardInfoForm. The with methods store values and return this builder, and
 * build writes both stored values into a fresh form through its setters.
 */
package services.migraine.parameters.insight;

import java.util.List;

public final class GetCardInfoFormBuilder {
  private String formId;
  private List<String> questionIds;

  private GetCardInfoFormBuilder() {
  }

  public static GetCardInfoFormBuilder aGetCardInfoForm() {
    return new GetCardInfoFormBuilder();
  }

  public GetCardInfoForm build() {
    GetCardInfoForm getCardInfoForm = new GetCardInfoForm();
    getCardInfoForm.setFormId(formId);
    // The setter runs even when questionIds is still null, so a built form gets null here instead
    // of the empty list GetCardInfoForm starts with.
    getCardInfoForm.setQuestionIds(questionIds);
    return getCardInfoForm;
  }

  public GetCardInfoFormBuilder withFormId(String formId) {
    this.formId = formId;
    return this;
  }

  public GetCardInfoFormBuilder withQuestionIds(List<String> questionIds) {
    this.questionIds = questionIds;
    return this;
  }
}
