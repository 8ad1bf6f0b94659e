package services.migraine.rest.client.migraine

import cards.SubscriptionData
import kotlinx.coroutines.runBlocking
import sleep.RecordSleepParameters
import services.common.LoginResult
import services.common.Pressure
import services.common.ValidatedEntity
import services.migraine.MigraineEvent
import services.migraine.health.history.HealthEvent
import services.migraine.health.history.parameters.RecordHealthEventParameters
import services.migraine.parameters.LoginParameters
import services.migraine.parameters.RecordMigraineParameters
import services.migraine.rest.client.RestAPIUtils
import services.migraine.shareContent.parameters.CreateShareContentResponse
import services.migraine.shareContent.parameters.GetShareContentResponse
import services.migraine.voice.analysis.VoiceRecording
import services.sleep.SleepEvent

class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI
) : MigraineServiceClient {

    override fun getShareContent(uid: String): GetShareContentResponse {
        val data = RestAPIUtils.unwrapBlocking { service.getShareContent(uid) }
        return data
    }

    override fun getSubscriptionCarousel(sourceName: String, lang: String, cardType: String, campaignId: String?): List<SubscriptionData> {
        return RestAPIUtils.unwrapBlocking {
            // The platform argument is fixed to "android" and passed fourth, between cardType and
            // campaignId. A null campaignId is forwarded unchanged.
            service.getCarouselData(
                sourceName,
                lang, cardType,
                "android",
                campaignId)
        }
    }

    override fun getVoiceRecordings(patientId: Long): List<VoiceRecording> {
        return RestAPIUtils.unwrapBlocking { service.getVoiceRecordings(patientId) }
    }

    override fun login(parameters: LoginParameters): LoginResult {
        return RestAPIUtils.unwrapBlocking { service.login(parameters) }
    }

    override fun logout() {
        // Unlike the other calls, this one uses runBlocking directly and discards the response
        // instead of passing it through RestAPIUtils.unwrapBlocking. The call still blocks the
        // calling thread until it returns. It sends RestAPIUtils.EMPTY_BODY as the request body.
        runBlocking { service.logout(RestAPIUtils.EMPTY_BODY) }
    }

    override fun pressureForecast(
        latitude: Double,
        longitude: Double,
        starTimestamp: Long,
        endTimestamp: Long,
        timezone: Int
    ): Map<Long, Pressure> {
        return RestAPIUtils.unwrapBlocking {
            // Every argument is positional, and the two Long timestamps sit next to each other.
            // Swapping them would still compile, so keep this order in line with
            // service.pressureForecast.
            service.pressureForecast(
                latitude, longitude, starTimestamp, endTimestamp, timezone
            )
        }
    }

    override fun recordHealthEvent(
        patientId: Long,
        parameters: RecordHealthEventParameters
    ): ValidatedEntity<HealthEvent> {
        return RestAPIUtils.unwrapBlocking { service.recordHealthEvent(patientId, parameters) }
    }

    override fun recordMigraine(
        patientId: Long,
        parameters: RecordMigraineParameters
    ): ValidatedEntity<MigraineEvent> {
        return RestAPIUtils.unwrapBlocking { service.recordMigraine(patientId, parameters) }
    }

    override fun recordSleep(patientId: Long, params: RecordSleepParameters): ValidatedEntity<SleepEvent> {
        return RestAPIUtils.unwrapBlocking { service.recordSleep(patientId, params) }
}

    override fun shareContent(
        patientId: Long,
        contentType: String,
        eventId: Long?
    ): CreateShareContentResponse {
        // A null eventId is forwarded to the service unchanged.
        return RestAPIUtils.unwrapBlocking { service.shareContent(patientId, contentType, eventId) }
    }

}
