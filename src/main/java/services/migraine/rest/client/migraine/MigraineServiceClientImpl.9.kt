package services.migraine.rest.client.migraine

import services.common.Device
import services.common.ValidatedEntity
import services.migraine.AttackType
import services.migraine.DailyPainTrigger
import services.migraine.Medication
import services.migraine.MigraineEvent
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.health.history.HealthEvent
import services.migraine.health.history.parameters.UpdateHealthEventParameters
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.parameters.RecordMigraineParameters
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.request.MedicationIntakeLogRequest

// Each update call runs its REST request and unwraps the result in a blocking call.
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI
) : MigraineServiceClient {

    /**
     * This is the only update whose body is non-null, so a missing request cannot reach the
     * service from here.
     */
    override fun updateMedicationIntakeLog(patientId: Long, logId: Long, request: MedicationIntakeLogRequest): ValidatedEntity<MedicationIntakeLogEntity> = RestAPIUtils.unwrapBlocking {
        service.updateMedicationIntakeLog(patientId, logId, request)
    }

    /**
     * The nullable body is forwarded without a check, as in the other entity updates. Whatever
     * null means is left to the service call.
     */
    override fun updateMedication(patientId: Long, medId: Long, medication: Medication?): ValidatedEntity<Medication> = RestAPIUtils.unwrapBlocking {
        service.updateMedication(patientId, medId, medication)
    }

    override fun updateAttackType(patientId: Long, attackTypeId: Long, attackType: AttackType?): ValidatedEntity<AttackType> = RestAPIUtils.unwrapBlocking {
        service.updateAttackType(patientId, attackTypeId, attackType)
    }

    override fun updateDailyPainTrigger(patientId: Long, triggerId: Long, trigger: DailyPainTrigger?): ValidatedEntity<DailyPainTrigger> = RestAPIUtils.unwrapBlocking {
        service.updateDailyPainTrigger(patientId, triggerId, trigger)
    }

    override fun updateAura(patientId: Long, auraId: Long, aura: PatientAura?): ValidatedEntity<PatientAura> = RestAPIUtils.unwrapBlocking {
        service.updateAura(patientId, auraId, aura)
    }

    override fun updateLocation(patientId: Long, locationId: Long, location: PatientLocation?): ValidatedEntity<PatientLocation> = RestAPIUtils.unwrapBlocking  {
        service.updateLocation(patientId, locationId, location)
    }

    override fun updateHealthEvent(patientId: Long, eventId: Long, parameters: UpdateHealthEventParameters?): ValidatedEntity<HealthEvent> = RestAPIUtils.unwrapBlocking  {
        service.updateHealthEvent(patientId, eventId, parameters)
    }

    override fun updateMigraine(patientId: Long, eventId: Long, params: RecordMigraineParameters?): ValidatedEntity<MigraineEvent> = RestAPIUtils.unwrapBlocking {
        service.updateMigraine(patientId, eventId, params)
    }

    /**
     * This is the only update not scoped by a patient id. It is keyed by deviceId, and appVersion
     * and appVersionCode are sent alongside the details. Null ids and details are passed on
     * unchanged.
     */
    override fun updateDeviceDetails(deviceId: String?, appVersion: String?, appVersionCode: Int, deviceDetails: Device?): ValidatedEntity<Device> = RestAPIUtils.unwrapBlocking {
        service.updateDeviceDetails(deviceId, appVersion, appVersionCode, deviceDetails)
    }

}
