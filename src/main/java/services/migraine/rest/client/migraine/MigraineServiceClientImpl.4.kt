package services.migraine.rest.client.migraine

import kotlinx.coroutines.runBlocking
import services.common.ValidatedEntity
import services.migraine.ExportType
import services.migraine.MigraineListExportLinks
import services.migraine.parameters.ExportParameters
import services.migraine.rest.client.RestAPIUtils
import services.sleep.SleepEvent

/**
 * Blocking adapter over the suspending MigraineServiceRestAPI. Each call holds the calling thread
 * until the request finishes, so it should not be called from a coroutine or a thread that must
 * stay responsive.
 */
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI
) : MigraineServiceClient {

    /**
     * Whatever the suspend call returns is discarded here. Only its exceptions reach the caller.
     */
    override fun deletePreventiveMedication(userId: Long, medicationId: Long) {
        runBlocking {
            service.deletePreventiveMedication(userId, medicationId)
        }
    }

    /**
     * runBlocking throws InterruptedException if the waiting thread is interrupted. The annotation
     * exposes this to Java callers.
     */
    @Throws(InterruptedException::class)
    override fun deleteProfileImage(patientId: Long) {
        runBlocking {
            service.deleteProfileImage(patientId)
        }
    }

    @Throws(InterruptedException::class)
    override fun deleteReliefAction(patientId: Long, reliefActionId: Long) {
        runBlocking {
            service.deleteReliefAction(patientId, reliefActionId)
        }
    }

    override fun deleteReliefLog(patientId: Long, logId: Long) {
        runBlocking {
            service.deleteReliefLog(patientId, logId)
        }
    }

    /**
     * Unlike the other deletes, the removed event is returned through RestAPIUtils.unwrapBlocking.
     */
    override fun deleteSleep(patientId: Long, eventId: Long): ValidatedEntity<SleepEvent> {
        return RestAPIUtils.unwrapBlocking { service.deleteSleep(patientId, eventId) }
    }

    @Throws(InterruptedException::class)
    override fun deleteSymptom(patientId: Long, symptomId: Long) {
        runBlocking {
            service.deleteSymptom(patientId, symptomId)
        }
    }

    override fun deleteSymptomVariationLog(patientId: Long, logId: Long) {
        runBlocking {
            service.deleteSymptomVariationLog(patientId, logId)
        }
    }

    @Throws(InterruptedException::class)
    override fun deleteTrigger(patientId: Long, triggerId: Long) {
        runBlocking {
            service.deleteTrigger(patientId, triggerId)
        }
    }

    @Throws(InterruptedException::class)
    override fun deleteVoiceRecording(patientId: Long, recordingId: Long) {
        runBlocking {
            service.deleteVoiceRecording(patientId, recordingId)
        }
    }

    override fun exportMigraineListing(userId: Long, type: ExportType, parameters: ExportParameters): MigraineListExportLinks {
        return RestAPIUtils.unwrapBlocking { service.exportMigraineListing(userId, type, parameters) }
    }
}
