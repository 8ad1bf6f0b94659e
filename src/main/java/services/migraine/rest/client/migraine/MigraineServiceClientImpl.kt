package services.migraine.rest.client.migraine

import kotlinx.coroutines.runBlocking
import services.common.ValidatedEntity
import services.migraine.AttackType
import services.migraine.DailyPainTrigger
import services.migraine.Medication
import services.migraine.PatientActivity
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.parameters.ResetPasswordParameters
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.request.MedicationIntakeLogRequest

/**
 * Blocking wrapper around MigraineServiceRestAPI. Every method waits on the calling thread until
 * the service call finishes.
 */
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI,
) : MigraineServiceClient {
    /**
     * Declared for Java callers: runBlocking throws InterruptedException if the waiting thread is
     * interrupted, and the service call is cancelled too.
     */
    @Throws(InterruptedException::class)
    override fun reset(parameters: ResetPasswordParameters?) =
        runBlocking { service.reset(parameters) }

    override fun reset(
        parameters: ResetPasswordParameters?,
        appId: String?,
    ) = runBlocking { service.reset(parameters, appId) }

    /**
     * The create methods go through RestAPIUtils.unwrapBlocking, while both reset overloads return
     * service.reset's result as is.
     */
    override fun createAffectedActivity(
        patientId: Long,
        activity: PatientActivity?,
    ): ValidatedEntity<PatientActivity> =
        RestAPIUtils.unwrapBlocking { service.createAffectedActivity(patientId, activity) }

    override fun createAttackType(
        patientId: Long,
        type: AttackType?,
    ): ValidatedEntity<AttackType> = RestAPIUtils.unwrapBlocking { service.createAttackType(patientId, type) }

    override fun createAura(
        patientId: Long,
        aura: PatientAura?,
    ): ValidatedEntity<PatientAura> = RestAPIUtils.unwrapBlocking { service.createAura(patientId, aura) }

    override fun createDailyPainTrigger(
        patientId: Long,
        trigger: DailyPainTrigger?,
    ): ValidatedEntity<DailyPainTrigger> =
        RestAPIUtils.unwrapBlocking { service.createDailyPainTrigger(patientId, trigger) }

    override fun createLocation(
        patientId: Long,
        location: PatientLocation?,
    ): ValidatedEntity<PatientLocation> = RestAPIUtils.unwrapBlocking { service.createLocation(patientId, location) }

    override fun createMedication(
        patientId: Long,
        medication: Medication?,
    ): ValidatedEntity<Medication> {
        // A null medication is passed on to the service, not rejected here.
        val result = RestAPIUtils.unwrapBlocking { service.createMedication(patientId, medication) }
        return result
    }

    override fun createMedicationIntakeLog(
        patientId: Long,
        request: MedicationIntakeLogRequest,
    ): ValidatedEntity<MedicationIntakeLogEntity> =
        RestAPIUtils.unwrapBlocking { service.createMedicationIntakeLog(patientId, request) }

}
