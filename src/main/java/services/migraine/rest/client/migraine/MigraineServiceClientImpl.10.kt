package services.migraine.rest.client.migraine

import services.common.ValidatedEntity
import services.migraine.NamedPatientCustomizableOrder
import services.migraine.NamedPatientCustomizableType
import services.migraine.rest.client.RestAPIUtils

class MigraineServiceClientImpl(private val service: MigraineServiceRestAPI) : MigraineServiceClient {
  override fun updateNamedPatientCustomizableOrder(
      patientId: Long, order: NamedPatientCustomizableOrder
  ): ValidatedEntity<NamedPatientCustomizableOrder>? {
    // As an expression, this when must cover every type, so a new type will not compile until it
    // is routed here. Each type goes to its own endpoint.
    return when (order.namedPatientCustomizableType) {
      NamedPatientCustomizableType.ATTACK_TYPE ->
        RestAPIUtils.unwrapBlocking {
          service.updateAttackTypesOrder(patientId, order)
        }
      NamedPatientCustomizableType.AURA_TYPE -> RestAPIUtils.unwrapBlocking { service.updatePatientAuraOrder(patientId, order) }
      NamedPatientCustomizableType.LOCATION -> RestAPIUtils.unwrapBlocking { service.updatePatientLocationOrder(patientId, order) }
      NamedPatientCustomizableType.SYMPTOM -> RestAPIUtils.unwrapBlocking { service.updateSymptomOrder(patientId, order) }
      NamedPatientCustomizableType.MEDICATION_TYPE -> RestAPIUtils.unwrapBlocking { service.updateMedicationOrder(patientId, order) }
      NamedPatientCustomizableType.ACTIVITY_TYPE -> RestAPIUtils.unwrapBlocking { service.updatePatientActivityOrder(patientId, order) }
      NamedPatientCustomizableType.PAIN_RELIEF_ACTION -> RestAPIUtils.unwrapBlocking { service.updatePainReliefActionOrder(patientId, order) }
      NamedPatientCustomizableType.TRIGGER -> RestAPIUtils.unwrapBlocking { service.updatePainTriggerOrder(patientId, order) }
      // No request is sent for this type, and callers get null instead of a validated result.
      NamedPatientCustomizableType.AI_SYMPTOM_PRESENTATION -> null
    }
  }
}
