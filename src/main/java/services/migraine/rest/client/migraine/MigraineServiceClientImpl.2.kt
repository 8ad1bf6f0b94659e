package services.migraine.rest.client.migraine

import services.common.ValidatedEntity
import services.migraine.PainReliefAction
import services.migraine.PainTrigger
import services.migraine.Patient
import services.migraine.PreventiveMedicationEntity
import services.migraine.Symptom
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.migraine.parameters.CreatePatientParameters
import services.migraine.parameters.CreateVoiceRecordingParameters
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.request.PainIntensityLogRequest
import services.migraine.rest.client.request.ReliefLogRequest
import services.migraine.rest.client.request.SymptomVariationLogRequest
import services.migraine.rest.client.request.toRequestBody
import services.migraine.voice.analysis.VoiceRecording

// Create operations; each delegates to the REST service and unwraps the result.
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI
) : MigraineServiceClient {

    override fun createPainIntensityLog(
        patientId: Long,
        request: PainIntensityLogRequest
    ): ValidatedEntity<PainIntensityLogEntity> {
        return RestAPIUtils.unwrapBlocking { service.createPainIntensityLog(patientId, request) }
    }

    override fun createPatient(patientParameters: CreatePatientParameters?, userGroup: String?): Patient {
        // Unlike most create calls here, this returns the bare Patient rather than a
        // ValidatedEntity wrapper. Both arguments may be null and go to the service unchanged.
        return RestAPIUtils.unwrapBlocking { service.createPatient(patientParameters, userGroup) }
    }

    override fun createPreventiveMedication(
        userId: Long,
        preventiveMedicationEntity: PreventiveMedicationEntity?
    ): ValidatedEntity<PreventiveMedicationEntity> {
        // A null entity is forwarded unchanged; this client adds no null check before the service
        // call.
        return RestAPIUtils.unwrapBlocking { service.createPreventiveMedication(userId, preventiveMedicationEntity) }
    }

    override fun createReliefAction(
        patientId: Long,
        painReliefAction: PainReliefAction?
    ): ValidatedEntity<PainReliefAction> {
        return RestAPIUtils.unwrapBlocking { service.createReliefAction(patientId, painReliefAction) }
    }

    override fun createReliefLog(
        patientId: Long,
        request: ReliefLogRequest
    ): ValidatedEntity<ReliefEntryLogEntity> {
        return RestAPIUtils.unwrapBlocking { service.createReliefLog(patientId, request) }
    }

    override fun createSymptom(patientId: Long, symptom: Symptom?): ValidatedEntity<Symptom> {
        return RestAPIUtils.unwrapBlocking { service.createSymptom(patientId, symptom) }
    }

    override fun createSymptomVariationLog(
        patientId: Long,
        request: SymptomVariationLogRequest
    ): ValidatedEntity<SymptomVariationLogEntity> {
        return RestAPIUtils.unwrapBlocking { service.createSymptomVariationLog(patientId, request) }
    }

    override fun createTrigger(patientId: Long, painTrigger: PainTrigger<*>?): ValidatedEntity<PainTrigger<*>> {
        // The trigger is the only input converted before sending; toRequestBody is called without
        // a safe call, so it takes a nullable receiver and a null trigger reaches it rather than
        // short-circuiting.
        return RestAPIUtils.unwrapBlocking { service.createTrigger(patientId, painTrigger.toRequestBody()) }
    }

    override fun createVoiceRecording(
        patientId: Long,
        voiceRecordingParameters: CreateVoiceRecordingParameters?
    ): VoiceRecording {
        // Also returns the bare entity, not a ValidatedEntity. Null parameters are passed through
        // as-is.
        return RestAPIUtils.unwrapBlocking { service.createVoiceRecording(patientId, voiceRecordingParameters) }
    }
}
