/*
 * Turns the suspending Retrofit API into synchronous calls, running each request on the calling
 * thread until it completes. The two calls whose API returns ApiResult go through
 * RestAPIUtils.unwrapBlocking, which hands back the plain payload type. The reaction call has no
 * payload, so it uses runBlocking directly.
 */
package services.migraine.rest.client.insight

import kotlinx.coroutines.runBlocking
import services.migraine.insight.UserSurveyForm
import services.migraine.parameters.insight.GetCardInfoParameters
import services.migraine.parameters.insight.GetCardInfoResponse
import services.migraine.parameters.insight.InsightReactionParameters
import services.migraine.parameters.insight.InsightSurveyAnswerParameters
import services.migraine.rest.client.RestAPIUtils

class InsightServiceClientImpl(private val service: InsightServiceRestAPI) : InsightServiceClient {

    override fun getCardInfos(
        patientId: Long,
        parameters: GetCardInfoParameters
    ): GetCardInfoResponse = RestAPIUtils.unwrapBlocking { service.getCardInfos(patientId, parameters) }

    @Throws(InterruptedException::class)
    override fun submitCardReaction(patientId: Long, parameters: InsightReactionParameters) =
        runBlocking {
            service.submitCardReaction(patientId, parameters)
        }

    override fun submitSurveyCardAnswer(
        patientId: Long, parameters: InsightSurveyAnswerParameters
    ): UserSurveyForm = RestAPIUtils.unwrapBlocking { service.submitSurveyCardAnswer(patientId, parameters) }

}
