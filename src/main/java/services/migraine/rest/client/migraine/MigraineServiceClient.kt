/*
 * Declares the operations callers use against the migraine backend, and none of them is a suspend
 * function, so each returns its result straight to the calling thread. It covers weather, pressure
 * and risk lookups, patient account and profile work, and per-patient create, update and delete
 * calls for migraines, triggers, medications, logs, sleep, voice recordings, health events and
 * shared content. Almost every call takes a patient id first. Most entity writes return their
 * result wrapped in ValidatedEntity rather than as a bare object. Bulk reads come back as
 * SyncResult or BaseLogsResponse batches.
 */
package services.migraine.rest.client.migraine

import cards.SubscriptionData
import java.io.File
import sleep.SleepEventRequest
import sleep.SleepHabitRequest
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
import services.migraine.rest.client.request.MedicationIntakeLogRequest
import services.migraine.rest.client.request.PainIntensityLogRequest
import services.migraine.rest.client.request.ReliefLogRequest
import services.migraine.rest.client.request.SymptomVariationLogRequest
import services.migraine.rest.client.response.AdminAreaResponse
import services.migraine.rest.client.response.BaseLogsResponse
import services.migraine.rest.client.response.ClinicResponse
import services.migraine.rest.client.response.DoctorResponse
import services.migraine.risk.Risk
import services.migraine.shareContent.parameters.CreateShareContentResponse
import services.migraine.shareContent.parameters.GetShareContentResponse
import services.migraine.voice.analysis.VoiceRecording
import services.sleep.SleepEvent
import services.sleep.SleepHabit

interface MigraineServiceClient {
    fun getAppStatus(): AppStatus
    fun findWeather(latitude: Double, longitude: Double, time: Long): Weather
    /**
     * Returns a map with Long keys and Weather values for the range from to to, stepped by
     * intervalHours; pressureForecast below has the same parameter list but yields Pressure
     * values.
     */
    fun weatherForecast(latitude: Double, longitude: Double, from: Long, to: Long, intervalHours: Int): Map<Long, Weather>
    /**
     * Unlike the forecasts, this call also takes the patient id, has no interval parameter and
     * returns a List, so the spacing and number of entries depend on the implementation.
     */
    fun findRisk(patientId: Long, latitude: Double, longitude: Double, from: Long, to: Long): List<Risk>

    /**
     * userGroup is nullable, so callers may pass null. The result is a bare Patient, while
     * updatePatient wraps its result in ValidatedEntity, and callers must unwrap that one.
     */
    fun createPatient(parameters: CreatePatientParameters, userGroup: String?): Patient
    fun findPatient(patientId: Long): Patient
    fun updatePatient(patientId: Long, parameters: UpdatePatientParameters): ValidatedEntity<Patient>
    /**
     * Returns the same parameter type it accepts, so callers get back the settings object in its
     * stored form.
     */
    fun updateWizardStepSetting(
        patientId: Long,
        settings: WizardStepSettingParameters
    ): WizardStepSettingParameters

    fun deleteAccount(patientId: Long)
    /**
     * The language code travels as its own argument next to GetHomeCardParameters, so callers must
     * supply both.
     */
    fun getHomeCards(patientId: Long, languageCode: String, parameters: GetHomeCardParameters): GetHomeCardResponse
    fun suggestDoctorsByEmail(email: String): List<DoctorResponse>
    /**
     * Not tied to a patient: suggestions depend only on the type, country code and locale, and
     * limit caps how many NameFrequency entries the call asks for.
     */
    fun findNameSuggestions(
        type: NamedPatientCustomizableType,
        countryCode: String,
        locale: String,
        limit: Int
    ): List<NameFrequency>
    /**
     * The return is nullable, so callers must handle a null order. The update call that follows
     * may also return null instead of a ValidatedEntity.
     */
    fun findNamedPatientCustomizableOrder(
        patientId: Long,
        type: NamedPatientCustomizableType
    ): NamedPatientCustomizableOrder?
    fun updateNamedPatientCustomizableOrder(
        patientId: Long,
        namedPatientCustomizableOrder: NamedPatientCustomizableOrder
    ):  ValidatedEntity<NamedPatientCustomizableOrder>?
    fun suggestDoctors(query: String?, clinic: String, countryCode: String, administrativeAreaLevel1Code: String): List<DoctorResponse>
    /**
     * Here query is non-null, while suggestDoctors above accepts a null query. Both narrow results
     * by country code and first-level administrative area code.
     */
    fun suggestClinic(query: String, countryCode: String, administrativeAreaLevel1Code: String): List<ClinicResponse>
    /**
     * progress is an optional callback that receives Int values, and its default of null lets
     * callers leave it out. A default declared on an interface function applies to every
     * implementation, and Kotlin does not let overrides declare their own default.
     */
    fun uploadProfileImage(patientId: Long, file: File, progress: ((Int) -> Unit)? = null): Patient
    @Throws(InterruptedException::class)
    fun deleteProfileImage(patientId: Long)

    /**
     * Record and update share RecordMigraineParameters, and the update call also takes the id of
     * the migraine it replaces.
     */
    fun recordMigraine(patientId: Long, parameters: RecordMigraineParameters): ValidatedEntity<MigraineEvent>
    fun updateMigraine(patientId: Long, migraineId: Long, parameters: RecordMigraineParameters): ValidatedEntity<MigraineEvent>
    fun deleteMigraine(patientId: Long, migraineId: Long)


    /**
     * Returns the patient's configuration as a flat map from string keys to string values, so
     * callers parse any typed value themselves.
     */
    fun getConfig(patientId: Long): Map<String, String>


    /**
     * The star projection lets a trigger with any type argument pass through, but the result keeps
     * the star as well, so callers can't rely on that type argument without a cast.
     */
    fun createTrigger(patientId: Long, painTrigger: PainTrigger<*>): ValidatedEntity<PainTrigger<*>>
    fun updateTrigger(
        patientId: Long,
        triggerId: Long,
        painTriggerData: PainTrigger<*>
    ): ValidatedEntity<PainTrigger<*>>
    @Throws(InterruptedException::class)
    fun deleteTrigger(patientId: Long, painTriggerId: Long)
    /**
     * Returns MigraineListExportLinks, chosen by exportType and shaped by ExportParameters, rather
     * than the exported content itself.
     */
    fun exportMigraineListing(
        patientId: Long,
        exportType: ExportType,
        parameters: ExportParameters
    ): MigraineListExportLinks

    /**
     * sync needs only a request timestamp. syncModified also takes lastMigraineTimestamp and a
     * Long limit to bound the batch, and getLastMigraine below returns the same SyncResult type.
     */
    fun sync(patientId: Long, requestTimeStamp: Long): SyncResult
    fun syncModified(
        patientId: Long,
        requestTimeStamp: Long,
        lastMigraineTimestamp: Long,
        limit: Long
    ): SyncResult

    /**
     * createAffectedActivity, updateActivity and deleteActivity all work on PatientActivity.
     * Update takes the activity id plus the full entity, and the other families below follow the
     * same pattern.
     */
    fun createAffectedActivity(
        patientId: Long,
        patientActivity: PatientActivity
    ): ValidatedEntity<PatientActivity>
    fun updateActivity(
        patientId: Long,
        activityId: Long,
        patientActivityData: PatientActivity
    ): ValidatedEntity<PatientActivity>
    @Throws(InterruptedException::class)
    fun deleteActivity(patientId: Long, activityId: Long)


    fun createSymptom(patientId: Long, symptom: Symptom): ValidatedEntity<Symptom>
    fun updateSymptom(patientId: Long, symptomId: Long, symptom: Symptom): ValidatedEntity<Symptom>
    @Throws(InterruptedException::class)
    fun deleteSymptom(patientId: Long, symptomId: Long)

    fun createAura(patientId: Long, patientAura: PatientAura): ValidatedEntity<PatientAura>
    fun updateAura(patientId: Long, auraId: Long, patientAuraData: PatientAura): ValidatedEntity<PatientAura>
    @Throws(InterruptedException::class)
    fun deleteAura(patientId: Long, auraId: Long)

    fun createDailyPainTrigger(patientId: Long, dailyPainTrigger: DailyPainTrigger): ValidatedEntity<DailyPainTrigger>
    fun updateDailyPainTrigger(patientId: Long, triggerId: Long,dailyPainTriggerData: DailyPainTrigger): ValidatedEntity<DailyPainTrigger>
    fun deleteDailyPainTrigger(patientId: Long, triggerId: Long)

    fun createMedication(patientId: Long, medication: Medication): ValidatedEntity<Medication>
    fun updateMedication(patientId: Long, medicationId: Long,medication: Medication): ValidatedEntity<Medication>
    @Throws(InterruptedException::class)
    fun deleteMedication(patientId: Long, medicationId: Long)

    fun createPreventiveMedication(patientId: Long, preventiveMedication: PreventiveMedicationEntity): ValidatedEntity<PreventiveMedicationEntity>
    fun updatePreventiveMedication(patientId: Long, medicationId: Long, preventiveMedicationData: PreventiveMedicationEntity): ValidatedEntity<PreventiveMedicationEntity>
    fun deletePreventiveMedication(patientId: Long, preventiveMedicationId: Long)

    fun createReliefAction(patientId: Long, reliefAction: PainReliefAction): ValidatedEntity<PainReliefAction>
    fun updateReliefAction(patientId: Long, reliefActionId: Long, reliefActionData: PainReliefAction): ValidatedEntity<PainReliefAction>
    @Throws(InterruptedException::class)
    fun deleteReliefAction(patientId: Long, painReliefActionId: Long)

    fun createLocation(patientId: Long, painLocation: PatientLocation): ValidatedEntity<PatientLocation>
    fun updateLocation(patientId: Long, locationId: Long, painLocationData: PatientLocation): ValidatedEntity<PatientLocation>
    @Throws(InterruptedException::class)
    fun deleteLocation(patientId: Long, painLocationId: Long)

    fun createAttackType(patientId: Long, attackType: AttackType): ValidatedEntity<AttackType>
    fun updateAttackType(patientId: Long, attackTypeId: Long, attackTypeData: AttackType): ValidatedEntity<AttackType>

    /**
     * Each log family takes a request type on create and update and returns the matching entity
     * type. Its sync call takes only the patient id and returns a BaseLogsResponse over that
     * entity.
     */
    fun createSymptomVariationLog(patientId: Long, symptomVariationLog: SymptomVariationLogRequest): ValidatedEntity<SymptomVariationLogEntity>
    fun updateSymptomVariationLog(patientId: Long, logId: Long, symptomVariationLogData: SymptomVariationLogRequest): ValidatedEntity<SymptomVariationLogEntity>
    fun deleteSymptomVariationLog(patientId: Long, symptomVariationLogId: Long)
    fun syncSymptomVariationLog(patientId: Long): BaseLogsResponse<SymptomVariationLogEntity>

    fun createPainIntensityLog(patientId: Long, painIntensityLog: PainIntensityLogRequest): ValidatedEntity<PainIntensityLogEntity>
    fun updatePainIntensityLog(patientId: Long, logId: Long, painIntensityLogData: PainIntensityLogRequest): ValidatedEntity<PainIntensityLogEntity>
    fun deletePainIntensityLog(patientId: Long, painIntensityLogId: Long)
    fun syncPainIntensityLogs(patientId: Long): BaseLogsResponse<PainIntensityLogEntity>

    fun createMedicationIntakeLog(patientId: Long, medicationIntakeLog: MedicationIntakeLogRequest): ValidatedEntity<MedicationIntakeLogEntity>
    fun updateMedicationIntakeLog(patientId: Long, logId: Long, medicationIntakeLogData: MedicationIntakeLogRequest): ValidatedEntity<MedicationIntakeLogEntity>
    fun deleteMedicationIntakeLog(patientId: Long, medicationIntakeLogId: Long)
    fun syncMedicationIntakeLog(patientId: Long):  BaseLogsResponse<MedicationIntakeLogEntity>

    fun createReliefLog(patientId: Long, reliefLog: ReliefLogRequest): ValidatedEntity<ReliefEntryLogEntity>
    fun updateReliefLog(patientId: Long, logId: Long, reliefLogData: ReliefLogRequest): ValidatedEntity<ReliefEntryLogEntity>
    fun deleteReliefLog(patientId: Long, reliefLogId: Long)
    fun syncReliefLog(patientId: Long) : BaseLogsResponse<ReliefEntryLogEntity>
    /**
     * createVoiceRecording returns a bare VoiceRecording, not a ValidatedEntity, unlike most other
     * create calls in this interface.
     */
    fun getVoiceRecordings(patientId: Long): List<VoiceRecording>
    fun createVoiceRecording(
        patientId: Long,
        createVoiceRecordingParameters: CreateVoiceRecordingParameters
    ): VoiceRecording

    @Throws(InterruptedException::class)
    fun deleteVoiceRecording(patientId: Long, voiceRecordingId: Long)
    fun deleteHealthEvent(patientId: Long, healthEventId: Long)
    /**
     * Shares the SyncResult return type with sync and syncModified, so callers read the last
     * migraine through the same result structure.
     */
    fun getLastMigraine(patientId: Long): SyncResult
    fun updateHealthEvent(
        patientId: Long,
        healthEventId: Long,
        updateParameters: UpdateHealthEventParameters
    ): ValidatedEntity<HealthEvent>

    fun recordHealthEvent(
        patientId: Long,
        healthEventParameters: RecordHealthEventParameters
    ): ValidatedEntity<HealthEvent>

    
    /**
     * The habit read returns a bare SleepHabit, and its update takes a SleepHabitRequest and wraps
     * the result in ValidatedEntity.
     */
    fun findSleepHabit(patientId: Long): SleepHabit
    fun updateSleepHabit(
        patientId: Long,
        habitParameters: SleepHabitRequest
    ): ValidatedEntity<SleepHabit>

    fun recordSleep(
        patientId: Long,
        sleepEventParameters: SleepEventRequest
    ): ValidatedEntity<SleepEvent>

    fun updateSleep(
        patientId: Long,
        sleepId: Long,
        updateParameters: SleepEventRequest
    ): ValidatedEntity<SleepEvent>

    /**
     * Unlike the other deletes, which return nothing, this one returns a
     * ValidatedEntity<SleepEvent>.
     */
    fun deleteSleep(patientId: Long, sleepId: Long): ValidatedEntity<SleepEvent>
    /**
     * Keyed by a device id string instead of a patient id, and it also reports the app version
     * name and code.
     */
    fun updateDeviceDetails(deviceId: String, appVersion: String, appVersionCode: Int, device: Device): ValidatedEntity<Device>

    /**
     * logout takes no arguments, so whatever session it ends is chosen by the implementation.
     */
    fun login(loginParameters: LoginParameters): LoginResult
    @Throws(InterruptedException::class)
    fun logout()
    /**
     * The two reset overloads differ in more than the language argument: only this one declares
     * InterruptedException for Java callers.
     */
    @Throws(InterruptedException::class)
    fun reset(resetPasswordParameters: ResetPasswordParameters)
    fun reset(resetPasswordParameters: ResetPasswordParameters, language: String)
    /**
     * Takes a user id rather than a patient id.
     */
    fun getActiveSubscription(userId: Long): UserSubscriptionStatusResponse
    /**
     * campaignId is nullable, while the source, language and card type are required.
     */
    fun getSubscriptionCarousel(
        sourceName: String,
        lang: String,
        cardType: String,
        campaignId: String?
    ): List<SubscriptionData>

    /**
     * contentId is nullable, so content can be shared without a specific item id. getShareContent
     * reads a share back by its shareCode alone.
     */
    fun shareContent(
        patientId: Long,
        contentType: String,
        contentId: Long?
    ): CreateShareContentResponse

    fun getShareContent(shareCode: String): GetShareContentResponse
    fun getListOfAdminAreas(): List<AdminAreaResponse>
    /**
     * Returns the MigraineEvent directly, without a ValidatedEntity wrapper.
     */
    fun updateShareableStatus(patientId: Long, migraineId: Long):MigraineEvent
    fun pressureForecast(latitude: Double, longitude: Double, from: Long, to: Long, intervalHours: Int): Map<Long, Pressure>
    fun getAdvancedReports(patientId: Long): GetAdvancedReportsResponse
}
