/*
 * Adapts the suspending Retrofit API to the blocking interface. Each method hands its service call
 * as a lambda to RestAPIUtils.unwrapBlocking. By the declared types, that call turns the
 * ApiResult<RecommendationResult<T>> reply into the RecommendationResult<T> returned here.
 */
package services.migraine.rest.client.recommendation

import services.migraine.recommendation.RecommendationResult
import services.migraine.recommendation.SymptomRecommendation
import services.migraine.recommendation.TriggerRecommendation
import services.migraine.rest.client.RestAPIUtils

class RecommendationServiceClientImpl(
  private val service: RecommendationServiceRestAPI
) : RecommendationServiceClient {

  /**
   * The two-argument overloads go to the GET endpoints and send only eventClientId as a query.
   */
  override fun getSymptomRecommendation(patientId: Long, eventClientId: String): RecommendationResult<SymptomRecommendation> =
    RestAPIUtils.unwrapBlocking {
      service.getSymptomRecommendation(patientId, eventClientId)
    }

  override fun getTriggerRecommendation(patientId: Long, eventClientId: String): RecommendationResult<TriggerRecommendation> =
    RestAPIUtils.unwrapBlocking {
      service.getTriggerRecommendation(patientId, eventClientId)
    }

  /**
   * The map overloads go to the POST endpoints, with currentMigraine as the request body.
   */
  override fun getSymptomRecommendation(patientId: Long, eventClientId: String, currentMigraine: Map<String, Any?>): RecommendationResult<SymptomRecommendation> =
    RestAPIUtils.unwrapBlocking {
      service.postSymptomRecommendation(patientId, eventClientId, currentMigraine)
    }

  override fun getTriggerRecommendation(patientId: Long, eventClientId: String, currentMigraine: Map<String, Any?>): RecommendationResult<TriggerRecommendation> =
    RestAPIUtils.unwrapBlocking {
      service.postTriggerRecommendation(patientId, eventClientId, currentMigraine)
    }
}
