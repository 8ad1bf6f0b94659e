/*
 * Wraps the recommendations made for one user, together with the language, the kind of prediction
 * and the predicted feature. The element type is left open, so it can hold SymptomRecommendation,
 * TriggerRecommendation or other items.
 */
package services.migraine.recommendation;

import java.io.Serializable;
import java.util.Collection;

public class RecommendationResult<T> implements Serializable {

	private static final long serialVersionUID = -6879538155349559834L;

	private String lang;
	private long userId;
	/**
	 * Java serialization of the whole result works only if the collection and its elements are
	 * serializable.
	 */
	private Collection<T> recommendations;
	private String predictionType;
	private String predictedFeature;

	public String getLang() {
		return lang;
	}

	public String getPredictedFeature() {
		return predictedFeature;
	}

	public String getPredictionType() {
		return predictionType;
	}

	public Collection<T> getRecommendations() {
		return recommendations;
	}

	public long getUserId() {
		return userId;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setPredictedFeature(String predictedFeature) {
		this.predictedFeature = predictedFeature;
	}

	public void setPredictionType(String predictionType) {
		this.predictionType = predictionType;
	}

	public void setRecommendations(Collection<T> recommendations) {
		this.recommendations = recommendations;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
