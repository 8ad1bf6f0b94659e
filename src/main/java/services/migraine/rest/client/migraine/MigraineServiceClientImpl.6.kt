package services.migraine.rest.client.migraine

import services.common.Weather
import services.migraine.AppStatus
import services.migraine.Patient
import services.migraine.SyncResult
import services.migraine.advancedReport.GetAdvancedReportsResponse
import services.migraine.marketPlace.response.UserSubscriptionStatusResponse
import services.migraine.parameters.homeCards.GetHomeCardParameters
import services.migraine.parameters.homeCards.GetHomeCardResponse
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.response.AdminAreaResponse
import services.migraine.risk.Risk
import services.sleep.SleepHabit

// Client that calls the migraine service REST API and unwraps its results
// in a blocking way.
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI
) :
    MigraineServiceClient {

    override fun getAppStatus(): AppStatus {
        return RestAPIUtils.unwrapBlocking { service.getAppStatus() }
    }

    override fun findPatient(patientId: Long): Patient {
        return RestAPIUtils.unwrapBlocking { service.findPatient(patientId) }
    }

    override fun findRisk(
        patientId: Long,
        latitude: Double,
        longitude: Double,
        starTimestamp: Long,
        endTimestamp: Long
    ): List<Risk> {
        return RestAPIUtils.unwrapBlocking {
            // Arguments are passed by position, so this order must match service.findRisk.
            // Latitude and longitude share the type Double, and starTimestamp and endTimestamp
            // share Long, so a swap would still compile and silently query the wrong place or time
            // range.
            service.findRisk(
                patientId,
                latitude,
                longitude,
                starTimestamp,
                endTimestamp
            )
        }
    }

    override fun findSleepHabit(patientId: Long): SleepHabit {
        return RestAPIUtils.unwrapBlocking { service.findSleepHabit(patientId) }
    }

    override fun findWeather(latitude: Double, longitude: Double, timestamp: Long): Weather {
        // Latitude and longitude are both Double and passed by position, so their order must match
        // service.findWeather or the lookup hits a different location.
        return RestAPIUtils.unwrapBlocking { service.findWeather(latitude, longitude, timestamp) }
    }

    override fun getActiveSubscription(userId: Long): UserSubscriptionStatusResponse {
        return RestAPIUtils.unwrapBlocking { service.getActiveSubscription(userId) }
    }

    override fun getLastMigraine(userId: Long): SyncResult {
        return RestAPIUtils.unwrapBlocking { service.getLastMigraine(userId) }
    }

    override fun getAdvancedReports(patientId: Long): GetAdvancedReportsResponse {
        return RestAPIUtils.unwrapBlocking { service.getAdvancedReports(patientId) }
    }

    override fun getConfig(patientId: Long): Map<String, String> {
        return RestAPIUtils.unwrapBlocking { service.getConfig(patientId) }
    }

    override fun getHomeCards(
        patientId: Long,
        cardType: String,
        parameters: GetHomeCardParameters
    ): GetHomeCardResponse {
        return RestAPIUtils.unwrapBlocking { service.getHomeCards(patientId, cardType, parameters) }
    }

    override fun getListOfAdminAreas(): List<AdminAreaResponse> {
        return RestAPIUtils.unwrapBlocking { service.getListOfAdminAreas() }
    }
}
