/*
 * Declares blocking recommendation lookups for a patient and an event. Each kind also has an
 * overload that passes the current migraine as a map of nullable values.
 */
package services.migraine.rest.client.recommendation

import services.migraine.recommendation.RecommendationResult
import services.migraine.recommendation.SymptomRecommendation
import services.migraine.recommendation.TriggerRecommendation

interface RecommendationServiceClient {
  fun getSymptomRecommendation(patientId: Long, eventClientId: String): RecommendationResult<SymptomRecommendation>

  /**
   * The map overloads keep the "get" name, though the implementation sends them by POST.
   */
  fun getSymptomRecommendation(patientId: Long, eventClientId: String, currentMigraine: Map<String, Any?>): RecommendationResult<SymptomRecommendation>

  fun getTriggerRecommendation(patientId: Long, eventClientId: String): RecommendationResult<TriggerRecommendation>

  fun getTriggerRecommendation(patientId: Long, eventClientId: String, currentMigraine: Map<String, Any?>): RecommendationResult<TriggerRecommendation>
}
