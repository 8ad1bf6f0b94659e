/*
 * Declares the blocking client for a patient's insight cards. It fetches card infos, posts a
 * reaction to a card, and posts a survey answer that returns the resulting survey form.
 */
package services.migraine.rest.client.insight

import services.migraine.insight.UserSurveyForm
import services.migraine.parameters.insight.GetCardInfoParameters
import services.migraine.parameters.insight.GetCardInfoResponse
import services.migraine.parameters.insight.InsightReactionParameters
import services.migraine.parameters.insight.InsightSurveyAnswerParameters

interface InsightServiceClient {

    fun getCardInfos(patientId: Long, parameters: GetCardInfoParameters): GetCardInfoResponse

    /**
     * Lets Java callers catch the interruption of the blocked calling thread.
     */
    @Throws(InterruptedException::class)
    fun submitCardReaction(patientId: Long, parameters: InsightReactionParameters)

    fun submitSurveyCardAnswer(
        patientId: Long,
        parameters: InsightSurveyAnswerParameters
    ): UserSurveyForm

}
