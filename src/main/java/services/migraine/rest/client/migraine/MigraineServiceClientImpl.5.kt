package services.migraine.rest.client.migraine

import services.migraine.NameFrequency
import services.migraine.NamedPatientCustomizableOrder
import services.migraine.NamedPatientCustomizableType
import services.migraine.rest.client.RestAPIUtils

/**
 * Maps MigraineServiceClient calls onto MigraineServiceRestAPI and unwraps each response through
 * RestAPIUtils.unwrapBlocking.
 */
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI
): MigraineServiceClient {

    override fun findNameSuggestions(
        type: NamedPatientCustomizableType?,
        name: String?,
        language: String?,
        limit: Int
    ): List<NameFrequency> {
        // This when is an expression with no else branch, so a new NamedPatientCustomizableType
        // constant will not compile until it is given a string here. A null type is sent on as
        // null.
        val typeName = when(type) {
            null -> null
            NamedPatientCustomizableType.PAIN_TRIGGER -> "triggers"
            NamedPatientCustomizableType.MEDICATION -> "reliefMedications"
            NamedPatientCustomizableType.PAIN_RELIEF_ACTION -> "reliefActions"
            NamedPatientCustomizableType.PATIENT_ACTIVITY -> "affectedActivities"
            NamedPatientCustomizableType.PATIENT_AURA -> "auras"
            NamedPatientCustomizableType.PATIENT_LOCATION -> "locations"
            NamedPatientCustomizableType.SYMPTOM -> "symptoms"
            NamedPatientCustomizableType.ATTACK_TYPE -> "attackTypes"
            NamedPatientCustomizableType.PREVENTIVE_MEDICATION -> "preventiveMedications"
        }
        // name, language and limit are passed to the service unchanged; only the type is turned
        // into a string.
        return RestAPIUtils.unwrapBlocking {
            service.findNameSuggestions(typeName, name, language, limit)
        }
    }

    override fun findNamedPatientCustomizableOrder(
        patientId: Long,
        type: NamedPatientCustomizableType
    ): NamedPatientCustomizableOrder? {
        // Each type has its own endpoint, and the missing else forces every new constant to be
        // handled here as well.
        return when(type) {
            NamedPatientCustomizableType.PAIN_TRIGGER -> RestAPIUtils.unwrapBlocking { service.findPainTriggerOrder(patientId) }
            NamedPatientCustomizableType.MEDICATION -> RestAPIUtils.unwrapBlocking { service.findMedicationOrder(patientId) }
            NamedPatientCustomizableType.PAIN_RELIEF_ACTION -> RestAPIUtils.unwrapBlocking { service.findPainReliefActionOrder(patientId) }
            NamedPatientCustomizableType.PATIENT_ACTIVITY -> RestAPIUtils.unwrapBlocking { service.findPatientActivityOrder(patientId) }
            NamedPatientCustomizableType.PATIENT_AURA -> RestAPIUtils.unwrapBlocking { service.findPatientAuraOrder(patientId) }
            NamedPatientCustomizableType.PATIENT_LOCATION -> RestAPIUtils.unwrapBlocking { service.findPatientLocationOrder(patientId) }
            NamedPatientCustomizableType.SYMPTOM -> RestAPIUtils.unwrapBlocking { service.findSymptomOrder(patientId) }
            NamedPatientCustomizableType.ATTACK_TYPE -> RestAPIUtils.unwrapBlocking { service.findAttackTypeOrder(patientId) }
            // No order is kept for preventive medications.
            NamedPatientCustomizableType.PREVENTIVE_MEDICATION -> null
        }
    }
}
