package services.migraine.rest.client.migraine

import services.migraine.PatientActivity
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.response.BaseLogsResponse

/**
 * Each method passes its arguments unchanged to the matching call on service inside
 * RestAPIUtils.unwrapBlocking; this class checks and alters none of them.
 */
class MigraineServiceClientImpl : MigraineServiceClient {

    /**
     * Built once when the client is constructed and shared by every call on this instance.
     */
    private val service = RestAPIUtils.getRestAPI(MigraineServiceRestAPI::class.java)

    override fun sync(patientId: Long, lastSyncTime: Long) =
        RestAPIUtils.unwrapBlocking { service.sync(patientId, lastSyncTime) }

    override fun suggestClinic(
        query: String,
        countryCode: String,
        administrativeAreaLevel1Code: String,
    ) = RestAPIUtils.unwrapBlocking { service.suggestClinic(query, countryCode, administrativeAreaLevel1Code) }

    /**
     * query is the only nullable parameter and is passed on as null, with no default put in its
     * place.
     */
    override fun suggestDoctors(
        query: String?,
        clinic: String,
        countryCode: String,
        administrativeAreaLevel1Code: String
    ) = RestAPIUtils.unwrapBlocking { service.suggestDoctors(query, clinic, countryCode, administrativeAreaLevel1Code)  }

    override fun suggestDoctorsByEmail(email: String) =
        RestAPIUtils.unwrapBlocking { service.findByEmail(email)  }

    override fun syncMedicationIntakeLog(patientId: Long): BaseLogsResponse<MedicationIntakeLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncMedicationIntakeLogs(patientId) }

    override fun syncPainIntensityLogs(patientId: Long): BaseLogsResponse<PainIntensityLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncPainIntensityLogs(patientId) }
    override fun syncReliefLog(patientId: Long): BaseLogsResponse<ReliefEntryLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncReliefLogs(patientId) }
    override fun syncSymptomVariationLog(patientId: Long): BaseLogsResponse<SymptomVariationLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncSymptomVariationLogs(patientId) }

    /**
     * This class does not check that from comes before to, and it sets no bound on limit.
     */
    override fun syncModified(patientId: Long, from: Long, to: Long, limit: Long) =
        RestAPIUtils.unwrapBlocking { service.syncModified(patientId, from, to, limit)  }

    override fun updateActivity(patientId: Long, activityId: Long, activity: PatientActivity) =
        RestAPIUtils.unwrapBlocking { service.updateActivity(patientId, activityId, activity) }

}
