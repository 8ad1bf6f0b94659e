/*
 * Declares, for Retrofit, the HTTP contract between the app and its migraine backend: sign-in and
 * tokens, the patient profile, migraine, sleep and health events, per-patient editable lists with
 * their display order, health logs, weather and risk lookups, doctor search, subscriptions and
 * home cards. Retrofit generates the implementation at runtime, so each suspend method becomes one
 * request. Its URL comes from the annotation template, with @Path values substituted and @Query
 * values appended, and any @Body is serialized by the configured converter. Responses are decoded
 * into the declared return type, mostly wrapped in ApiResult, and the interface itself holds no
 * state.
 */
package services.migraine.rest.client.migraine

import cards.SubscriptionData
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import services.common.ApiResult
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
import services.migraine.city.CityMigraineSummary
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
import services.migraine.rest.client.request.PainTriggerRequestBody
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
import sleep.SleepEventRequest
import sleep.SleepHabitRequest

/**
 * Every path starts with a slash and carries its own prefix such as v36, v37 or v38. Retrofit
 * therefore resolves each path against the host of the base URL and drops any path the base URL
 * has. Moving one endpoint to another prefix means editing only its annotation. Methods declared
 * without a return type still issue the request but hand no response value back to the caller.
 */
interface MigraineServiceRestAPI {
    /**
     * Takes no parameters and no patient id, so it can be called before any patient is known.
     */
    @GET("/v36/appStatus")
    suspend fun getAppStatus(): ApiResult<AppStatus>

    /**
     * Login is the only endpoint under the v37 prefix; its parameters object is serialized as the
     * request body.
     */
    @POST("/v37/login")
    suspend fun login(@Body parameters: LoginParameters): ApiResult<LoginResult>

    @POST("/v36/logout")
    suspend fun logout(@Body body: ByteArray?): ApiResult<Void>

    @GET("/v36/patients/{patientId}")
    suspend fun findPatient(@Path("patientId") patientId: Long): ApiResult<Patient>

    /**
     * The update comes back wrapped in ValidatedEntity, whereas findPatient and createPatient
     * return a bare Patient.
     */
    @PUT("/v36/patients/{patientId}")
    suspend fun updatePatient(@Path("patientId") patientId: Long, @Body parameters: UpdatePatientParameters): ApiResult<ValidatedEntity<Patient>>

    /**
     * Retrofit skips query parameters whose value is null, so a null userGroup is left out of the
     * URL entirely; a non-null value gives, for example, /v36/patients?userGroup=x.
     */
    @POST("/v36/patients")
    suspend fun createPatient(@Body parameters: CreatePatientParameters, @Query("userGroup") userGroup: String?): ApiResult<Patient>

    /**
     * Uses the same resource path as findPatient and updatePatient, differing only by HTTP method.
     */
    @DELETE("/v36/patients/{patientId}")
    suspend fun deleteAccount(@Path("patientId") patientId: Long): ApiResult<Void?>

    /**
     * Two overloads share this POST path. This one adds appId as a query parameter, for example
     * /v36/login/reset?appId=abc, while the deprecated overload below sends the same body without
     * it; neither returns a response value.
     */
    @POST("/v36/login/reset")
    suspend fun reset(@Body parameters: ResetPasswordParameters, @Query("appId") appId: String)

    /**
     * Deprecated with an empty message, so the compiler warns callers without naming a
     * replacement; the overload above is the one that carries appId.
     */
    @POST("/v36/login/reset")
    @Deprecated("")
    suspend fun reset(@Body parameters: ResetPasswordParameters)

    /**
     * The token is sent as the whole request body, encoded by whichever converter handles String,
     * and the new token is decoded back as a String.
     */
    @POST("/v36/authTokens/refresh")
    suspend fun refreshToken(@Body token: String): ApiResult<String>

    /**
     * Creates a migraine event; updateMigraine further down sends the same parameter type to the
     * event's own path.
     */
    @POST("/v36/patients/{patientId}/migraines")
    suspend fun recordMigraine(@Path("patientId") patientId: Long, @Body parameters: RecordMigraineParameters): ApiResult<ValidatedEntity<MigraineEvent>>

    /**
     * This call and syncModified add a fixed header asking for gzip-compressed responses on every
     * request; sync below does not set it.
     */
    @GET("/v38/patients/{patientId}/sync-last-event")
    @Headers("Accept-Encoding: gzip")
    suspend fun getLastMigraine(@Path("patientId") patientId: Long): ApiResult<SyncResult>

    /**
     * All three query values are sent, each formatted from its Long, for example
     * /v38/patients/7/sync-modified?from=1000&to=2000&limit=50.
     */
    @GET("/v38/patients/{patientId}/sync-modified")
    @Headers("Accept-Encoding: gzip")
    suspend fun syncModified(@Path("patientId") patientId: Long, @Query("from") from : Long, @Query("to") to : Long, @Query("limit")limit: Long) : ApiResult<SyncResult>

    /**
     * Takes a single lastSyncTime instead of a range and limit, and returns the same SyncResult
     * shape as the other two sync calls.
     */
    @GET("/v38/patients/{patientId}/sync")
    suspend fun sync(@Path("patientId") patientId:Long, @Query("lastSyncTime") lastSyncTime: Long ) : ApiResult<SyncResult>

    /**
     * Sleep events have create, update and delete calls under /sleep and /sleep/{eventId}. Unlike
     * most deletes in this interface, deleteSleep returns a validated SleepEvent.
     */
    @POST("/v36/patients/{patientId}/sleep")
    suspend fun recordSleep(@Path("patientId") patientId: Long, @Body request: SleepEventRequest): ApiResult<ValidatedEntity<SleepEvent>>

    @PUT("/v36/patients/{patientId}/sleep/{eventId}")
    suspend fun updateSleep(@Path("patientId") patientId: Long, @Path("eventId") eventId: Long, @Body request: SleepEventRequest): ApiResult<ValidatedEntity<SleepEvent>>

    @DELETE("/v36/patients/{patientId}/sleep/{eventId}")
    suspend fun deleteSleep(@Path("patientId") patientId: Long, @Path("eventId") eventId: Long): ApiResult<ValidatedEntity<SleepEvent>>

    /**
     * The sleep habit is a single resource per patient with no id segment, so it is read with GET
     * and replaced with PUT on the same path.
     */
    @PUT("/v36/patients/{patientId}/sleepHabit")
    suspend fun updateSleepHabit(@Path("patientId") patientId: Long, @Body request: SleepHabitRequest): ApiResult<ValidatedEntity<SleepHabit>>

    @GET("/v36/patients/{patientId}/sleepHabit")
    suspend fun findSleepHabit( @Path("patientId") patientId: Long): ApiResult<SleepHabit>

    /**
     * The response is decoded as a plain string-to-string map.
     */
    @GET("/v36/patients/{patientId}/config")
    suspend fun getConfig(@Path("patientId") patientId: Long): ApiResult<Map<String, String>>

    /**
     * Latitude and longitude go into the path through their string conversion, by default
     * Double.toString. So 52.5 becomes "52.5", while a very small value such as 0.00001 becomes
     * "1.0E-5". The time window travels as the startTimestamp and endTimestamp query parameters.
     */
    @GET("/v36/patients/{patientId}/migraineRisk/coords/{latitude}/{longitude}")
    suspend fun findRisk(@Path("patientId") patientId: Long, @Path("latitude") latitude: Double, @Path("longitude") longitude: Double, @Query("startTimestamp") startTimestamp: Long, @Query("endTimestamp") endTimestamp: Long): ApiResult<List<Risk>>

    /**
     * Health events mirror migraines: POST to the collection here, and PUT and DELETE on
     * /healthEvents/{eventId} further down. Create and update use different parameter types.
     */
    @POST("/v36/patients/{patientId}/healthEvents")
    suspend fun recordHealthEvent(@Path("patientId") patientId: Long, @Body parameters: RecordHealthEventParameters): ApiResult<ValidatedEntity<HealthEvent>>

    /**
     * Fills both contentType and eventId into the path, for example
     * /v36/patients/7/share/migraine/42. getShareContent below reads shared content by a uid
     * alone, without a patient id.
     */
    @GET("/v36/patients/{patientId}/share/{contentType}/{eventId}")
    suspend fun shareContent(@Path("patientId") patientId: Long, @Path("contentType") contentType: String, @Path("eventId") eventId: Long?): ApiResult<CreateShareContentResponse>

    @GET("/v36/share/{uid}")
    suspend fun getShareContent(@Path("uid") uid: String): ApiResult<GetShareContentResponse>

    /**
     * Returns no value, so the outcome of the delete is not reported back through a result object.
     */
    @DELETE("/v36/patients/{patientId}/migraines/{eventId}")
    suspend fun deleteMigraine(@Path("patientId") patientId: Long, @Path("eventId") eventId: Long)

    @DELETE("/v36/patients/{patientId}/healthEvents/{eventId}")
    suspend fun deleteHealthEvent(@Path("patientId") patientId: Long, @Path("eventId") eventId: Long)

    /**
     * Reuses RecordMigraineParameters, so any field added for recording a migraine is also sent on
     * update.
     */
    @PUT("/v36/patients/{patientId}/migraines/{eventId}")
    suspend fun updateMigraine(@Path("patientId") patientId: Long, @Path("eventId") eventId: Long, @Body parameters: RecordMigraineParameters): ApiResult<ValidatedEntity<MigraineEvent>>

    @PUT("/v36/patients/{patientId}/healthEvents/{eventId}")
    suspend fun updateHealthEvent(@Path("patientId") patientId: Long, @Path("eventId") eventId: Long, @Body parameters: UpdateHealthEventParameters): ApiResult<ValidatedEntity<HealthEvent>>

    /**
     * Uses PATCH and sends only the shareable value, as a raw String body. The updated event comes
     * back without the ValidatedEntity wrapper used by the other migraine calls, and the path
     * names the patient segment userId.
     */
    @PATCH("/v36/patients/{userId}/migraines/{serverId}/shareable")
    suspend fun updateShareableStatus(@Path("userId") userId: Long, @Path("serverId") serverId: Long, @Body shareable: String): ApiResult<MigraineEvent>

    /**
     * Voice recordings have create, delete and list endpoints but no update; creation returns the
     * recording directly.
     */
    @POST("/v36/patients/{patientId}/voiceRecordings")
    suspend fun createVoiceRecording(@Path("patientId") patientId: Long, @Body parameters: CreateVoiceRecordingParameters): ApiResult<VoiceRecording>

    @DELETE("/v36/patients/{patientId}/voiceRecordings/{recordingId}")
    suspend fun deleteVoiceRecording(@Path("patientId") patientId: Long, @Path("recordingId") recordingId: Long)

    @GET("/v36/patients/{patientId}/voiceRecordings")
    suspend fun getVoiceRecordings(@Path("patientId") patientId: Long): ApiResult<List<VoiceRecording>>

    /**
     * The doctor endpoints sit under /v36/doctors and take no patient id.
     */
    @GET("/v36/doctors/listAdminAreas")
    suspend fun getListOfAdminAreas(): ApiResult<List<AdminAreaResponse>>

    @GET("/v36/doctors/findByEmail")
    suspend fun findByEmail(@Query("email") email: String): ApiResult<List<DoctorResponse>>

    /**
     * A null name is omitted from the query, while clinic, countryCode and
     * administrativeAreaLevel1Code are always sent.
     */
    @GET("/v36/doctors/suggestDoctors")
    suspend fun suggestDoctors(@Query("name") name: String?, @Query("clinic") clinic: String, @Query("countryCode") countryCode: String, @Query("administrativeAreaLevel1Code") administrativeAreaLevel1Code: String): ApiResult<List<DoctorResponse>>

    /**
     * Calls the same suggestDoctors path as the method above, without the name parameter, and
     * decodes the response as a list of ClinicResponse instead of DoctorResponse. Any change to
     * that endpoint affects both methods.
     */
    @GET("/v36/doctors/suggestDoctors")
    suspend fun suggestClinic(@Query("clinic") clinic: String, @Query("countryCode") countryCode: String, @Query("administrativeAreaLevel1Code") administrativeAreaLevel1Code: String): ApiResult<List<ClinicResponse>>

    /**
     * Each patient-editable list follows one pattern: POST to the collection, PUT and DELETE on
     * /{id}, and GET and PUT on the literal /ordering segment. The lists are relief actions,
     * auras, relief medications, affected activities, locations, symptoms, triggers and attack
     * types. The order is always exchanged as a NamedPatientCustomizableOrder. Daily pain triggers
     * have create, update and delete calls but no ordering.
     */
    @POST("/v36/patients/{patientId}/reliefActions")
    suspend fun createReliefAction(@Path("patientId") patientId: Long, @Body reliefAction: PainReliefAction): ApiResult<ValidatedEntity<PainReliefAction>>

    @PUT("/v36/patients/{patientId}/reliefActions/{reliefActionId}")
    suspend fun updateReliefAction(@Path("patientId") patientId: Long, @Path("reliefActionId") reliefActionId: Long, @Body reliefAction: PainReliefAction): ApiResult<ValidatedEntity<PainReliefAction>>

    @DELETE("/v36/patients/{patientId}/reliefActions/{reliefActionId}")
    suspend fun deleteReliefAction(@Path("patientId") patientId: Long, @Path("reliefActionId") reliefActionId: Long)

    /**
     * The ordering paths share the /reliefActions prefix with the id paths but use the literal
     * segment ordering, so this GET reads the order rather than a single action.
     */
    @GET("/v36/patients/{patientId}/reliefActions/ordering")
    suspend fun findPainReliefActionOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    /**
     * The saved order is returned wrapped in ValidatedEntity, like the other write calls for these
     * lists.
     */
    @PUT("/v36/patients/{patientId}/reliefActions/ordering")
    suspend fun updatePainReliefActionOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    @POST("/v36/patients/{patientId}/auras")
    suspend fun createAura(@Path("patientId") patientId: Long, @Body aura: PatientAura): ApiResult<ValidatedEntity<PatientAura>>

    @PUT("/v36/patients/{patientId}/auras/{auraId}")
    suspend fun updateAura(@Path("patientId") patientId: Long, @Path("auraId") auraId: Long, @Body aura: PatientAura): ApiResult<ValidatedEntity<PatientAura>>

    @DELETE("/v36/patients/{patientId}/auras/{auraId}")
    suspend fun deleteAura(@Path("patientId") patientId: Long, @Path("auraId") auraId: Long)

    @GET("/v36/patients/{patientId}/auras/ordering")
    suspend fun findPatientAuraOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/auras/ordering")
    suspend fun updatePatientAuraOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    /**
     * The URL segment is reliefMedications while the method and type names say Medication.
     * Preventive medications use a separate path under the v38 prefix further down.
     */
    @POST("/v36/patients/{patientId}/reliefMedications")
    suspend fun createMedication(@Path("patientId") patientId: Long, @Body medication: Medication): ApiResult<ValidatedEntity<Medication>>

    @PUT("/v36/patients/{patientId}/reliefMedications/{medId}")
    suspend fun updateMedication(@Path("patientId") patientId: Long, @Path("medId") medId: Long, @Body medication: Medication): ApiResult<ValidatedEntity<Medication>>

    @DELETE("/v36/patients/{patientId}/reliefMedications/{medId}")
    suspend fun deleteMedication(@Path("patientId") patientId: Long, @Path("medId") medId: Long)

    @GET("/v36/patients/{patientId}/reliefMedications/ordering")
    suspend fun findMedicationOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/reliefMedications/ordering")
    suspend fun updateMedicationOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    @POST("/v36/patients/{patientId}/affectedActivities")
    suspend fun createAffectedActivity(@Path("patientId") patientId: Long, @Body activity: PatientActivity): ApiResult<ValidatedEntity<PatientActivity>>

    @PUT("/v36/patients/{patientId}/affectedActivities/{activityId}")
    suspend fun updateActivity(@Path("patientId") patientId: Long, @Path("activityId") activityId: Long, @Body activity: PatientActivity): ApiResult<ValidatedEntity<PatientActivity>>

    @DELETE("/v36/patients/{patientId}/affectedActivities/{activityId}")
    suspend fun deleteActivity(@Path("patientId") patientId: Long, @Path("activityId") activityId: Long)

    @GET("/v36/patients/{patientId}/affectedActivities/ordering")
    suspend fun findPatientActivityOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/affectedActivities/ordering")
    suspend fun updatePatientActivityOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    @POST("/v36/patients/{patientId}/locations")
    suspend fun createLocation(@Path("patientId") patientId: Long, @Body location: PatientLocation): ApiResult<ValidatedEntity<PatientLocation>>

    @PUT("/v36/patients/{patientId}/locations/{locationId}")
    suspend fun updateLocation(@Path("patientId") patientId: Long, @Path("locationId") locationId: Long, @Body location: PatientLocation): ApiResult<ValidatedEntity<PatientLocation>>

    @DELETE("/v36/patients/{patientId}/locations/{locationId}")
    suspend fun deleteLocation(@Path("patientId") patientId: Long, @Path("locationId") locationId: Long)

    @GET("/v36/patients/{patientId}/locations/ordering")
    suspend fun findPatientLocationOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/locations/ordering")
    suspend fun updatePatientLocationOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    @POST("/v36/patients/{patientId}/symptoms")
    suspend fun createSymptom(@Path("patientId") patientId: Long, @Body symptom: Symptom): ApiResult<ValidatedEntity<Symptom>>

    @PUT("/v36/patients/{patientId}/symptoms/{symptomId}")
    suspend fun updateSymptom(@Path("patientId") patientId: Long, @Path("symptomId") symptomId: Long, @Body symptom: Symptom): ApiResult<ValidatedEntity<Symptom>>

    @DELETE("/v36/patients/{patientId}/symptoms/{symptomId}")
    suspend fun deleteSymptom(@Path("patientId") patientId: Long, @Path("symptomId") symptomId: Long)

    @GET("/v36/patients/{patientId}/symptoms/ordering")
    suspend fun findSymptomOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/symptoms/ordering")
    suspend fun updateSymptomOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    /**
     * Triggers are the only list whose create and update send a dedicated PainTriggerRequestBody.
     * They receive a PainTrigger with a star-projected type argument, so callers cannot rely on
     * the concrete generic type of the returned trigger.
     */
    @POST("/v36/patients/{patientId}/triggers")
    suspend fun createTrigger(@Path("patientId") patientId: Long,@Body request: PainTriggerRequestBody): ApiResult<ValidatedEntity<PainTrigger<*>>>

    @PUT("/v36/patients/{patientId}/triggers/{triggerId}")
    suspend fun updateTrigger(@Path("patientId") patientId: Long,@Path("triggerId") triggerId:Long, @Body request: PainTriggerRequestBody): ApiResult<ValidatedEntity<PainTrigger<*>>>

    @DELETE("/v36/patients/{patientId}/triggers/{triggerId}")
    suspend fun deleteTrigger(@Path("patientId") patientId: Long, @Path("triggerId") triggerId: Long)

    @GET("/v36/patients/{patientId}/triggers/ordering")
    suspend fun findPainTriggerOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/triggers/ordering")
    suspend fun updatePainTriggerOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    /**
     * The exportType value is placed in the path through the converter's string conversion, by
     * default its toString. The export settings travel in the body.
     */
    @POST("/v36/patients/{patientId}/migraines/export/{exportType}")
    suspend fun exportMigraineListing(@Path("patientId") patientId: Long, @Path("exportType") exportType: ExportType, @Body parameters: ExportParameters): ApiResult<MigraineListExportLinks>

    /**
     * Deleting and uploading the profile image (uploadProfileImage below) both use the v38 prefix
     * and share the /profile-image path.
     */
    @DELETE("/v38/patients/{patientId}/profile-image")
    suspend fun deleteProfileImage(@Path("patientId") patientId: Long)

    @GET("/v36/patients/{patientId}/attackTypes/ordering")
    suspend fun findAttackTypeOrder(@Path("patientId") patientId: Long): ApiResult<NamedPatientCustomizableOrder>

    @PUT("/v36/patients/{patientId}/attackTypes/ordering")
    suspend fun updateAttackTypesOrder(@Path("patientId") patientId: Long, @Body order: NamedPatientCustomizableOrder): ApiResult<ValidatedEntity<NamedPatientCustomizableOrder>>

    @PUT("/v36/patients/{patientId}/attackTypes/{attackTypeId}")
    suspend fun updateAttackType(@Path("patientId") patientId: Long, @Path("attackTypeId") attackTypeId: Long, @Body attackType: AttackType): ApiResult<ValidatedEntity<AttackType>>

    @DELETE("/v36/patients/{patientId}/attackTypes/{attackId}")
    suspend fun deleteAttackType(@Path("patientId") patientId: Long, @Path("attackId") attackId: Long)

    @POST("/v36/patients/{patientId}/attackTypes")
    suspend fun createAttackType(@Path("patientId") patientId: Long, @Body attackType: AttackType): ApiResult<ValidatedEntity<AttackType>>

    @POST("/v36/patients/{patientId}/dailyPainTriggers")
    suspend fun createDailyPainTrigger(@Path("patientId") patientId: Long, @Body dailyPainTrigger: DailyPainTrigger): ApiResult<ValidatedEntity<DailyPainTrigger>>

    @PUT("/v36/patients/{patientId}/dailyPainTriggers/{triggerId}")
    suspend fun updateDailyPainTrigger(@Path("patientId") patientId: Long, @Path("triggerId") triggerId: Long, @Body dailyPainTrigger: DailyPainTrigger): ApiResult<ValidatedEntity<DailyPainTrigger>>

    @DELETE("/v36/patients/{patientId}/dailyPainTriggers/{triggerId}")
    suspend fun deleteDailyPainTrigger(@Path("patientId") patientId: Long, @Path("triggerId") triggerId: Long)

    /**
     * PATCH with the settings object as body; the response is decoded back into the same parameter
     * type.
     */
    @PATCH("/v36/patients/{patientId}/wizardStepsSetting")
    suspend fun updateWizardStepSetting(@Path("patientId") patientId: Long, @Body parameters: WizardStepSettingParameters): ApiResult<WizardStepSettingParameters>

    @Multipart
    @PUT("/v38/patients/{patientId}/profile-image")
    suspend fun uploadProfileImage(@Path("patientId") patientId: Long, @Part image: MultipartBody.Part): ApiResult<Patient>

    /**
     * deviceId is a String path segment, unlike the numeric patient ids. appVersion and
     * appVersionCode are both appended as query parameters, for example
     * ?appVersion=1.2&appVersionCode=12.
     */
    @PUT("/v36/devices/{deviceId}")
    suspend fun updateDeviceDetails(@Path("deviceId") deviceId: String, @Query("appVersion") appVersion: String, @Query("appVersionCode") appVersionCode: Int, @Body device: Device): ApiResult<ValidatedEntity<Device>>

    /**
     * Results come back as a map with Long keys. The timezone is sent as an Int query parameter
     * alongside the start and end of the window.
     */
    @GET("/v36/weather/forecast/{latitude}/{longitude}")
    suspend fun weatherForecast(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double, @Query("startTimestamp") startTimestamp: Long, @Query("endTimestamp") endTimestamp: Long , @Query("timezone") timezone: Int): ApiResult<Map<Long, Weather>>

    /**
     * Same shape as weatherForecast, but under /weather/pressure/coords and decoded into Pressure
     * values.
     */
    @GET("/v36/weather/pressure/coords/{latitude}/{longitude}")
    suspend fun pressureForecast(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double, @Query("startTimestamp") startTimestamp: Long, @Query("endTimestamp") endTimestamp: Long, @Query("timezone") timezone: Int): ApiResult<Map<Long, Pressure>>

    /**
     * Single-point lookup: it takes one timestamp instead of a window and returns one Weather.
     */
    @GET("/v36/weather/coords/{latitude}/{longitude}")
    suspend fun findWeather(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double, @Query("timestamp") timestamp: Long): ApiResult<Weather>

    /**
     * The suggestion kind is a free string path segment; name, language and limit are all required
     * query parameters.
     */
    @GET("/v38/suggestions/{type}")
    suspend fun findNameSuggestions(@Path("type") type: String, @Query("name") name: String, @Query("language") language: String, @Query("limit") limit: Int): ApiResult<List<NameFrequency>>

    /**
     * Only the coordinate variant takes a language, and a null lang is dropped from the query.
     * Both nearby calls name their window start and end, rather than the startTimestamp and
     * endTimestamp used by the weather calls.
     */
    @GET("/v36/nearby/coords/{latitude}/{longitude}")
    suspend fun findNearbySummaryByCoordinates(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double, @Query("start") start: Long, @Query("end") end: Long, @Query("lang") lang:String?): ApiResult<CityMigraineSummary>

    /**
     * Country and city are inserted into the path. Retrofit percent-encodes path values by
     * default, so a space in a city name becomes %20 in the URL.
     */
    @GET("/v36/nearby/city/{country}/{city}")
    suspend fun findNearbySummaryByCityName(@Path("country") country: String, @Path("city") city: String, @Query("start") start: Long, @Query("end") end: Long): ApiResult<CityMigraineSummary>

    @GET("/v36/patients/{userId}/activeSubscription")
    suspend fun getActiveSubscription(@Path("userId") userId: Long): ApiResult<UserSubscriptionStatusResponse>

    /**
     * campaignId is the only optional parameter and is left out of the URL when null; the other
     * four are always sent.
     */
    @GET("/v36/json-cards/subscription-carousell")
    suspend fun getCarouselData(@Query("sourceName") sourceName: String, @Query("lang") lang: String, @Query("cardType") cardType: String, @Query("platform") platform: String, @Query("campaignId") campaignId: String?): ApiResult<List<SubscriptionData>>

    /**
     * Four log kinds (pain intensity, symptom variation, medication intake and relief) share the
     * same POST /health-logs and PUT /health-logs/{logId} paths. They are told apart only by the
     * request body type sent and the entity type the response is decoded into. Sync and delete
     * instead carry the kind as a string.
     */
    @POST("/v36/patients/{patientId}/health-logs")
    suspend fun createPainIntensityLog(@Path("patientId") patientId: Long, @Body request: PainIntensityLogRequest):ApiResult<ValidatedEntity<PainIntensityLogEntity>>

    /**
     * When the caller omits name, Kotlin fills in the default at the call site, so a plain call
     * sends ?name=healthlog.pain_intensity. The other sync methods differ only in this default and
     * in the decoded entity type.
     */
    @GET("/v36/patients/{patientId}/health-logs/sync")
    suspend fun syncPainIntensityLogs(@Path("patientId")patientId: Long, @Query("name") name:String = "healthlog.pain_intensity"): ApiResult<BaseLogsResponse<PainIntensityLogEntity>>

    @PUT("/v36/patients/{patientId}/health-logs/{logId}")
    suspend fun updatePainIntensityLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Body request: PainIntensityLogRequest):ApiResult<ValidatedEntity<PainIntensityLogEntity>>

    @DELETE("/v36/patients/{patientId}/health-logs/{logType}/{logId}")
    suspend fun deletePainIntensityLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Path("logType")logType:String = "healthlog.pain_intensity")

    @POST("/v36/patients/{patientId}/health-logs")
    suspend fun createSymptomVariationLog(@Path("patientId") patientId: Long, @Body request: SymptomVariationLogRequest):ApiResult<ValidatedEntity<SymptomVariationLogEntity>>

    @GET("/v36/patients/{patientId}/health-logs/sync")
    suspend fun syncSymptomVariationLogs(@Path("patientId")patientId: Long, @Query("name") name:String = "healthlog.symptom_intensity"): ApiResult<BaseLogsResponse<SymptomVariationLogEntity>>

    @PUT("/v36/patients/{patientId}/health-logs/{logId}")
    suspend fun updateSymptomVariationLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Body request: SymptomVariationLogRequest):ApiResult<ValidatedEntity<SymptomVariationLogEntity>>

    @DELETE("/v36/patients/{patientId}/health-logs/{logType}/{logId}")
    suspend fun deleteSymptomVariationLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Path("logType")logType:String = "healthlog.symptom_intensity")

    @POST("/v36/patients/{patientId}/health-logs")
    suspend fun createMedicationIntakeLog(@Path("patientId") patientId: Long, @Body request: MedicationIntakeLogRequest):ApiResult<ValidatedEntity<MedicationIntakeLogEntity>>

    @GET("/v36/patients/{patientId}/health-logs/sync")
    suspend fun syncMedicationIntakeLogs(@Path("patientId")patientId: Long, @Query("name") name:String = "healthlog.medication_intake"): ApiResult<BaseLogsResponse<MedicationIntakeLogEntity>>

    @PUT("/v36/patients/{patientId}/health-logs/{logId}")
    suspend fun updateMedicationIntakeLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Body request: MedicationIntakeLogRequest):ApiResult<ValidatedEntity<MedicationIntakeLogEntity>>

    @DELETE("/v36/patients/{patientId}/health-logs/{logType}/{logId}")
    suspend fun deleteMedicationIntakeLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Path("logType")logType:String = "healthlog.medication_intake")

    /**
     * Preventive medications use the v38 prefix and name the patient segment userId. They have
     * create, update and delete calls but, unlike the relief medications above, no ordering
     * endpoint.
     */
    @POST("/v38/patients/{userId}/preventiveMedications")
    suspend fun createPreventiveMedication(@Path("userId") userId: Long, @Body medication: PreventiveMedicationEntity) : ApiResult<ValidatedEntity<PreventiveMedicationEntity>>

    @PUT("/v38/patients/{userId}/preventiveMedications/{medicationId}")
    suspend fun updatePreventiveMedication(@Path("userId") userId: Long, @Path("medicationId") medicationId: Long, @Body medication: PreventiveMedicationEntity): ApiResult<ValidatedEntity<PreventiveMedicationEntity>>

    @DELETE("/v38/patients/{userId}/preventiveMedications/{medicationId}")
    suspend fun deletePreventiveMedication(@Path("userId") userId: Long, @Path("medicationId") medicationId: Long)

    /**
     * Relief logs use the shared health-log paths; their default kind string is
     * healthlog.relief_action for both sync and delete.
     */
    @POST("/v36/patients/{patientId}/health-logs")
    suspend fun createReliefLog(@Path("patientId") patientId: Long, @Body request: ReliefLogRequest):ApiResult<ValidatedEntity<ReliefEntryLogEntity>>

    @GET("/v36/patients/{patientId}/health-logs/sync")
    suspend fun syncReliefLogs(@Path("patientId")patientId: Long, @Query("name") name:String = "healthlog.relief_action"): ApiResult<BaseLogsResponse<ReliefEntryLogEntity>>

    @PUT("/v36/patients/{patientId}/health-logs/{logId}")
    suspend fun updateReliefLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Body request: ReliefLogRequest):ApiResult<ValidatedEntity<ReliefEntryLogEntity>>

    @DELETE("/v36/patients/{patientId}/health-logs/{logType}/{logId}")
    suspend fun deleteReliefLog(@Path("patientId") patientId: Long, @Path("logId") logId:Long, @Path("logType")logType:String = "healthlog.relief_action")

    /**
     * Although it reads cards, this is a POST: cardType goes in the query and the card parameters
     * travel in the body, for example /v36/patients/7/homeCard?cardType=x.
     */
    @POST("/v36/patients/{patientId}/homeCard")
    suspend fun getHomeCards(@Path("patientId") patientId: Long, @Query("cardType") cardType: String, @Body parameters: GetHomeCardParameters): ApiResult<GetHomeCardResponse>

    /**
     * Takes only the patient id and sends no filters.
     */
    @GET("/v36/patients/{patientId}/advancedReports")
    suspend fun getAdvancedReports(@Path("patientId") patientId: Long): ApiResult<GetAdvancedReportsResponse>
}
