/*
 * Holds the answers to one card survey: card, country, language, form id and answered questions.
 * NpcPredictionSurveyAnswerParameters extends it with prediction fields.
 */
package services.migraine.parameters.insight;

import java.util.ArrayList;
import java.util.List;

public class InsightSurveyAnswerParameters {
  /**
   * Each constant spells the name of the matching field below.
   */
  public static final String CARD_ID_PARAM_NAME = "cardId";
  public static final String COUNTRY_PARAM_NAME = "country";
  public static final String FORM_ID_PARAM_NAME = "formId";
  public static final String LANG_PARAM_NAME = "lang";
  public static final String QUESTIONS_PARAM_NAME = "questions";

  /**
   * Protected, so the subclass and other classes in this package can read and write these fields
   * directly as well as through the accessors.
   */
  protected String cardId;
  protected String country;
  protected String formId;
  protected String lang;
  /**
   * Starts empty, but setQuestions may replace it with null.
   */
  protected List<SurveyQuestion> questions = new ArrayList<>();

  public String getCardId() {
    return this.cardId;
  }

  public String getCountry() {
    return this.country;
  }

  public String getFormId() {
    return this.formId;
  }

  public String getLang() {
    return this.lang;
  }

  public List<SurveyQuestion> getQuestions() {
    return this.questions;
  }

  public void setCardId(String cardId) {
    this.cardId = cardId;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public void setQuestions(List<SurveyQuestion> questions) {
    this.questions = questions;
  }
}
