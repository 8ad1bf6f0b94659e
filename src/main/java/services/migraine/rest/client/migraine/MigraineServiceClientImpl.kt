/*
 * Turns a suspending REST interface into the blocking MigraineServiceClient interface. Each method
 * passes its arguments to a matching call on the injected service inside either runBlocking or
 * RestAPIUtils.unwrapBlocking, so the calling thread waits until that call finishes. Calls whose
 * result is returned go through unwrapBlocking. Most deletes, both reset overloads and logout use
 * runBlocking directly. A few methods reshape input before sending: customizable-type enums become
 * path strings or pick a per-type endpoint, pain triggers are converted with toRequestBody, and
 * profile images are wrapped in a multipart form part.
 */
package services.migraine.rest.client.migraine

import cards.SubscriptionData
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import services.common.Device
import services.common.LoginResult
import services.common.Pressure
import services.common.ValidatedEntity
import services.common.Weather
import services.migraine.AppStatus
import services.migraine.AttackType
import services.migraine.DailyPainTrigger
import services.migraine.ExportType
import services.migraine.Medication
import services.migraine.MigraineEvent
import services.migraine.MigraineListExportLinks
import services.migraine.NameFrequency
import services.migraine.NamedPatientCustomizableOrder
import services.migraine.NamedPatientCustomizableType
import services.migraine.PainReliefAction
import services.migraine.PainTrigger
import services.migraine.Patient
import services.migraine.PatientActivity
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.PreventiveMedicationEntity
import services.migraine.Symptom
import services.migraine.SyncResult
import services.migraine.advancedReport.GetAdvancedReportsResponse
import services.migraine.health.history.HealthEvent
import services.migraine.health.history.parameters.RecordHealthEventParameters
import services.migraine.health.history.parameters.UpdateHealthEventParameters
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.migraine.marketPlace.response.UserSubscriptionStatusResponse
import services.migraine.parameters.CreatePatientParameters
import services.migraine.parameters.CreateVoiceRecordingParameters
import services.migraine.parameters.ExportParameters
import services.migraine.parameters.LoginParameters
import services.migraine.parameters.RecordMigraineParameters
import services.migraine.parameters.ResetPasswordParameters
import services.migraine.parameters.UpdatePatientParameters
import services.migraine.parameters.WizardStepSettingParameters
import services.migraine.parameters.homeCards.GetHomeCardParameters
import services.migraine.parameters.homeCards.GetHomeCardResponse
import services.migraine.rest.client.RestAPIUtils
import services.migraine.rest.client.request.MedicationIntakeLogRequest
import services.migraine.rest.client.request.PainIntensityLogRequest
import services.migraine.rest.client.request.ProgressRequestBody
import services.migraine.rest.client.request.ReliefLogRequest
import services.migraine.rest.client.request.SymptomVariationLogRequest
import services.migraine.rest.client.request.toRequestBody
import services.migraine.rest.client.response.AdminAreaResponse
import services.migraine.rest.client.response.BaseLogsResponse
import services.migraine.risk.Risk
import services.migraine.shareContent.parameters.CreateShareContentResponse
import services.migraine.shareContent.parameters.GetShareContentResponse
import services.migraine.voice.analysis.VoiceRecording
import services.sleep.SleepEvent
import services.sleep.SleepHabit
import sleep.SleepEventRequest
import sleep.SleepHabitRequest

/**
 * Keeps no state besides the service reference given at construction. Every method below blocks
 * its caller until the service call completes, so none should be run on a thread that must stay
 * responsive.
 */
class MigraineServiceClientImpl(
    private val service: MigraineServiceRestAPI,
) : MigraineServiceClient {
    @Throws(InterruptedException::class)
    override fun reset(parameters: ResetPasswordParameters) =
        runBlocking { service.reset(parameters) }

    override fun reset(
        parameters: ResetPasswordParameters,
        appId: String,
    ) = runBlocking { service.reset(parameters, appId) }

    /**
     * Unlike the resets, the result is unwrapped into a ValidatedEntity that wraps the created
     * activity. The patientId and activity go to the service unchanged.
     */
    override fun createAffectedActivity(
        patientId: Long,
        activity: PatientActivity,
    ): ValidatedEntity<PatientActivity> =
        RestAPIUtils.unwrapBlocking { service.createAffectedActivity(patientId, activity) }

    override fun createAttackType(
        patientId: Long,
        type: AttackType,
    ): ValidatedEntity<AttackType> = RestAPIUtils.unwrapBlocking { service.createAttackType(patientId, type) }

    override fun createAura(
        patientId: Long,
        aura: PatientAura,
    ): ValidatedEntity<PatientAura> = RestAPIUtils.unwrapBlocking { service.createAura(patientId, aura) }

    override fun createDailyPainTrigger(
        patientId: Long,
        trigger: DailyPainTrigger,
    ): ValidatedEntity<DailyPainTrigger> =
        RestAPIUtils.unwrapBlocking { service.createDailyPainTrigger(patientId, trigger) }

    override fun createLocation(
        patientId: Long,
        location: PatientLocation,
    ): ValidatedEntity<PatientLocation> = RestAPIUtils.unwrapBlocking { service.createLocation(patientId, location) }

    /**
     * The block body with an explicit return behaves the same as the expression-bodied create
     * calls around it. The form differs, not the behaviour.
     */
    override fun createMedication(
        patientId: Long,
        medication: Medication,
    ): ValidatedEntity<Medication> {
        return RestAPIUtils.unwrapBlocking { service.createMedication(patientId, medication) }
    }

    override fun createMedicationIntakeLog(
        patientId: Long,
        request: MedicationIntakeLogRequest,
    ): ValidatedEntity<MedicationIntakeLogEntity> =
        RestAPIUtils.unwrapBlocking { service.createMedicationIntakeLog(patientId, request) }

    // Create operations; each delegates to the REST service and unwraps the result.

    override fun createPainIntensityLog(
        patientId: Long,
        request: PainIntensityLogRequest
    ): ValidatedEntity<PainIntensityLogEntity> {
        // The request object is sent as built by the caller, with no conversion in this class.
        return RestAPIUtils.unwrapBlocking { service.createPainIntensityLog(patientId, request) }
    }

    override fun createPatient(patientParameters: CreatePatientParameters, userGroup: String?): Patient {
        // Unlike most create calls here, this returns the bare Patient rather than a
        // ValidatedEntity wrapper. A null userGroup goes to the service unchanged.
        return RestAPIUtils.unwrapBlocking { service.createPatient(patientParameters, userGroup) }
    }

    /**
     * Preventive medications are addressed by userId, not patientId. The matching update and
     * delete calls use userId as well.
     */
    override fun createPreventiveMedication(
        userId: Long,
        preventiveMedicationEntity: PreventiveMedicationEntity
    ): ValidatedEntity<PreventiveMedicationEntity> {
        return RestAPIUtils.unwrapBlocking { service.createPreventiveMedication(userId, preventiveMedicationEntity) }
    }

    override fun createReliefAction(
        patientId: Long,
        painReliefAction: PainReliefAction
    ): ValidatedEntity<PainReliefAction> {
        return RestAPIUtils.unwrapBlocking { service.createReliefAction(patientId, painReliefAction) }
    }

    override fun createReliefLog(
        patientId: Long,
        request: ReliefLogRequest
    ): ValidatedEntity<ReliefEntryLogEntity> {
        return RestAPIUtils.unwrapBlocking { service.createReliefLog(patientId, request) }
    }

    override fun createSymptom(patientId: Long, symptom: Symptom): ValidatedEntity<Symptom> {
        return RestAPIUtils.unwrapBlocking { service.createSymptom(patientId, symptom) }
    }

    override fun createSymptomVariationLog(
        patientId: Long,
        request: SymptomVariationLogRequest
    ): ValidatedEntity<SymptomVariationLogEntity> {
        return RestAPIUtils.unwrapBlocking { service.createSymptomVariationLog(patientId, request) }
    }

    /**
     * If toRequestBody returns null, the !! throws a NullPointerException inside the lambda before
     * service.createTrigger is called, so no request is sent. updateTrigger converts its trigger
     * the same way.
     */
    override fun createTrigger(patientId: Long, painTrigger: PainTrigger<*>): ValidatedEntity<PainTrigger<*>> {
        // The trigger is the only input converted before sending.
        return RestAPIUtils.unwrapBlocking { service.createTrigger(patientId, painTrigger.toRequestBody()!!) }
    }

    /**
     * The same unwrapBlocking path is used as for the ValidatedEntity calls. Only the declared
     * result type differs.
     */
    override fun createVoiceRecording(
        patientId: Long,
        voiceRecordingParameters: CreateVoiceRecordingParameters
    ): VoiceRecording {
        // Also returns the bare entity, not a ValidatedEntity.
        return RestAPIUtils.unwrapBlocking { service.createVoiceRecording(patientId, voiceRecordingParameters) }
    }


  override fun deleteAccount(patientId: Long) {
    runBlocking {
      service.deleteAccount(patientId)
    }
  }

  @Throws(InterruptedException::class)
  override fun deleteActivity(patientId: Long, activityId: Long): Unit = runBlocking {
    service.deleteActivity(patientId, activityId)
  }

  @Throws(InterruptedException::class)
  override fun deleteAura(patientId: Long, auraId: Long): Unit = runBlocking {
    service.deleteAura(patientId, auraId)
  }

  override fun deleteDailyPainTrigger(patientId: Long, triggerId: Long): Unit = runBlocking {
    service.deleteDailyPainTrigger(patientId, triggerId)
  }

  override fun deleteHealthEvent(patientId: Long, eventId: Long): Unit = runBlocking {
    service.deleteHealthEvent(patientId, eventId)
  }

  @Throws(InterruptedException::class)
  override fun deleteLocation(patientId: Long, locationId: Long): Unit = runBlocking {
    service.deleteLocation(patientId, locationId)
  }

  @Throws(InterruptedException::class)
  override fun deleteMedication(patientId: Long, medId: Long): Unit = runBlocking {
    service.deleteMedication(patientId, medId)
  }

  override fun deleteMedicationIntakeLog(patientId: Long, logId: Long): Unit = runBlocking {
    service.deleteMedicationIntakeLog(patientId, logId)
  }

  override fun deleteMigraine(patientId: Long, eventId: Long): Unit = runBlocking {
    service.deleteMigraine(patientId, eventId)
  }

  override fun deletePainIntensityLog(patientId: Long, logId: Long): Unit = runBlocking {
    service.deletePainIntensityLog(patientId, logId)
  }


    /**
     * Keyed by userId, like the create and update calls for preventive medications.
     */
    override fun deletePreventiveMedication(userId: Long, medicationId: Long) {
        runBlocking {
            service.deletePreventiveMedication(userId, medicationId)
        }
    }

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
     * This is the only delete here that runs through unwrapBlocking and returns a value: a
     * ValidatedEntity holding the removed SleepEvent.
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

    /**
     * ExportType and ExportParameters are forwarded unchanged. The result is the
     * MigraineListExportLinks object unwrapped from the response.
     */
    override fun exportMigraineListing(userId: Long, type: ExportType, parameters: ExportParameters): MigraineListExportLinks {
        return RestAPIUtils.unwrapBlocking { service.exportMigraineListing(userId, type, parameters) }
    }


    /**
     * Maps the enum to a fixed path string, then asks the service for name suggestions of that
     * kind. For example, SYMPTOM sends typeName "symptoms" along with the caller's name, language
     * and limit.
     */
    override fun findNameSuggestions(
        type: NamedPatientCustomizableType,
        name: String,
        language: String,
        limit: Int
    ): List<NameFrequency> {
        // This when is an expression with no else branch, so a new NamedPatientCustomizableType
        // constant will not compile until it is given a string here.
        val typeName = when(type) {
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
        // The limit is forwarded as given. Zero or negative values are not checked in this method.
        return RestAPIUtils.unwrapBlocking {
            service.findNameSuggestions(typeName, name, language, limit)
        }
    }

    /**
     * Each customizable type is routed to its own service endpoint, so the type never reaches the
     * server as a value. The result is nullable because one branch makes no request.
     */
    override fun findNamedPatientCustomizableOrder(
        patientId: Long,
        type: NamedPatientCustomizableType
    ): NamedPatientCustomizableOrder? {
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

    // Client that calls the migraine service REST API and unwraps its results
    // in a blocking way.

    override fun getAppStatus(): AppStatus {
        // Takes no arguments. The status is unwrapped from the service response as an AppStatus.
        return RestAPIUtils.unwrapBlocking { service.getAppStatus() }
    }

    override fun findPatient(patientId: Long): Patient {
        return RestAPIUtils.unwrapBlocking { service.findPatient(patientId) }
    }

    /**
     * The coordinates and the two timestamps are forwarded in the same order. This method does not
     * check that starTimestamp comes before endTimestamp.
     */
    override fun findRisk(
        patientId: Long,
        latitude: Double,
        longitude: Double,
        starTimestamp: Long,
        endTimestamp: Long
    ): List<Risk> {
        return RestAPIUtils.unwrapBlocking {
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
        return RestAPIUtils.unwrapBlocking { service.findWeather(latitude, longitude, timestamp) }
    }

    /**
     * Takes a userId rather than a patientId. The UserSubscriptionStatusResponse is returned as
     * unwrapped.
     */
    override fun getActiveSubscription(userId: Long): UserSubscriptionStatusResponse {
        return RestAPIUtils.unwrapBlocking { service.getActiveSubscription(userId) }
    }

    /**
     * Returns a SyncResult rather than a MigraineEvent, so the caller reads the last migraine from
     * the sync structure.
     */
    override fun getLastMigraine(userId: Long): SyncResult {
        return RestAPIUtils.unwrapBlocking { service.getLastMigraine(userId) }
    }

    override fun getAdvancedReports(patientId: Long): GetAdvancedReportsResponse {
        return RestAPIUtils.unwrapBlocking { service.getAdvancedReports(patientId) }
    }

    /**
     * The returned map is the String-to-String config exactly as unwrapped from the response.
     */
    override fun getConfig(patientId: Long): Map<String, String> {
        return RestAPIUtils.unwrapBlocking { service.getConfig(patientId) }
    }

    /**
     * cardType is a free string, not an enum, so this method does not validate it.
     */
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

    /**
     * Content is looked up by the uid string alone, with no patientId.
     */
    override fun getShareContent(uid: String): GetShareContentResponse {
        return RestAPIUtils.unwrapBlocking { service.getShareContent(uid) }
    }

    override fun getSubscriptionCarousel(sourceName: String, lang: String, cardType: String, campaignId: String?): List<SubscriptionData> {
        return RestAPIUtils.unwrapBlocking {
            // The platform argument is fixed to "android" here, so callers cannot change it. A
            // null campaignId is forwarded as null.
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
        // service.logout takes a body argument. RestAPIUtils.EMPTY_BODY fills it, and the result
        // is discarded inside runBlocking.
        runBlocking { service.logout(RestAPIUtils.EMPTY_BODY) }
    }

    /**
     * The timezone Int and the time range are forwarded unchanged. The returned map is keyed by
     * Long values chosen by the server.
     */
    override fun pressureForecast(
        latitude: Double,
        longitude: Double,
        starTimestamp: Long,
        endTimestamp: Long,
        timezone: Int
    ): Map<Long, Pressure> {
        return RestAPIUtils.unwrapBlocking {
            service.pressureForecast(
                latitude, longitude, starTimestamp, endTimestamp, timezone
            )
        }
    }

    override fun recordHealthEvent(
        patientId: Long,
        parameters: RecordHealthEventParameters
    ): ValidatedEntity<HealthEvent> {
        // Recording health events returns the created event in a ValidatedEntity. It pairs with
        // updateHealthEvent and deleteHealthEvent, which use the same patientId scope.
        return RestAPIUtils.unwrapBlocking { service.recordHealthEvent(patientId, parameters) }
    }

    override fun recordMigraine(
        patientId: Long,
        parameters: RecordMigraineParameters
    ): ValidatedEntity<MigraineEvent> {
        // RecordMigraineParameters also serves as the input to updateMigraine, so both calls take
        // the same parameter type.
        return RestAPIUtils.unwrapBlocking { service.recordMigraine(patientId, parameters) }
    }

    override fun recordSleep(patientId: Long, params: SleepEventRequest): ValidatedEntity<SleepEvent> {
        // SleepEventRequest is also the input type of updateSleep.
        return RestAPIUtils.unwrapBlocking { service.recordSleep(patientId, params) }
}

    override fun shareContent(
        patientId: Long,
        contentType: String,
        eventId: Long?
    ): CreateShareContentResponse {
        // A null eventId is forwarded as null. contentType is an unchecked string.
        return RestAPIUtils.unwrapBlocking { service.shareContent(patientId, contentType, eventId) }
    }


    /**
     * The return type is inferred from what unwrapBlocking yields for service.sync. lastSyncTime
     * is passed through as given.
     */
    override fun sync(patientId: Long, lastSyncTime: Long) =
        RestAPIUtils.unwrapBlocking { service.sync(patientId, lastSyncTime) }

    override fun suggestClinic(
        query: String,
        countryCode: String,
        administrativeAreaLevel1Code: String,
    ) = RestAPIUtils.unwrapBlocking { service.suggestClinic(query, countryCode, administrativeAreaLevel1Code) }

    /**
     * query may be null while clinic and the location codes may not. All four are forwarded in
     * order.
     */
    override fun suggestDoctors(
        query: String?,
        clinic: String,
        countryCode: String,
        administrativeAreaLevel1Code: String
    ) = RestAPIUtils.unwrapBlocking { service.suggestDoctors(query, clinic, countryCode, administrativeAreaLevel1Code)  }

    override fun suggestDoctorsByEmail(email: String) =
        RestAPIUtils.unwrapBlocking { service.findByEmail(email)  }

    /**
     * The four log sync calls take only patientId, with no time window, unlike syncModified.
     */
    override fun syncMedicationIntakeLog(patientId: Long): BaseLogsResponse<MedicationIntakeLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncMedicationIntakeLogs(patientId) }

    override fun syncPainIntensityLogs(patientId: Long): BaseLogsResponse<PainIntensityLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncPainIntensityLogs(patientId) }
    override fun syncReliefLog(patientId: Long): BaseLogsResponse<ReliefEntryLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncReliefLogs(patientId) }
    override fun syncSymptomVariationLog(patientId: Long): BaseLogsResponse<SymptomVariationLogEntity> =
        RestAPIUtils.unwrapBlocking { service.syncSymptomVariationLogs(patientId) }

    /**
     * from, to and limit are forwarded without range checks. The inferred return type follows
     * service.syncModified.
     */
    override fun syncModified(patientId: Long, from: Long, to: Long, limit: Long) =
        RestAPIUtils.unwrapBlocking { service.syncModified(patientId, from, to, limit)  }

    override fun updateActivity(patientId: Long, activityId: Long, activity: PatientActivity) =
        RestAPIUtils.unwrapBlocking { service.updateActivity(patientId, activityId, activity) }

    // Each update call runs its REST request and unwraps the result in a blocking call.

    override fun updateMedicationIntakeLog(patientId: Long, logId: Long, request: MedicationIntakeLogRequest): ValidatedEntity<MedicationIntakeLogEntity> = RestAPIUtils.unwrapBlocking {
        // logId picks which log entry is replaced with the caller's request.
        service.updateMedicationIntakeLog(patientId, logId, request)
    }

    override fun updateMedication(patientId: Long, medId: Long, medication: Medication): ValidatedEntity<Medication> = RestAPIUtils.unwrapBlocking {
        service.updateMedication(patientId, medId, medication)
    }

    override fun updateAttackType(patientId: Long, attackTypeId: Long, attackType: AttackType): ValidatedEntity<AttackType> = RestAPIUtils.unwrapBlocking {
        service.updateAttackType(patientId, attackTypeId, attackType)
    }

    override fun updateDailyPainTrigger(patientId: Long, triggerId: Long, trigger: DailyPainTrigger): ValidatedEntity<DailyPainTrigger> = RestAPIUtils.unwrapBlocking {
        service.updateDailyPainTrigger(patientId, triggerId, trigger)
    }

    override fun updateAura(patientId: Long, auraId: Long, aura: PatientAura): ValidatedEntity<PatientAura> = RestAPIUtils.unwrapBlocking {
        service.updateAura(patientId, auraId, aura)
    }

    override fun updateLocation(patientId: Long, locationId: Long, location: PatientLocation): ValidatedEntity<PatientLocation> = RestAPIUtils.unwrapBlocking  {
        service.updateLocation(patientId, locationId, location)
    }

    override fun updateHealthEvent(patientId: Long, eventId: Long, parameters: UpdateHealthEventParameters): ValidatedEntity<HealthEvent> = RestAPIUtils.unwrapBlocking  {
        service.updateHealthEvent(patientId, eventId, parameters)
    }

    override fun updateMigraine(patientId: Long, eventId: Long, params: RecordMigraineParameters): ValidatedEntity<MigraineEvent> = RestAPIUtils.unwrapBlocking {
        service.updateMigraine(patientId, eventId, params)
    }

    /**
     * This is the only update not scoped by a patient id. It is keyed by deviceId, and appVersion
     * and appVersionCode are sent alongside the details.
     */
    override fun updateDeviceDetails(deviceId: String, appVersion: String, appVersionCode: Int, deviceDetails: Device): ValidatedEntity<Device> = RestAPIUtils.unwrapBlocking {
        // The four arguments reach the service in the same order as declared here.
        service.updateDeviceDetails(deviceId, appVersion, appVersionCode, deviceDetails)
    }

  /**
   * This mirrors findNamedPatientCustomizableOrder. The order's own namedPatientCustomizableType
   * picks the endpoint, and the whole order object is sent.
   */
  override fun updateNamedPatientCustomizableOrder(
      patientId: Long, order: NamedPatientCustomizableOrder
  ): ValidatedEntity<NamedPatientCustomizableOrder>? {
    return when (order.namedPatientCustomizableType) {
      NamedPatientCustomizableType.ATTACK_TYPE ->
        RestAPIUtils.unwrapBlocking {
          service.updateAttackTypesOrder(patientId, order)
        }
      NamedPatientCustomizableType.PATIENT_AURA -> RestAPIUtils.unwrapBlocking { service.updatePatientAuraOrder(patientId, order) }
      NamedPatientCustomizableType.PATIENT_LOCATION -> RestAPIUtils.unwrapBlocking { service.updatePatientLocationOrder(patientId, order) }
      NamedPatientCustomizableType.SYMPTOM -> RestAPIUtils.unwrapBlocking { service.updateSymptomOrder(patientId, order) }
      NamedPatientCustomizableType.MEDICATION -> RestAPIUtils.unwrapBlocking { service.updateMedicationOrder(patientId, order) }
      NamedPatientCustomizableType.PATIENT_ACTIVITY -> RestAPIUtils.unwrapBlocking { service.updatePatientActivityOrder(patientId, order) }
      NamedPatientCustomizableType.PAIN_RELIEF_ACTION -> RestAPIUtils.unwrapBlocking { service.updatePainReliefActionOrder(patientId, order) }
      NamedPatientCustomizableType.PAIN_TRIGGER -> RestAPIUtils.unwrapBlocking { service.updatePainTriggerOrder(patientId, order) }
      // Returns null and sends nothing, matching the null read for this type.
      NamedPatientCustomizableType.PREVENTIVE_MEDICATION -> null
    }
  }

    // Blocking client: each call runs the matching REST request and unwraps its result.

    override fun updatePainIntensityLog(
        patientId: Long,
        logId: Long,
        request: PainIntensityLogRequest
    ): ValidatedEntity<PainIntensityLogEntity> = RestAPIUtils.unwrapBlocking {
        service.updatePainIntensityLog(patientId, logId, request)
    }

    override fun updatePatient(patientId: Long, updatePatientParameters: UpdatePatientParameters): ValidatedEntity<Patient> = RestAPIUtils.unwrapBlocking {
        // Takes no separate entity id. The patientId alone addresses the record.
        service.updatePatient(patientId, updatePatientParameters)
    }

    override fun updatePreventiveMedication(
        userId: Long,
        medicationId: Long,
        medication: PreventiveMedicationEntity
    ): ValidatedEntity<PreventiveMedicationEntity> = RestAPIUtils.unwrapBlocking {
        // Uses userId with medicationId, following the create and delete calls for preventive
        // medications.
        service.updatePreventiveMedication(userId, medicationId, medication)
    }

    override fun updateReliefAction(
        patientId: Long,
        reliefActionId: Long,
        reliefAction: PainReliefAction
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

    /**
     * Returns a bare MigraineEvent rather than a ValidatedEntity.
     */
    override fun updateShareableStatus(
        patientId: Long,
        serverId: Long
    ): MigraineEvent = RestAPIUtils.unwrapBlocking {
        // The third argument is always an empty string set here, so callers of this method cannot
        // supply it.
        service.updateShareableStatus(patientId, serverId, "")
    }

    override fun updateSleep(
        patientId: Long,
        eventId: Long,
        params: SleepEventRequest
    ): ValidatedEntity<SleepEvent> = RestAPIUtils.unwrapBlocking {
        service.updateSleep(patientId, eventId, params)
    }

    /**
     * Takes no habit id, so each patient is addressed with a single habit record.
     */
    override fun updateSleepHabit(patientId: Long, params: SleepHabitRequest): ValidatedEntity<SleepHabit> = RestAPIUtils.unwrapBlocking {
        service.updateSleepHabit(patientId, params)
    }

    override fun updateSymptom(patientId: Long, symptomId: Long, symptom: Symptom): ValidatedEntity<Symptom> = RestAPIUtils.unwrapBlocking {
        service.updateSymptom(patientId, symptomId, symptom)
    }

    override fun updateSymptomVariationLog(
        patientId: Long,
        logId: Long,
        request: SymptomVariationLogRequest
    ): ValidatedEntity<SymptomVariationLogEntity> {
        return RestAPIUtils.unwrapBlocking {
            service.updateSymptomVariationLog(patientId, logId, request)
        }
    }

    override fun updateTrigger(
        patientId: Long,
        triggerId: Long,
        trigger: PainTrigger<*>
    ): ValidatedEntity<PainTrigger<*>> {
        return RestAPIUtils.unwrapBlocking {
            // This has the same !! conversion as createTrigger. A null from toRequestBody throws
            // before the service is called.
            service.updateTrigger(patientId, triggerId, trigger.toRequestBody()!!)
        }
    }

    /**
     * The result has the same WizardStepSettingParameters type as the input and is unwrapped from
     * the response.
     */
    override fun updateWizardStepSetting(
        patientId: Long,
        updateWizardStepSettingParameters: WizardStepSettingParameters
    ): WizardStepSettingParameters {
        return RestAPIUtils.unwrapBlocking {
            service.updateWizardStepSetting(patientId, updateWizardStepSettingParameters)
        }
    }

    override fun uploadProfileImage(
        patientId: Long,
        profileImage: File,
        progressListener: ((Int) -> Unit)?
    ): Patient {
        // The media type is always image/jpeg, whatever the file's actual format or extension.
        // asRequestBody reads the file when the request is written, so the file must still exist
        // while the upload runs.
        val fileRequestBody: RequestBody =
                profileImage.asRequestBody("image/jpeg".toMediaTypeOrNull())
        // Wrap the file body to report upload progress when a listener is given
        val part: MultipartBody.Part = MultipartBody.Part.createFormData(
                "image",
                profileImage.name,
                progressListener?.let { ProgressRequestBody(fileRequestBody, it) }
                ?: fileRequestBody
        )
        return RestAPIUtils.unwrapBlocking {
            service.uploadProfileImage(patientId, part)
        }
    }

    override fun weatherForecast(
        latitude: Double,
        longitude: Double,
        starTimestamp: Long,
        endTimestamp: Long,
        timezone: Int
    ): Map<Long, Weather> {
        // This takes the same five arguments as pressureForecast and returns a map of Weather
        // values keyed by Long.
        return RestAPIUtils.unwrapBlocking {
            service.weatherForecast(
                    latitude,
                    longitude,
                    starTimestamp,
                    endTimestamp,
                    timezone
            )
        }
    }
}
