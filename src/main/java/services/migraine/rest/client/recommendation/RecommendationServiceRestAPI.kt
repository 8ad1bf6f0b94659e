package services.migraine.rest.client.recommendation

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import services.common.ApiResult
import services.migraine.recommendation.RecommendationResult
import services.migraine.recommendation.SymptomRecommendation
import services.migraine.recommendation.TriggerRecommendation

/**
 * Symptoms and triggers each have one path. GET sends only eventClientId, while POST also sends
 * the current migraine map as the body. Wildcards are kept out of the Java signatures, so Retrofit
 * can read the map.
 */
@JvmSuppressWildcards
interface RecommendationServiceRestAPI {

  @GET("/v35/patients/{patientId}/prediction/symptoms")
  suspend fun getSymptomRecommendation(
    @Path("patientId") patientId: Long,
    @Query("eventClientId") eventClientId: String
  ): ApiResult<RecommendationResult<SymptomRecommendation>>

  @GET("/v35/patients/{patientId}/prediction/triggers")
  suspend fun getTriggerRecommendation(
    @Path("patientId") patientId: Long,
    @Query("eventClientId") eventClientId: String
  ): ApiResult<RecommendationResult<TriggerRecommendation>>

  /**
   * Same path as the GET symptom call. The map's values may be null, and the map is serialized as
   * the request body.
   */
  @POST("/v35/patients/{patientId}/prediction/symptoms")
  suspend fun postSymptomRecommendation(
    @Path("patientId") patientId: Long,
    @Query("eventClientId") eventClientId: String,
    @Body currentMigraine: Map<String, Any?>
  ): ApiResult<RecommendationResult<SymptomRecommendation>>

  @POST("/v35/patients/{patientId}/prediction/triggers")
  suspend fun postTriggerRecommendation(
    @Path("patientId") patientId: Long,
    @Query("eventClientId") eventClientId: String,
    @Body currentMigraine: Map<String, Any?>
  ): ApiResult<RecommendationResult<TriggerRecommendation>>
}
