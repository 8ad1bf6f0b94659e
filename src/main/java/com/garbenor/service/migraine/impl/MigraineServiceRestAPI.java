/*
 * Declares the migraine service's HTTP end-points as a Retrofit interface. Retrofit builds an
 * implementation at run time that turns each call into a request: it fills each {name} segment
 * from the matching @Path argument, appends @Query arguments to the URL and serialises the @Body
 * argument. No method takes a callback, so every call returns its result directly and blocks the
 * calling thread until the reply arrives or the call fails. Most end-points sit under a patient
 * id, and each patient-owned collection (locations, triggers, symptoms, auras, activities,
 * medications, relief actions, sleep) has find, create, update and delete. Most replies are
 * wrapped in ApiResult; some deletes and the HTML export return the raw Response.
 */
package com.garbenor.service.migraine.impl;

import com.garbenor.api.EntityEnvelope;
import com.garbenor.api.LoginResult;
import com.garbenor.service.common.rest.ApiResult;
import com.garbenor.service.geolocation.model.Weather;
import com.garbenor.service.geolocation.DeviceLocation;
import com.garbenor.service.geolocation.DevicePressure;
import com.garbenor.service.migraine.AccessCode;
import com.garbenor.service.migraine.Device;
import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainReliefAction;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.Patient;
import com.garbenor.service.migraine.PatientActivity;
import com.garbenor.service.migraine.PatientAura;
import com.garbenor.service.migraine.PatientLocation;
import com.garbenor.service.migraine.Symptom;
import com.garbenor.service.migraine.SyncResult;
import com.garbenor.service.migraine.parameters.ApplyAccessCodeParameters;
import com.garbenor.service.migraine.parameters.CreatePatientParameters;
import com.garbenor.service.migraine.parameters.LoginParameters;
import com.garbenor.service.migraine.parameters.RecordMigraineParameters;
import com.garbenor.service.migraine.parameters.ResetPasswordParameters;
import com.garbenor.service.migraine.parameters.UpdatePatientParameters;
import com.garbenor.service.sleep.SleepHabit;
import com.garbenor.service.sleep.parameters.SleepHabitParameters;
import com.garbenor.service.sleep.parameters.SleepEventParameters;
import com.garbenor.service.sleep.SleepEvent;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST API for the migraine service (v14 end-points).
 * 
 */

public interface MigraineServiceRestAPI {

    /**
     * A plain GET with no arguments; the type argument is the boxed Long, so the server time
     * arrives as an object inside ApiResult rather than as a primitive.
     */
    @GET("/v14/time")
    ApiResult<Long> getServerTime();

    /**
     * The reset parameters travel in the request body, not as query parameters, so their values do
     * not appear in the URL.
     */
    @POST("/v14/login/reset")
    ApiResult<Boolean> reset(@Body ResetPasswordParameters parameters);

    /**
     * As with reset, the login parameters go in the body of a POST; the reply carries a
     * LoginResult rather than a plain flag.
     */
    @POST("/v14/login")
    ApiResult<LoginResult> login(@Body LoginParameters parameters);

    /**
     * Takes no argument and sends no body, so nothing in this signature identifies the session
     * being ended.
     */
    @POST("/v14/logout")
    ApiResult<Void> logout();

    /**
     * The device id is a String path segment, unlike the numeric patient ids elsewhere; appVersion
     * rides in the query string next to the device body.
     */
    @PUT("/v14/devices/{deviceId}")
    ApiResult<EntityEnvelope<Device>> updateDeviceDetails(@Path("deviceId") String deviceId,
                                               @Query("appVersion") String appVersion, @Body Device deviceDetails);

    /**
     * The patient id in the path picks the record; the body holds the new values, and the reply
     * wraps the updated Patient in an EntityEnvelope.
     */
    @PUT("/v14/patients/{patientId}")
    ApiResult<EntityEnvelope<Patient>> updatePatient(@Path("patientId") long patientId,
                                          @Body UpdatePatientParameters parameters);

    /**
     * Creation and lookup return a bare Patient, not an EntityEnvelope as the update does, so
     * callers unwrap the two replies differently.
     */
    @POST("/v14/patients")
    ApiResult<Patient> createPatient(@Body CreatePatientParameters parameters);

    @GET("/v14/patients/{patientId}")
    ApiResult<Patient> findPatient(@Path("patientId") long patientId);

    /**
     * Sends a whole list of readings in one POST and gets back one envelope per reading in a list.
     */
    @POST("/v14/pressure")
    ApiResult<List<EntityEnvelope<DevicePressure>>> recordDevicePressure(@Body List<DevicePressure> pressure);

    @POST("/v14/locations")
    ApiResult<EntityEnvelope<DeviceLocation>> recordDeviceLocation(@Body DeviceLocation location);

    /**
     * Recording and updating a migraine share RecordMigraineParameters; the update also names the
     * existing event by eventId under the same patient.
     */
    @POST("/v14/patients/{patientId}/migraines")
    ApiResult<EntityEnvelope<MigraineEvent>> recordMigraine(@Path("patientId") long patientId,
                                                 @Body RecordMigraineParameters parameters);

    @PUT("/v14/patients/{patientId}/migraines/{eventId}")
    ApiResult<EntityEnvelope<MigraineEvent>> updateMigraine(
                                                 @Path("patientId") long patientId,
                                                 @Path("eventId") long eventId,
                                                 @Body RecordMigraineParameters parameters);

    /**
     * Unlike most deletes in this interface, this one returns an ApiResult wrapping the deleted
     * event instead of a raw Response.
     */
    @DELETE("/v14/patients/{patientId}/migraines/{eventId}")
    ApiResult<EntityEnvelope<MigraineEvent>> deleteMigraine(
                                                 @Path("patientId") long patientId,
                                                 @Path("eventId") long eventId);

    /**
     * Shares its path with exportMigraineListing; the two differ only in the headers sent and the
     * reply expected.
     */
    @GET("/v14/patients/{patientId}/migraines")
    ApiResult<List<MigraineEvent>> findPastMigraines(@Path("patientId") long patientId);

    /**
     * Same path as findPastMigraines, but the text/html Accept header asks for an HTML listing,
     * and the raw Response is returned so the caller reads the body itself instead of having it
     * converted; locale is added as a query parameter.
     */
    @GET("/v14/patients/{patientId}/migraines")
    @Headers({ "Accept: text/html", "Content-Type: text/html" })
    Response exportMigraineListing(@Path("patientId") long patientId,
                                   @Query("locale") String locale);

    /**
     * Overloaded with the latitude/longitude form; Java picks the overload by argument types, so a
     * String argument selects this device-based path.
     */
    @GET("/v14/weather/{deviceId}")
    ApiResult<Weather> findWeather(@Path("deviceId") String deviceId,
                                   @Query("timestamp") long eventTimestamp);

    /**
     * Two doubles select this overload; each is written into its own path segment, so latitude
     * -33.5 and longitude 151.2 give /weather/-33.5/151.2, with the event time in the query
     * string.
     */
    @GET("/v14/weather/{latitude}/{longitude}")
    ApiResult<Weather> findWeather(@Path("latitude") double latitude,
                                   @Path("longitude") double longitude,
                                   @Query("timestamp") long eventTimestamp);

    // Patient locations end-points

    @GET("/v14/patients/{patientId}/locations")
    ApiResult<List<PatientLocation>> findLocations(@Path("patientId") long patientId);

    /**
     * Creation posts to the collection path, while update and delete add the item's id as a second
     * path segment under the same patient.
     */
    @POST("/v14/patients/{patientId}/locations")
    ApiResult<EntityEnvelope<PatientLocation>> createLocation(@Path("patientId") long patientId,
                                                   @Body PatientLocation location);

    /**
     * Both ids come from the path; the body holds the location's new state.
     */
    @PUT("/v14/patients/{patientId}/locations/{locationId}")
    ApiResult<EntityEnvelope<PatientLocation>> updateLocation(@Path("patientId") long patientId,
                                                   @Path("locationId") long locationId,
                                                   @Body PatientLocation location);

    /**
     * Returns the raw Response, so the caller checks the HTTP status itself; the same pattern
     * holds for the trigger, symptom, aura, activity, medication and relief-action deletes.
     */
    @DELETE("/v14/patients/{patientId}/locations/{locationId}")
    Response deleteLocation(@Path("patientId") long patientId,
                            @Path("locationId") long locationId);

    // Triggers end-points

    @GET("/v14/patients/{patientId}/triggers")
    ApiResult<List<PainTrigger>> findTriggers(@Path("patientId") long patientId);

    /**
     * Follows the location pattern: POST to the patient's collection for a new trigger, PUT and
     * DELETE on /triggers/{triggerId} for an existing one.
     */
    @POST("/v14/patients/{patientId}/triggers")
    ApiResult<EntityEnvelope<PainTrigger>> createTrigger(@Path("patientId") long patientId,
                                              @Body PainTrigger trigger);

    @PUT("/v14/patients/{patientId}/triggers/{triggerId}")
    ApiResult<EntityEnvelope<PainTrigger>> updateTrigger(@Path("patientId") long patientId,
                                              @Path("triggerId") long triggerId,
                                              @Body PainTrigger trigger);

    @DELETE("/v14/patients/{patientId}/triggers/{triggerId}")
    Response deleteTrigger(@Path("patientId") long patientId,
                           @Path("triggerId") long triggerId);

    // Symptoms end-points

    @GET("/v14/patients/{patientId}/symptoms")
    ApiResult<List<Symptom>> findSymptoms(@Path("patientId") long patientId);

    /**
     * Same create/update/delete layout as triggers, keyed by symptomId.
     */
    @POST("/v14/patients/{patientId}/symptoms")
    ApiResult<EntityEnvelope<Symptom>> createSymptom(@Path("patientId") long patientId,
                                          @Body Symptom symptom);

    @PUT("/v14/patients/{patientId}/symptoms/{symptomId}")
    ApiResult<EntityEnvelope<Symptom>> updateSymptom(@Path("patientId") long patientId,
                                          @Path("symptomId") long symptomId,
                                          @Body Symptom symptom);

    @DELETE("/v14/patients/{patientId}/symptoms/{symptomId}")
    Response deleteSymptom(@Path("patientId") long patientId,
                           @Path("symptomId") long symptomId);

    // Auras end-points

    @GET("/v14/patients/{patientId}/auras")
    ApiResult<List<PatientAura>> findAuras(@Path("patientId") long patientId);

    /**
     * Same layout again, keyed by auraId.
     */
    @POST("/v14/patients/{patientId}/auras")
    ApiResult<EntityEnvelope<PatientAura>> createAura(@Path("patientId") long patientId,
                                           @Body PatientAura aura);

    @PUT("/v14/patients/{patientId}/auras/{auraId}")
    ApiResult<EntityEnvelope<PatientAura>> updateAura(@Path("patientId") long patientId,
                                           @Path("auraId") long auraId,
                                           @Body PatientAura aura);

    @DELETE("/v14/patients/{patientId}/auras/{auraId}")
    Response deleteAura(@Path("patientId") long patientId,
                              @Path("auraId") long auraId);

    // Activities end-points

    @GET("/v14/patients/{patientId}/affectedActivities")
    ApiResult<List<PatientActivity>> findAffectedActivities(@Path("patientId") long patientId);

    /**
     * The path segment is affectedActivities, while the update and delete methods are named
     * updateActivity and deleteActivity.
     */
    @POST("/v14/patients/{patientId}/affectedActivities")
    ApiResult<EntityEnvelope<PatientActivity>> createAffectedActivity(@Path("patientId") long patientId,
                                                           @Body PatientActivity activity);

    @PUT("/v14/patients/{patientId}/affectedActivities/{activityId}")
    ApiResult<EntityEnvelope<PatientActivity>> updateActivity(@Path("patientId") long patientId,
                                                   @Path("activityId") long activityId,
                                                   @Body PatientActivity activity);

    @DELETE("/v14/patients/{patientId}/affectedActivities/{activityId}")
    Response deleteActivity(@Path("patientId") long patientId,
                                      @Path("activityId") long activityId);

    // Medications end-points

    @GET("/v14/patients/{patientId}/reliefMedications")
    ApiResult<List<Medication>> findReliefMedications(@Path("patientId") long patientId);

    /**
     * The collection path is reliefMedications, and items are addressed by medId.
     */
    @POST("/v14/patients/{patientId}/reliefMedications")
    ApiResult<EntityEnvelope<Medication>> createMedication(@Path("patientId") long patientId,
                                                @Body Medication medication);

    @PUT("/v14/patients/{patientId}/reliefMedications/{medId}")
    ApiResult<EntityEnvelope<Medication>> updateMedication(@Path("patientId") long patientId,
                                                @Path("medId") long medId,
                                                @Body Medication medication);

    @DELETE("/v14/patients/{patientId}/reliefMedications/{medId}")
    Response deleteMedication(@Path("patientId") long patientId,
                                        @Path("medId") long medId);

    // Relief Actions

    @GET("/v14/patients/{patientId}/reliefActions")
    ApiResult<List<PainReliefAction>> findReliefActions(@Path("patientId") long patientId);

    /**
     * Relief actions follow the same layout, keyed by reliefActionId.
     */
    @POST("/v14/patients/{patientId}/reliefActions")
    ApiResult<EntityEnvelope<PainReliefAction>> createReliefAction(@Path("patientId") long patientId,
                                                        @Body PainReliefAction reliefAction);

    @PUT("/v14/patients/{patientId}/reliefActions/{reliefActionId}")
    ApiResult<EntityEnvelope<PainReliefAction>> updateReliefAction(@Path("patientId") long patientId,
                                                        @Path("reliefActionId") long reliefActionId,
                                                        @Body PainReliefAction reliefAction);

    @DELETE("/v14/patients/{patientId}/reliefActions/{reliefActionId}")
    Response deleteReliefAction(@Path("patientId") long patientId,
                                          @Path("reliefActionId") long reliefActionId);

    // Sleep end-points

    @POST("/v14/patients/{patientId}/sleep")
    ApiResult<EntityEnvelope<SleepEvent>> recordSleep(@Path("patientId") long patientId,
                                           @Body SleepEventParameters parameters);

    /**
     * Sleep events use SleepEventParameters for both record and update, mirroring the migraine
     * end-points.
     */
    @PUT("/v14/patients/{patientId}/sleep/{eventId}")
    ApiResult<EntityEnvelope<SleepEvent>> updateSleep(
                                           @Path("patientId") long patientId,
                                           @Path("eventId") long eventId,
                                           @Body SleepEventParameters parameters);

    /**
     * Like deleteMigraine, returns the deleted event inside an ApiResult rather than a raw
     * Response.
     */
    @DELETE("/v14/patients/{patientId}/sleep/{eventId}")
    ApiResult<EntityEnvelope<SleepEvent>> deleteSleep(
                                           @Path("patientId") long patientId,
                                           @Path("eventId") long eventId);

    @GET("/v14/patients/{patientId}/sleep")
    ApiResult<List<SleepEvent>> findSleep(@Path("patientId") long patientId);

    // Sleep Habit end points

    @GET("/v14/patients/{patientId}/sleepHabit")
    ApiResult<SleepHabit> findSleepHabit(@Path("patientId") long patientId);

    /**
     * PUT to sleepHabit carries no item id, so it addresses a single habit record per patient, the
     * same one findSleepHabit reads.
     */
    @PUT("/v14/patients/{patientId}/sleepHabit")
    ApiResult<EntityEnvelope<SleepHabit>> updateSleepHabit(@Path("patientId") long patientId,
                                                @Body SleepHabitParameters parameters);

    /**
     * lastSyncTime is sent as a long in the query string; the reply is a single SyncResult for the
     * patient.
     */
    @GET("/v14/patients/{patientId}/sync")
    ApiResult<SyncResult> sync(@Path("patientId") long patientId,
                               @Query("lastSyncTime") long lastSyncTime);

    /**
     * The code is a String placed in the path; Retrofit URL-encodes path values by default, so
     * characters such as spaces are escaped rather than changing the path.
     */
    @GET("/v14/accessCodes/{code}")
    ApiResult<AccessCode> findAccessCode(@Path("code") String code);

    /**
     * Applying a code posts its parameters under the patient's path and returns the resulting
     * AccessCode.
     */
    @POST("/v14/patients/{patientId}/accessCodes")
    ApiResult<AccessCode> applyAccessCode(@Path("patientId") long patientId,
                                @Body ApplyAccessCodeParameters parameters);
}
