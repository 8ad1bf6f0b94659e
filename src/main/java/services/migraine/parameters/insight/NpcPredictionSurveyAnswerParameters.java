/*
 * Adds an answer type, an event client id and an npc name to the survey answer fields it inherits.
 */
package services.migraine.parameters.insight;

import services.prediction.parameters.PredictionSurveyAnswerType;

/**
 * The inherited builder cannot make this subclass, so these three extra fields are set only
 * through the setters below.
 */
public class NpcPredictionSurveyAnswerParameters extends InsightSurveyAnswerParameters {

  private PredictionSurveyAnswerType answerType;
  private String eventClientId;
  private String npcName;

  public PredictionSurveyAnswerType getAnswerType() {
    return this.answerType;
  }

  public String getEventClientId() {
    return this.eventClientId;
  }

  public String getNpcName() {
    return this.npcName;
  }

  public void setAnswerType(PredictionSurveyAnswerType answerType) {
    this.answerType = answerType;
  }

  public void setEventClientId(String eventClientId) {
    this.eventClientId = eventClientId;
  }

  public void setNpcName(String npcName) {
    this.npcName = npcName;
  }
}
