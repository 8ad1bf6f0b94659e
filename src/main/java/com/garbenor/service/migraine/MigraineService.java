package com.garbenor.service.migraine;

import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.migraineapp.notifications.PressureAlert;
import com.garbenor.migraineapp.notifications.ReminderTime;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.service.home.HomeCardType;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport;
import com.garbenor.service.sleep.SleepConfirmationResult;

import services.jsoncards.ProgramInfo;
import cards.SubscriptionData;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import services.common.AccessToken;
import services.common.Coordinate;
import services.common.DuplicateEntityException;
import services.common.InvalidTokenException;
import services.common.LoginRequirement;
import services.common.LoginResult;
import services.common.Pressure;
import services.common.Syncable;
import services.common.Tuple;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.migraine.AppStatus;
import services.migraine.AttackType;
import services.migraine.CatchStatus;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.MigraineListExportLinks;
import services.migraine.NameFrequency;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.PreventiveMedicationEntity;
import services.migraine.Symptom;
import services.migraine.SyncResult;
import services.migraine.advancedReport.AdvancedReport;
import services.migraine.card.HomeCard;
import services.migraine.health.history.HealthEvent;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.marketPlace.response.UserSubscriptionStatusResponse;
import services.migraine.reports.MenstrualCycleReport;
import services.migraine.reports.PainIntensityReport;
import services.migraine.reports.PainPositionReport;
import services.migraine.reports.PeriodSummaryReport;
import services.migraine.reports.ReliefScaleReportItem;
import services.migraine.reports.SummaryStatisticsReport;
import services.migraine.reports.TimeSummaryReport;
import services.migraine.rest.client.response.BaseLogsResponse;
import services.migraine.risk.Risk;
import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepType;
import services.notification.Notification;
import services.notification.NotificationStatus;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;
import services.sleep.reports.SleepDurationReport;

/**
 * Contract for migraine, sleep, health log, notification, account and report operations. Many
 * calls return ValidatedEntity, so callers receive the entity together with its validation result.
 */
public interface MigraineService {
    /**
     * Interface fields are implicitly public static final. This single pool is therefore created
     * once, when the interface is initialized, and shared by every implementation and caller. A
     * cached pool has no thread limit: it reuses idle threads, starts new ones when none are free,
     * and ends threads that stay idle for 60 seconds.
     */
    Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Check the credential of the user to see if the provided credential is valid.
     * @param username username
     * @param password password
     * @return login result
     */
    LoginResult login(String username, String password);

    /**
     * Login to the migraine app server with whatever provide by Single Sign On.
     * @param accessToken access token from the identity provider
     * @return login result
     */
    LoginResult loginWithAccessToken(AccessToken accessToken);

    LoginRequirement currentLoginRequirement();
    
    
    /**
     * Deprecated, so keep it only for existing callers. Paging here is keyed by a listingTo date
     * plus a page size, not an offset.
     */
    @Deprecated
    List<MigraineEvent> loadNextPageForListing(Date listingTo, long recordsPerPage);
    /**
     * Returns a long, while countCompleteMigraines and the other period counts return int.
     */
    long countAllMigraines();
    List<MigraineEvent> findIncompleteMigraines();         
    List<MigraineEvent> findMigrainesInPeriod(Date fromDate, Date toDate, boolean fullPopulated);
    List<MigraineEvent> findAllMigrainesInThePast(long limit, long offset);
    /**
     * Limits here are long, while getOverlappingMigraineRecords takes an int limit.
     */
    List<MigraineEvent> findPastMigraines(Date listingFrom, long eventNumberLimit, boolean fullPopulated);
    List<MigraineEvent> findPastNonOverlappingMigraines(Date listingFrom, long eventNumberLimit, boolean fullPopulated);
    List<MigraineEvent> findUnacceptedMigraines();
    /**
     * Takes the same period and filter arguments as the next method, so callers can switch between
     * the two without changing their inputs.
     */
    List<MigraineEvent> findCompleteMigrainesInPeriodForAttackTypeFilter(Date fromDate, Date toDate, AttackTypeFilter attackTypeFilter);
    List<MigraineEvent> findMigrainesInPeriodForAttackTypeFilter(Date fromDate, Date toDate, AttackTypeFilter attackTypeFilter);

    List<MigraineEvent> getOverlappingMigraineRecords(int eventNumberLimit);

    /**
     * Takes a string client id, not the numeric id used by getMigraineByServerId.
     */
    List<MigraineEvent> getOverlappingRecordsWithMigraineById(String clientId);

    List<AttackTypeFilter> findAttackTypeFilters();

    
    /**
     * Adds a new attack type to the application.
     * @param newAttackType new attack type to be added
     * @return validation of the attack added
     */
    ValidatedEntity<AttackType> createAttackType(AttackType newAttackType);

    /**
     * Records a migraine of the user.
     * @param migraineEvent the migraine to be recorded
     * @return validation of the recorded migraine
     */

    ValidatedEntity<MigraineEvent> recordMigraineEvent(MigraineEvent migraineEvent);

    /**
     * Records a migraine of the user from a notification intent.
     * @param event the intent describing the migraine
     */
    Tuple<ValidatedEntity<MigraineEvent>, Boolean> recordMigraineEvent(NotificationIntent event);

    /**
     * An action that indicates that the user has caught a possible trigger of a
     * migraine.
     */
    void catchTrigger(PainTrigger catchTriggerAction, CatchStatus catchStatus);

    <T extends BaseLogEntity<T>> ValidatedEntity<T> createOrUpdateLog(T baseLog);

    /**
     * Updates the location of a migraine.
     * @param migraineEvent the migraine to be updated
     * @param latitude
     * @param longitude
     * @return validation of the updated migraine.
     */
    ValidatedEntity<MigraineEvent> recordMigraineLocation(MigraineEvent migraineEvent,
            final double latitude,
            final double longitude);

    /**
     *
     * @param migraineEvent
     * @param cloneParams
     * @return new cloned migraine event
     */
    MigraineEvent cloneMigraine(MigraineEvent migraineEvent, MigraineCloningParams cloneParams);

    void cloneMedicationLogs(MigraineEvent fromMigraine, MigraineEvent toMigraine);

    /**
     * Action that indicates that the user has uncaught a possible caught
     * trigger.
     */
    void uncatchTrigger(PainTrigger uncatchTriggerAction);

    /**
     * Creates a trigger of the user.
     * @param trigger the trigger to be added or updated
     * @return validation of the trigger
     */
    ValidatedEntity<PainTrigger> createTrigger(PainTrigger trigger);

    /**
     * Creates an action the user takes to relieve pain.
     * @param painReliefAction the pain relief to be used
     */
    ValidatedEntity<PainReliefAction> createReliefAction(PainReliefAction painReliefAction);

    /**
     * Creates a medication the user takes.
     * @param reliefMedication
     * @return new medication
     */
    ValidatedEntity<Medication> createReliefMedication(Medication reliefMedication);

    /**
     * Creates preventive medication and therapy records
     * @param reliefMedication preventive medication containing its name and notes
     * @return a validator with validated preventive medication
     */
    ValidatedEntity<PreventiveMedicationEntity> createPreventiveMedication(
            final PreventiveMedicationEntity reliefMedication);

    /**
     * An event that defines that the user is experiencing a new migraine
     * symptom.
     * @param symptom the new symptom the user may be experiencing
     * @return symptom recorded
     */
    ValidatedEntity<Symptom> createSymptom(Symptom symptom);

    /**
     * An event that defines that the user is experiencing an aura.
     * @return aura recorded
     */
    ValidatedEntity<PatientAura> createPatientAura(PatientAura patientAura);

    /**
     * An event that defines that the user is during an activity that can relate
     * to pain.
     * @return activity recorded
     */
    ValidatedEntity<PatientActivity> createPatientActivity(PatientActivity patientActivity);

    /**
     * Event for storing the location of a patient.
     * @return Location recorded
     */
    ValidatedEntity<PatientLocation> createLocation(PatientLocation patientLocation);

    /**
     * Retrieve the triggers of the user.
     * @return triggers
     */
    List<PainTrigger> findTriggers();
    List<Medication> getPastMedicationsFromDate(Date startDate);
   
    List<PainReliefAction> findReliefActions();

    List<Medication> findReliefMedications();
    List<AttackType> findAttackTypes();
    List<PatientAura> findPatientAuras();
    List<PatientActivity> findPatientActivities();
    List<PatientLocation> findLocations();
    /**
     * Returns a Set, so triggers that are equal by equals appear only once for the date.
     */
    Set<PainTrigger> findPotentialTriggers(Date date);
    List<PreventiveMedicationEntity> findPreventiveMedications();

    /**
     * Finds name suggestions for the given entity class.
     * @param query
     * @return name suggestions
     */
    List<Tuple<NameFrequency, Boolean>> findNameSuggestions(String query, 
                                          Class<? extends NamedPatientCustomizable> clz, 
                                          int limit);

    List<Symptom> findSymptoms();

    /**
     * Takes the trigger as a string, while catchTrigger and uncatchTrigger take PainTrigger
     * objects.
     */
    double getTriggerLikelihood(String trigger);

    /**
     * Each tuple pairs a trigger string with a Double, the same type getTriggerLikelihood returns
     * for a single trigger.
     */
    List<Tuple<String, Double>> getHighlyLikelyTriggers(Date startAt, Date endAt);

    List<Tuple<String, Double>> getLeastLikelyTriggers(Date startAt, Date endAt);

    /**
     * Takes the patient id explicitly, along with a location and a start and end date.
     */
    List<Risk> findRisk(long patientId, Coordinate location, Date startAt, Date endAt);

    /**
     * Migraine events are looked up either by a string client id or by a numeric server id.
     */
    MigraineEvent getMigraineByClientId(String clientId);
    MigraineEvent getMigraineByServerId(long serverId);

    MigraineEvent updateShareableStatus(long migraineId, long shareRequestId);
    /**
     * Two overloads: this one takes a coordinate and a long time directly, and the other takes a
     * whole migraine event.
     */
    Weather findWeather(Coordinate location, long measurementTime);
    Weather findWeather(MigraineEvent migraineEvent);

    Map<Long, Pressure> pressureForecast(Coordinate location,
            Date startAt,
            Date endAt);

    Tuple<Date, List<MedicationIntake>> getNextMedicationReminder(Date date);

    Map<Long, Weather> weatherForecast(Coordinate location,
            Date startAt,
            Date endAt);

    /**
     * The same boolean status selects the notifications both in this count and in
     * getNotifications, which then pages through them with start and limit.
     */
    long getNotificationCount(boolean status);
    List<Notification> getNotifications(boolean status, int start, int limit);
    void markNotificationAsRead(long id);
    List<Long> bulkUpdateNotificationStatusByTimestamp(Long id, NotificationStatus from);

    /**
     * Both exceptions are checked, so every caller must handle or declare InvalidTokenException
     * and DuplicateEntityException.
     */
    Patient createPatient(String email,
            Patient patient,
            String password,
            boolean optIn,
            String name) throws InvalidTokenException, DuplicateEntityException;

    /**
     * Creates or Updates a patient.
     * It create a new user in the server (given s/he does not exist) and in case a same Access Token already exist s/he should
     * it should update the patient
     * @param accessToken
     * @return
     * @throws InvalidTokenException if the accessToken is invalid
     */
    Patient createPatient(AccessToken accessToken, boolean optIn, String name) throws InvalidTokenException, DuplicateEntityException;

    Patient getUserProfile();
    void updatePatientAndLastMigraine(long timestamp);
 
    void resetPassword(String username);
    
    /**
     * The second overload also takes an email and a password together with the patient.
     */
    ValidatedEntity<Patient> updatePatient(Patient patient);
    ValidatedEntity<Patient> updatePatient(Patient patient, String currentPassword, String newPassword);

    ValidatedEntity<Patient> updatePatientGDPRAndMarketResearch(boolean gdpr, boolean marketResearch);

    String gcmToken();
    String advertisingId();
    String getAuthToken();
    /**
     * Declares the checked IOException, so callers must catch or propagate it.
     */
    void registerRemoteNotifications() throws IOException;

    void syncServerData();
    void syncServerData(boolean force);
    /**
     * The two flags are independent: includeProfile also stores the profile entities, and
     * includeSleepEvents the sleep events. Migraine events are always stored.
     */
    void storeSyncResult(SyncResult syncResult, boolean includeProfile, boolean includeSleepEvents);
    boolean sync(boolean forced, boolean performFullSync);
    Map<WizardStepType, WizardStepSetting> getWizardStepSettings();
    void updateWizardStepHiddenStatus(WizardStepType stepType, boolean isHidden);
    boolean isWizardStepHidden(WizardStepType stepType);
    void updateWizardStepSetting(Map<WizardStepType, WizardStepSetting> wizardSetting);
    SleepHabit findSleepHabit();
    ValidatedEntity<SleepHabit> updateSleepHabit(SleepHabit sleepHabit);

    void logout(boolean force);

    SummaryStatisticsReport getSummaryStatisticsReport(List<MigraineEvent> migraines, long startTime, long endTime);

    /* Delete the account */
    void deleteAccount(long userId);

    ValidatedEntity<Medication> updateMedicationTreatment(Medication reliefMedication);
    AppStatus getAppStatus();

    long getUserId();    

    Map<String,String> getConfig();

    int countCompleteMigraines();
    MigraineEvent getLastMigraine();
    MigraineEvent getFirstMigraine();

    long countOverlappingMigraines();

    /**
     * Like isMigraineOverlapped, this takes a String id, not a numeric server id.
     */
    boolean isMigraineOverlapping(String id);

    boolean isMigraineOverlapped(String id);

    List<MigraineEvent> findOnlyOverlappingMigraines();

    HealthEvent getFirstHealthEvent();

    int countCompleteMigrainesInPeriod(Date startDate, Date endDate);
    int countMigrainesInPeriodForAttackTypeFilter(Date startAt, Date endAt, AttackTypeFilter attackTypeFilter);
    int countUnacceptedMigraines();
    int countIncompleteEvents();
    void deleteMigraineEvent(MigraineEvent migraineEvent);
    long getMigraineFreeStartTime();

    //******************** Sleep Tracking Services ***********************//
    ValidatedEntity<SleepEvent> recordSleepEvent(SleepEvent sleepEvent);

    SleepEvent findSleepEvent(String id);

    int countConfirmedSleeps();
    int countUnconfirmedSleeps();
    int countUnacceptedSleeps();
    SleepEvent findFirstSleep();
    SleepEvent findLastSleep();
    List<SleepEvent> findUnconfirmedSleeps();
    /**
     * Returns a SleepConfirmationResult rather than the confirmed sleeps, unlike findUnconfirmedSleeps.
     */
    SleepConfirmationResult confirmUnconfirmedSleeps();
    List<SleepEvent> findSleepInPeriod(Date startDatetime, Date endDatetime);

    /**
     * The day limit is an int, as in findLastRecentMenstruationEventWithinDurationFromDate.
     */
    SleepEvent findLastRecentSleepRecordWithInDurationFromTime(Date datetime,
            int daysLeftLimit);
    List<SleepEvent> findPastSleeps(Date listingFrom, long eventNumberLimit);
    void deleteSleepEvent(SleepEvent sleepEvent);

    SleepMigraineCorrelationReport getSleepMigraineCorrelationReport (List<MigraineEvent> migraineList,
                                                                      Date startDatetime, Date endDatetime);

    //******************** Migraine  Health Tracking Services ***********************//
    ValidatedEntity<HealthEvent> recordHealthEvent(HealthEvent healthEvent);
    HealthEvent findHealthEvent(String healthEventId);
    List<HealthEvent> findListHealthEvents(Date listingFrom, long limit);
    /**
     * The listing start is a long here, while findListHealthEvents takes a Date.
     */
    List<HealthEvent> findListHealthEventsWithEndTimeOrder(long listingFrom,
                                                           long limit);
    HealthEvent findLastRecentMenstruationEventWithinDurationFromDate(Date date,
                                                                      int daysLeftLimit);
    /**
     * Returns a boxed Long, unlike the primitive counts elsewhere, so unboxing it is a separate
     * step for callers.
     */
    Long countHealthEvents();
    Map<Date, Integer> findDailyTriggerDateCountMapping();
    int countDailyTriggerDays();
    /**
     * Both maps are keyed by Date, with a set of trigger strings per date. A string in both maps
     * for the same date is given to the call twice.
     */
    List<ValidatedEntity<DailyPainTrigger>> addOrRemoveDailyPainTriggers(Map<Date, Set<String>> addedTriggers,
            Map<Date, Set<String>> removedTriggers);
    void deleteHealthEvent(HealthEvent healthEvent);
    PainIntensityReport getPainIntensityReport(List<MigraineEvent> migraineList);
    PainPositionReport getPainPositionReport(List<MigraineEvent> migraines);
    TimeSummaryReport getTimeSummaryReport(List<MigraineEvent> migraineList);
    List<Tuple<PatientAura, Integer>> getAuraSummaryReport(List<MigraineEvent> migraineList);
    UserSubscriptionStatusResponse getActiveSubscription(long patientId);
    MenstrualCycleReport getMenstrualCycleReport(List<MigraineEvent> migraineList);
    List<Tuple<Symptom, Integer>> getSymptomSummaryReport(List<MigraineEvent> migraineList);
    List<Tuple<PatientLocation, Integer>> getLocationSummaryReport(List<MigraineEvent> migraineList);
    <T extends PainTrigger<T>> List<Tuple<T, Integer>> getPainTriggersSummaryReport(List<MigraineEvent> migraineList);
    List<Medication> getMedicationsWithReminders();
    List<ReliefScaleReportItem> getReliefScaleItems(List<MigraineEvent> migraines);
    /**
     * Returns an array, not a List, built from a start date, a number of days and an attack type
     * filter.
     */
    PeriodSummaryReport[] getTreatmentComparison(Date fromDate, int days, AttackTypeFilter attackTypeFilter);
    List<DailyPainTrigger> findDailyTriggers(Date fromDate, Date toDate);
    List<PainTrigger> findCaughtTriggers();
    List<MedicationIntake> getMedicationDosageSummaryReport(List<MigraineEvent> migraineList);

    PressureAlert getPressureAlert();
    void updatePressureAlert(PressureAlert pressureAlert);

    ReminderTime getSignupReminder();
    void scheduleSignupReminderIfNeeded();
    void cancelSignupReminderIfScheduled();

    ValidatedEntity<Patient> updateOptInResearch(boolean optInResearch);
    
    void updateDeviceDetails();

    /**
     * Combines a long listing start and limit with int year and month and three filter arguments.
     * Keep the argument order when calling it, because the two long and two int parameters are
     * easy to swap.
     */
    MigraineListExportLinks exportMigraineReport(long fromListingDate, long limit,
            int year, int month, 
            AttackTypeFilter attackTypeFilter, boolean hasNotes,
            boolean hasTriggers);

    SleepDurationReport getSleepDurationReport(Date startDate, Date endDate);

    <T extends Syncable<T>> void deleteLogById(String id, Class<T> clazz);

    <T extends BaseLogEntity<T>> void receiveLogs(BaseLogsResponse<T> logsResponse, Class<T> clazz);

    <T extends BaseLogEntity<T>> List<T> getLogsByMigraineId(String migraineId, Class<T> clazz);

    <T extends NamedPatientCustomizable<T>> Map<String, T> findNPCByClientId(Class<T> clazz, Set<String> clientIds);

    void cancelAndRescheduleDoctorAppointmentNotification();


    void checkAndTrimDatabase();

    MigraineEvent getLastOngoingMigraine();

    <T extends BaseLogEntity<T>> T getLogById(String id, Class<T> clazz);

    /**
     * It fetches the subscription carousel
     * @param locale
     * @return
     */
    SubscriptionData getSubscriptionCarouselByTypeAndSourceName(String type, String port, String locale);

    /**
     * Hides the given named entity.
     * @param entity
     * @param <T>
     */
    <T extends NamedPatientCustomizable<T>> void hideNamedPatientCustomizable(T entity);
    /**
     * It will return the frequent entries of the given named entity class
     * @param clz the named entity class
     * @param includeHiddenValues true if the hidden values need to be included
     * @param activeOnly true if only the active entries need to be retrieved
     * @param maxLimit the max number of items that need to be fetched
     * @return
     */
    <T extends NamedPatientCustomizable<T>> List<Map<String, Object>> findFrequentNPC(Class<T> clz, boolean includeHiddenValues, boolean activeOnly, int maxLimit);

    <T extends NamedPatientCustomizable<T>> void updateNamedPatientCustomizablesOrder(List<T> namedPatients);

    List<ProgramInfo> getAllProgramsInfo();
    List<ProgramInfo> getProgramInfoByProgramId(int programId);
    /**
     * Takes the user id explicitly rather than relying on getUserId.
     */
    List<AdvancedReport> getAdvancedReports(long userId);

    /**
     * Declares NotFoundException in its signature, so callers should be ready for it.
     */
    ValidatedEntity<MigraineEvent> createMigraineWithAttackType(String attackTypeClientId) throws NotFoundException;
    List<HomeCard> fetchHomeCardByType(HomeCardType templateClientId, String locale);
}
