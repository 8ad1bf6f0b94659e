/*
 * Describes the insight endpoints to Retrofit. Each is a POST that puts the patient ID into the
 * URL path and sends the parameters as the request body. Two responses come wrapped in ApiResult,
 * while the reaction endpoint returns no payload.
 */
package services.migraine.rest.client.insight

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

import services.common.ApiResult
import services.migraine.insight.UserSurveyForm
import services.migraine.parameters.insight.GetCardInfoParameters
import services.migraine.parameters.insight.GetCardInfoResponse
import services.migraine.parameters.insight.InsightReactionParameters
import services.migraine.parameters.insight.InsightSurveyAnswerParameters

/**
 * Keeps Kotlin generic types such as ApiResult<T> free of wildcards in the Java signatures that
 * Retrofit reads by reflection.
 */
@JvmSuppressWildcards
interface InsightServiceRestAPI {

    @POST("/v35/patients/{patientId}/insights/cardInfos")
    suspend fun getCardInfos(
        @Path("patientId") patientId: Long, @Body parameters: GetCardInfoParameters
    ): ApiResult<GetCardInfoResponse>

    @POST("/v35/patients/{patientId}/insights/cardReactions")
    suspend fun submitCardReaction(
        @Path("patientId") patientId: Long, @Body parameters: InsightReactionParameters
    )

    @POST("/v35/patients/{patientId}/insights/surveyAnswers")
    suspend fun submitSurveyCardAnswer(
        @Path("patientId") patientId: Long, @Body parameters: InsightSurveyAnswerParameters
    ): ApiResult<UserSurveyForm>
}
