package services.prediction.parameters;

/**
 * The kind of answer to a prediction survey (NpcPredictionSurveyAnswerParameters.answerType); no
 * caller sets one yet, and an unknown value from the server reads as null.
 */
public enum PredictionSurveyAnswerType {
}
