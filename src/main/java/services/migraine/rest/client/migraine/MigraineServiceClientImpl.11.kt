package services.migraine.rest.client.migraine

import services.common.ValidatedEntity
import services.migraine.MigraineEvent
import services.migraine.PainReliefAction
import services.migraine.Patient
import services.migraine.PreventiveMedicationEntity
import services.migraine.Symptom
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.parameters.UpdatePatientParameters
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.request.PainIntensityLogRequest
import services.migraine.rest.client.request.ReliefLogRequest
import services.sleep.SleepEvent
import services.sleep.SleepHabit
import sleepparams.SleepHabitParameters
import sleepparams.SleepParameters

// Blocking client: each call runs the matching REST request and unwraps its result.
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI,
) : MigraineServiceClient {

    /**
     * Each method blocks the calling thread until RestAPIUtils.unwrapBlocking returns, so avoid
     * calling these from a thread that must stay responsive.
     */
    override fun updatePainIntensityLog(
        patientId: Long,
        logId: Long,
        request: PainIntensityLogRequest
    ): ValidatedEntity<PainIntensityLogEntity> = RestAPIUtils.unwrapBlocking {
        service.updatePainIntensityLog(patientId, logId, request)
    }

    /**
     * A null parameters object is passed to the service unchanged; this client does no null check
     * of its own.
     */
    override fun updatePatient(patientId: Long, updatePatientParameters: UpdatePatientParameters?): ValidatedEntity<Patient> = RestAPIUtils.unwrapBlocking {
        service.updatePatient(patientId, updatePatientParameters)
    }

    /**
     * The medication may be null and is forwarded as is, just like the other nullable bodies in
     * this class.
     */
    override fun updatePreventiveMedication(
        userId: Long,
        medicationId: Long,
        medication: PreventiveMedicationEntity?
    ): ValidatedEntity<PreventiveMedicationEntity> = RestAPIUtils.unwrapBlocking {
        service.updatePreventiveMedication(userId, medicationId, medication)
    }

    override fun updateReliefAction(
        patientId: Long,
        reliefActionId: Long,
        reliefAction: PainReliefAction?
    ): ValidatedEntity<PainReliefAction> = RestAPIUtils.unwrapBlocking {
        service.updateReliefAction(patientId, reliefActionId, reliefAction)
    }

    override fun updateReliefLog(
        patientId: Long,
        logId: Long,
        request: ReliefLogRequest
    ): ValidatedEntity<ReliefEntryLogEntity> = RestAPIUtils.unwrapBlocking {
        service.updateReliefLog(patientId, logId, request)
    }

    override fun updateShareableStatus(
        patientId: Long,
        serverId: Long
    ): MigraineEvent = RestAPIUtils.unwrapBlocking {
        // Unlike the other updates, this returns the bare event rather than a ValidatedEntity. The
        // third argument is fixed here and never taken from the caller.
        service.updateShareableStatus(patientId, serverId, "")
    }

    override fun updateSleep(
        patientId: Long,
        eventId: Long,
        params: SleepParameters?
    ): ValidatedEntity<SleepEvent> = RestAPIUtils.unwrapBlocking {
        service.updateSleep(patientId, eventId, params)
    }

    override fun updateSleepHabit(patientId: Long, params: SleepHabitParameters?): ValidatedEntity<SleepHabit> = RestAPIUtils.unwrapBlocking {
        service.updateSleepHabit(patientId, params)
    }

    override fun updateSymptom(patientId: Long, symptomId: Long, symptom: Symptom?): ValidatedEntity<Symptom> = RestAPIUtils.unwrapBlocking {
        service.updateSymptom(patientId, symptomId, symptom)
    }

}
