/*
 * A single choice within a survey question: an id, a value and a selected flag that may be null.
 * It is Serializable and compared by value.
 */
package services.migraine.parameters.insight;

import com.google.common.base.Objects;

import java.io.Serializable;

public class SurveyChoice implements Serializable {
  private String choiceId;
  private String value;
  private Boolean selected;

  public SurveyChoice() {
  }

  public SurveyChoice(String choiceId) {
    this.choiceId = choiceId;
  }

  public SurveyChoice(String choiceId, String value) {
    this.choiceId = choiceId;
    this.value = value;
  }

  public SurveyChoice(String choiceId, String value, Boolean selected) {
    this.choiceId = choiceId;
    this.value = value;
    this.selected = selected;
  }

  /**
   * Equal only when the classes match exactly and choiceId, value and selected are all equal, with
   * nulls treated as equal to each other. For example, ("a", "x", null) and ("a", "x", false)
   * differ.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null || getClass() != object.getClass()) return false;
    SurveyChoice that = (SurveyChoice) object;
    return Objects.equal(getChoiceId(), that.getChoiceId())
        && Objects.equal(getValue(), that.getValue())
        && Objects.equal(selected, that.selected);
  }

  public String getChoiceId() {
    return this.choiceId;
  }

  public String getValue() {
    return this.value;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields as equals, so two equal choices give the same hash code.
    return Objects.hashCode(getChoiceId(), getValue(), selected);
  }

  /**
   * Returns the boxed flag, which is null when it was never set.
   */
  public Boolean isSelected() {
    return this.selected;
  }

  public void setChoiceId(String choiceId) {
    this.choiceId = choiceId;
  }

  public void setSelected(Boolean selected) {
    this.selected = selected;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
