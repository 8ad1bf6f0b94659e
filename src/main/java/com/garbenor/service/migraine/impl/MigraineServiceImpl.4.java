package com.garbenor.service.migraine.impl;

import android.content.Intent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.h_2;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.android.common.dao.Dao2;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.ForbiddenException;
import com.garbenor.javax.ws.rs.MergeConflictException;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.SharedPrefsBackup;
import com.garbenor.migraineapp.util.extensions.MigraineEventUtilsKt;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.dao.MedicationDAO;
import com.garbenor.service.migraine.dao.NamedPatientCustomizableBaseDAO;
import com.garbenor.service.migraine.dao.NamedPatientCustomizableOrderDAO;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import services.common.Device;
import services.common.LoginRequirement;
import services.common.LoginResult;
import services.common.SyncFailedException;
import services.common.SyncState;
import services.common.Syncable;
import services.common.ValidatedEntity;
import services.event.Event;
import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.NamedPatientCustomizableType;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.PreventiveMedicationEntity;
import services.migraine.Symptom;
import services.migraine.SyncResult;
import services.migraine.health.history.HealthEvent;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.rest.client.response.BaseLogsResponse;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

import app.health.dao.HealthEventDao;
import analytics.Analytics;
import logging.Logger;
import broadcast.BroadcastManagers;
import utils.CollectionHelper;
import utils.DateUtils2;
import utils.JsonUtils2;

public class MigraineServiceImpl implements MigraineService {
    private static final String TAG;

    /**
     * Iteration order of this array is the order in which types are synced.
     */
    private static final Class[] SYNCABLE_CLASSES;
    private final h_2 crashlytics;

    /**
     * volatile because the flag is written and read from different threads.
     */
    private volatile boolean isSyncScheduled = false;

    public final MigraineServiceClient client;
    public final SettingsRepository settings;
    public final TransactionManagerProvider db;
    final DeviceInfo deviceInfoFetcher;

    private Syncable createOrUpdateInTransaction(Syncable syncable, DaoManager2 daoManager) {
        SyncableDao dao = daoManager.getDAO(syncable.getClass());
        // Read before createOrUpdate so analytics can compare the stored state with the new one.
        // It stays null for new events without a client id and for non-event entities.
        MigraineEvent previousEvent = syncable instanceof MigraineEvent && syncable.getClientId() != null
                ? (MigraineEvent) dao.find(syncable.getClientId()) : null;
        Syncable output = createOrUpdate(syncable, dao);
        if (output instanceof MigraineEvent) {
            MigraineEvent event = (MigraineEvent) output;
            Analytics.logMigraineEventChanges(MigraineEventUtilsKt.toAnalyticsMigraineEvent(previousEvent),
                    MigraineEventUtilsKt.toAnalyticsMigraineEvent(event),
                    AnalyticsTrackingType.BRAZE);
            // Keeps each medication's first-use date in step with the saved event.
            setMedicationFirstuseDate(event, (MedicationDAO) daoManager.getDAO(Medication.class));
        }
        if (output instanceof Medication) {
            // Any saved medication changes the reminder schedule.
            cancelAndScheduleMedicationReminder();
        }
        return output;
    }

    private Void markHealthEventDestroyed(HealthEvent healthEvent, DaoManager2 daoManager) {
        HealthEventDao healthEventDao = (HealthEventDao) daoManager.getDAO(HealthEvent.class);
        healthEvent.setSyncState(SyncState.DESTROYED);
        // Deletion is recorded as DESTROYED rather than removing the row, so the next sync can
        // report it. The timestamp uses the sync offset to line up with server time.
        healthEvent.setLastModifiedTime(getCurrentTimeWithSyncOffset());
        healthEventDao.update(healthEvent);
        return null;
    }

    private void loadAdvertisingId() {
        CountDownLatch latch = new CountDownLatch(1);
        // Any failure is only reported, and no advertising id is stored in that case.
        try {
            AdvertisingIdClient.Info advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(MainApplication.getContext());
            String adId = advertisingIdInfo.getId();
            latch.countDown();

            SettingsRepository.Editor prefsEditor = settings.edit();
            prefsEditor.putString("advertisingId", adId);
            prefsEditor.apply();

            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            MainApplication.reportException(TAG, e);
        }
    }

    private Object receiveLogsInTransaction(Class logType, BaseLogsResponse logsResponse, DaoManager2 daoManager) {
        SyncableDao logDao = daoManager.getDAO(logType);
        receive(logsResponse.getHealthLogs(), logDao);
        return null;
    }

    /**
     * Applies a server SyncResult inside the caller's transaction. Profile entities come first and
     * only when includeProfile is set; migraine events always follow them.
     */
    private Void storeSyncResultInTransaction(boolean includeProfile, SyncResult result, boolean includeSleepEvents, DaoManager2 daoManager) {

        if (includeProfile) {
            SyncableDao<Patient> patientDao = daoManager.getDAO(Patient.class);
            receive(result.patient, patientDao);

            SyncableDao<Medication> medicationDao = daoManager.getDAO(Medication.class);
            receive(result.medications, medicationDao);
            // Reminders are rebuilt only when the server returned at least one medication.
            if (result.medications != null && !result.medications.isEmpty()) {
                cancelAndScheduleMedicationReminder();
            }

            SyncableDao<PreventiveMedicationEntity> preventiveMedicationDao = daoManager.getDAO(PreventiveMedicationEntity.class);
            receive(result.preventiveMedications, preventiveMedicationDao);

            SyncableDao<PainReliefAction> reliefActionDao = daoManager.getDAO(PainReliefAction.class);
            receive(result.painReliefActions, reliefActionDao);

            SyncableDao<PainTrigger> triggerDao = daoManager.getDAO(PainTrigger.class);
            receive(result.painTriggers, triggerDao);

            SyncableDao<PatientActivity> patientActivityDao = daoManager.getDAO(PatientActivity.class);
            receive(result.patientActivities, patientActivityDao);

            SyncableDao<PatientAura> patientAuraDao = daoManager.getDAO(PatientAura.class);
            receive(result.patientAuras, patientAuraDao);

            SyncableDao<PatientLocation> patientLocationDao = daoManager.getDAO(PatientLocation.class);
            receive(result.patientLocations, patientLocationDao);

            SyncableDao<Symptom> symptomDao = daoManager.getDAO(Symptom.class);
            receive(result.symptoms, symptomDao);

            SyncableDao<AttackType> attackTypeDao = daoManager.getDAO(AttackType.class);
            receive(result.attackTypes, attackTypeDao);

            SyncableDao<DailyPainTrigger> dailyPainTriggerDao = daoManager.getDAO(DailyPainTrigger.class);
            receive(result.dailyPainTriggers, dailyPainTriggerDao);

            SyncableDao<NamedPatientCustomizableOrder> npcOrderDao = daoManager.getDAO(NamedPatientCustomizableOrder.class);
            receive(result.namedPatientCustomizableOrders, npcOrderDao);

            SyncableDao<SleepHabit> sleepHabitDao = daoManager.getDAO(SleepHabit.class);
            receive(result.sleepHabit, sleepHabitDao);
            // Runs after the habit is received, so the setting mirrors the stored row.
            updateSettingSleepHabit(sleepHabitDao);

            SyncableDao<HealthEvent> healthEventDao = daoManager.getDAO(HealthEvent.class);
            receive(result.healthEvents, healthEventDao);

            // The flag is removed only after the orders for every type were fetched. If a fetch
            // throws, the flag stays set and all types are fetched again on the next sync.
            if (settings.getBoolean("FETCH_NAMED_PATIENT_CUSTOMIZABLE_ORDERS_NEEDED", false)) {
                for (NamedPatientCustomizableType type : NamedPatientCustomizableType.values()) {
                    SyncableDao<NamedPatientCustomizableOrder> dao = daoManager.getDAO(NamedPatientCustomizableOrder.class);
                    receive(
                            client.findNamedPatientCustomizableOrder(getUserId(), type),
                            dao);
                }
                SettingsRepository.Editor prefsEditor = settings.edit();
                prefsEditor.remove("FETCH_NAMED_PATIENT_CUSTOMIZABLE_ORDERS_NEEDED");
                prefsEditor.apply();
            }
        }

        // Must run after the profile entities above are received. linkDependencies resolves each
        // event's references by server id against those local rows. result.migraineEvents must not
        // be null, because linkDependencies calls isEmpty on it.
        List<MigraineEvent> events = linkDependencies(result.migraineEvents, daoManager);

        SyncableDao<MigraineEvent> migraineEventDao = daoManager.getDAO(MigraineEvent.class);
        receive(events, migraineEventDao);

        // Sleep events are stored only when the caller asks for them.
        if (includeSleepEvents) {
            SyncableDao<SleepEvent> sleepEventDao = daoManager.getDAO(SleepEvent.class);
            receive(result.sleepEvents, sleepEventDao);
        }
        return null;
    }

    /**
     * Only types implementing NamedPatientCustomizable are cleaned before their logs are received.
     */
    private Void preProcessIfNamedCustomizable(Class logType, DaoManager2 daoManager) {
        if (NamedPatientCustomizable.class.isAssignableFrom(logType)) {
            preProcessNamedPatientCustomizable(logType, daoManager);
        }
        return null;
    }

    /**
     * The flag is cleared before syncing so a new sync can be scheduled while this one runs. A
     * sync only runs while no login is required.
     */
    private void runScheduledSync(boolean showSyncFailure) {
        isSyncScheduled = false;
        if (currentLoginRequirement() == LoginRequirement.NONE) {
            syncAll(showSyncFailure);
        }
    }

    /**
     * Applies a full server SyncResult inside the caller's transaction. Referenced entities are
     * stored before the events that point to them.
     */
    private Void syncServerDataInTransaction(SyncResult result, DaoManager2 daoManager) {
        SyncableDao<Patient> patientDao = daoManager.getDAO(Patient.class);
        receive(result.patient, patientDao);

        SyncableDao<Medication> medicationDao = daoManager.getDAO(Medication.class);
        receive(result.medications, medicationDao);
        if (result.medications != null && !result.medications.isEmpty()) {
            cancelAndScheduleMedicationReminder();
        }

        SyncableDao<PainReliefAction> reliefActionDao = daoManager.getDAO(PainReliefAction.class);
        receive(result.painReliefActions, reliefActionDao);

        SyncableDao<PainTrigger> triggerDao = daoManager.getDAO(PainTrigger.class);
        receive(result.painTriggers, triggerDao);

        SyncableDao<PatientActivity> patientActivityDao = daoManager.getDAO(PatientActivity.class);
        receive(result.patientActivities, patientActivityDao);

        SyncableDao<PatientAura> patientAuraDao = daoManager.getDAO(PatientAura.class);
        receive(result.patientAuras, patientAuraDao);

        SyncableDao<PatientLocation> patientLocationDao = daoManager.getDAO(PatientLocation.class);
        receive(result.patientLocations, patientLocationDao);

        SyncableDao<Symptom> symptomDao = daoManager.getDAO(Symptom.class);
        receive(result.symptoms, symptomDao);

        SyncableDao<AttackType> attackTypeDao = daoManager.getDAO(AttackType.class);
        receive(result.attackTypes, attackTypeDao);

        // Events are linked only after medications, relief actions, triggers, activities, auras,
        // locations and symptoms are stored, so their server ids can be resolved.
        List<MigraineEvent> migraineEvents = linkDependencies(result.migraineEvents, daoManager);
        SyncableDao<MigraineEvent> migraineEventDao = daoManager.getDAO(MigraineEvent.class);
        receive(migraineEvents, migraineEventDao);

        SyncableDao<SleepEvent> sleepEventDao = daoManager.getDAO(SleepEvent.class);
        receive(result.sleepEvents, sleepEventDao);

        SyncableDao<DailyPainTrigger> dailyPainTriggerDao = daoManager.getDAO(DailyPainTrigger.class);
        receive(result.dailyPainTriggers, dailyPainTriggerDao);

        SyncableDao<NamedPatientCustomizableOrder> npcOrderDao = daoManager.getDAO(NamedPatientCustomizableOrder.class);
        receive(result.namedPatientCustomizableOrders, npcOrderDao);

        SyncableDao<SleepHabit> sleepHabitDao = daoManager.getDAO(SleepHabit.class);
        receive(result.sleepHabit, sleepHabitDao);
        updateSettingSleepHabit(sleepHabitDao);

        SyncableDao<HealthEvent> healthEventDao = daoManager.getDAO(HealthEvent.class);
        receive(result.healthEvents, healthEventDao);

        // Cleared once a full server result has been stored.
        if (settings.contains("NEED_UPDATE_CREATION_TIME_PREF")) {
            SettingsRepository.Editor prefsEditor = settings.edit();
            prefsEditor.remove("NEED_UPDATE_CREATION_TIME_PREF");
            prefsEditor.apply();
        }

        if (settings.getBoolean("FETCH_NAMED_PATIENT_CUSTOMIZABLE_ORDERS_NEEDED", false)) {
            for (NamedPatientCustomizableType type : NamedPatientCustomizableType.values()) {
                SyncableDao<NamedPatientCustomizableOrder> dao = daoManager.getDAO(NamedPatientCustomizableOrder.class);
                receive(
                        client.findNamedPatientCustomizableOrder(getUserId(), type),
                        dao);
            }
            SettingsRepository.Editor prefsEditor = settings.edit();
            prefsEditor.remove("FETCH_NAMED_PATIENT_CUSTOMIZABLE_ORDERS_NEEDED");
            prefsEditor.apply();
        }
        return null;
    }

    /**
     * Returns the failure instead of throwing it, and returns null on success. This includes
     * failures raised while handling the sync error.
     */
    private RuntimeException performServerSync(long lastSyncTime, long currentSyncTime) throws Exception {
        try {
            SyncResult result = client.sync(lastSyncTime, currentSyncTime);

            DaoUtils.runInTransaction(db.getTransactionManager(),
                    daoManager -> applyServerSyncResult(this, result, daoManager));

            setNpcKeyNamesIfNeeded();

            // Written only after the transaction has finished without throwing. On failure
            // lastSyncTime stays unchanged, so the next sync asks for the same window again.
            // syncOffset is local minus server time; for example a local 1,000,500 against a
            // server 1,000,000 gives 500.
            SettingsRepository.Editor prefsEditor = settings.edit();
            prefsEditor.putLong("lastSyncTime", result.syncTime);
            prefsEditor.putLong("syncOffset", System.currentTimeMillis() - result.syncTime);
            prefsEditor.apply();
        } catch (Exception e) {
            // Failures while handling the sync error are returned as well instead of being thrown
            try {
                return handleSyncException(e, true);
            } catch (RuntimeException handlingException) {
                return handlingException;
            } catch (Exception handlingException) {
                MainApplication.reportException(TAG, handlingException);
                return new RuntimeException(handlingException);
            }
        }
        return null;
    }

    private void registerRemoteNotificationsSafely() {
        try {
            registerRemoteNotifications();
        } catch (Exception e) {
            // Registration failures are reported but never propagate.
            Messages.getString("MigraineService.error.syncError");
            MainApplication.reportException(TAG, e);
        }
    }

    private void updateDeviceDetailsSafely() {
        try {
            Device device = deviceInfoFetcher.buildDevice();
            ValidatedEntity result =
                    client.updateDeviceDetails(device.getDeviceId(), MainApplication.getAppVersion(), MainApplication.getAppVersionCode(), device);
            Logger.d("updateDeviceDetails: result -> %s", result);
            if (!result.isValid()) {
                throw new RuntimeException("Failed to update device details because:\n" + result.getAllErrorMessages());
            }
        } catch (ForbiddenException e) {
            String msg = e.getMessage();
            if (msg != null) {
                // Recovers the device id from the message text. 16 is the length of "device with
                // id '". For "device with id 'abc' is not allowed" this yields "abc". Both markers
                // must be present, and an empty id is not saved.
                int beginIndex = msg.indexOf("device with id '");
                int endIndex = msg.indexOf("' is not allowed");
                if (beginIndex != -1 && endIndex != -1) {
                    beginIndex += 16;
                    String deviceId = msg.substring(beginIndex, endIndex);
                    if (!deviceId.isEmpty()) {
                        deviceInfoFetcher.saveDeviceId(deviceId);
                    }
                }
            }

            Logger.e(e, Messages.getString("MigraineService.error.syncError"));
            MainApplication.reportException(TAG, e);
        } catch (Exception e) {
            Logger.e(e, Messages.getString("MigraineService.error.syncError"));
            MainApplication.reportException(TAG, e);
        }
    }

    private Void markOrderUpdated(NamedPatientCustomizableOrder order, DaoManager2 daoManager) {
        NamedPatientCustomizableOrderDAO namedPatientCustomizableOrderDAO = (NamedPatientCustomizableOrderDAO) daoManager.getDAO(NamedPatientCustomizableOrder.class);
        order.setSyncState(SyncState.UPDATED);
        // Marked UPDATED with an offset-adjusted timestamp so the next sync sends the new order.
        order.setLastModifiedTime(getCurrentTimeWithSyncOffset());
        namedPatientCustomizableOrderDAO.update(order);
        return null;
    }

    private SleepHabit updateSleepHabitInTransaction(SleepHabit sleepHabit, DaoManager2 daoManager) {
        SyncableDao<SleepHabit> sleepHabitDao = daoManager.getDAO(SleepHabit.class);
        SleepHabit output = createOrUpdate(sleepHabit, sleepHabitDao);
        updateSettingSleepHabit(sleepHabitDao);
        return output;
    }

    /**
     * Replaces each reference that carries a server id with the matching local entity, changing
     * the events in place. DESTROYED events are skipped, since they are only deleted. Also records
     * the first-use day of the medications each event used.
     */
    private List<MigraineEvent> linkDependencies(List<MigraineEvent> events, DaoManager2 daoManager) {
        if (!events.isEmpty()) {
            for (MigraineEvent event : events) {
                if (event.getSyncState() != SyncState.DESTROYED) {
                    SyncableDao<PatientActivity> patientActivityDao = daoManager.getDAO(PatientActivity.class);
                    event.setAffectedActivities(findByServerId(patientActivityDao, event.getAffectedActivities()));

                    SyncableDao<PatientAura> patientAuraDao = daoManager.getDAO(PatientAura.class);
                    event.setAuras(findByServerId(patientAuraDao, event.getAuras()));

                    SyncableDao<PatientLocation> patientLocationDao = daoManager.getDAO(PatientLocation.class);
                    event.setLocation(findByServerId(patientLocationDao, event.getLocation()));

                    MedicationDAO medicationDao = (MedicationDAO) daoManager.getDAO(Medication.class);
                    event.setUnsureMedications(findByServerId(medicationDao, event.getUnsureMedications()));
                    event.setHelpfulMedications(findByServerId(medicationDao, event.getHelpfulMedications()));
                    event.setUnhelpfulMedications(findByServerId(medicationDao, event.getUnhelpfulMedications()));

                    SyncableDao<PainReliefAction> painReliefActionDao = daoManager.getDAO(PainReliefAction.class);
                    event.setUnsureReliefActions(findByServerId(painReliefActionDao, event.getUnsureReliefActions()));
                    event.setHelpfulReliefActions(findByServerId(painReliefActionDao, event.getHelpfulReliefActions()));
                    event.setUnhelpfulReliefActions(findByServerId(painReliefActionDao, event.getUnhelpfulReliefActions()));

                    SyncableDao<Symptom> symptomDao = daoManager.getDAO(Symptom.class);
                    event.setSymptoms(findByServerId(symptomDao, event.getSymptoms()));

                    SyncableDao<PainTrigger> painTriggerDao = daoManager.getDAO(PainTrigger.class);
                    event.setTriggers(findByServerId(painTriggerDao, event.getTriggers()));

                    setMedicationFirstuseDate(event, medicationDao);
                }
            }
        }
        return events;
    }

    private void loginLocally(LoginResult loginResult, LoginRequirement previousLoginRequirement) {

        long userId = loginResult.getUser().getId();

        // The local database is cleared only when a different user logs in. This is skipped when
        // the previous requirement was LOGIN_OR_SIGNUP.
        if (previousLoginRequirement != LoginRequirement.LOGIN_OR_SIGNUP && userId != getUserId()) { // User changed
            Analytics.sendEventToAnalytics(MainApplication.getContext(), "migraine-service-user-change-detection");
            MainApplication.getDatabaseHelper().clearDatabase();
        }

        // Restores the user's saved preferences first, so the login values written below take
        // precedence over restored ones.
        SharedPrefsBackup.restoreAllSharedPrefsFiles(MainApplication.getContext(), userId);

        long expiresAtMillis = loginResult.getExpiresAtMillis();

        SettingsRepository.Editor prefsEditor = settings.edit();
        prefsEditor.putString("login.requirement", LoginRequirement.NONE.name());
        prefsEditor.putString("login.authToken", loginResult.getAuthenticationToken());
        prefsEditor.putLong("login.tokenExpiration", expiresAtMillis);
        prefsEditor.putLong("patientId", userId);
        // Resetting to 0 makes the next sync start from time 0 for this user.
        prefsEditor.putLong("lastSyncTime", 0);
        prefsEditor.putLong("lastSuccessSyncTime", 0);
        prefsEditor.remove("recentSyncTime");
        prefsEditor.apply();

    }

    public static SleepHabit applySleepHabitUpdate(MigraineServiceImpl impl, SleepHabit input, DaoManager2 daoManager) {
        return impl.updateSleepHabitInTransaction(input, daoManager);
    }

    public static Void updateIfUnmodified(Syncable entity, ValidatedEntity response, DaoManager2 daoManager) {

        Class<? extends Syncable> entityType = entity.getClass();
        Dao2 dao = daoManager.getDAO(entityType);
        Syncable storedEntity = (Syncable) dao.find(entity.getClientId());
        // Same guard as storeSyncedEntity: the server copy is written only if the row was not
        // modified after it was sent. The row must still exist, since its time is read without a
        // null check.
        if (storedEntity.getLastModifiedTime().equals(entity.getLastModifiedTime())) {
            dao.update((Syncable) response.getEntity());
        }

        return null;
    }

    public static Void applyStoreSyncResult(MigraineServiceImpl impl, boolean includeProfile, SyncResult input, boolean includeSleep, DaoManager2 daoManager) {
        return impl.storeSyncResultInTransaction(includeProfile, input, includeSleep, daoManager);
    }

    /**
     * Drops unaccepted entries and entries not tied to the current user before new data arrives.
     */
    private void preProcessNamedPatientCustomizable(Class logType, DaoManager2 daoManager) {
        NamedPatientCustomizableBaseDAO dao = (NamedPatientCustomizableBaseDAO) daoManager.getDAO(logType);
        dao.cleanUnacceptedNamedPatientCustomizables();
        dao.deleteAllNotRelatedForCurrentUser(getUserId());
    }

    private void setMedicationFirstuseDate(MigraineEvent event, MedicationDAO medicationDao) {
        // The first-use date is the start of the event's day, adjusted for the timezone offset.
        medicationDao.updateMedicationFirstUseDate(CollectionHelper.extractClientIds(MedicationIntake.getMedications(event.getMedicationIntakes().values())),
                DateUtils2.getDayHeadWithTimezoneOffset(event.getStartTime()));
    }

    /**
     * Types are synced in SYNCABLE_CLASSES order. An exception stops the remaining types. Entities
     * rejected before that point are still reported below, so handleSyncException can run twice in
     * one call.
     */
    private void syncAll(boolean showSyncFailure) {
        List<Syncable> unacceptedEntities = new ArrayList<>();
        try {
            Patient userProfile = getUserProfile();
            for (Class type : SYNCABLE_CLASSES) {
                //noinspection unchecked
                unacceptedEntities.addAll(sync(type, userProfile));
            }
        } catch (Exception e) {
            handleSyncException(e, showSyncFailure);
        }

        if (!unacceptedEntities.isEmpty()) {
            boolean eventEntityIncluded = false;
            String reason;
            String exceptionMessage;
            reason = unacceptedEntities.toString();
            exceptionMessage = "Sync encountered unaccepted entities!";
            for (Syncable entity : unacceptedEntities) {
                if (entity instanceof Event) {
                    eventEntityIncluded = true;
                }
            }
            Throwable ex = new SyncFailedException(exceptionMessage, unacceptedEntities);
            crashlytics.b("Unaccepted Entities during sync");
            for (Syncable entity : unacceptedEntities) {
                crashlytics.b(JsonUtils2.convertToJson(entity));
            }
            // Marks event-type rejections separately in analytics, apart from the crash report
            // above.
            if (eventEntityIncluded) {
                Analytics.sendEventToAnalytics("migraine-service-sync", "overlapping-error", "overlapping_error_action", "overlapping-events-detected");
            }
            handleSyncException(ex, showSyncFailure);
        }
    }

    /**
     * Retries a rejected (UNACCEPTED) entity as a create when it has no server id (0) and as an
     * update otherwise. A NEW entity that already holds a server id is sent as an update, so the
     * server never receives a second create for it.
     */
    private <T extends Syncable<T>> T syncEntity(T entity, Patient userProfile) {
        SyncState syncState = entity.getSyncState();
        if (syncState == SyncState.UNACCEPTED) {
            if (entity.getServerId() == 0) {
                syncState = SyncState.NEW;
            } else {
                syncState = SyncState.UPDATED;
            }
            entity.setSyncState(syncState);
            Objects.toString(syncState);
        }
        if (syncState == SyncState.NEW && entity.getServerId() != 0) {
            syncState = SyncState.UPDATED;
            entity.setSyncState(syncState);
        }

        try {
            switch (syncState) {
                case NEW:
                    createUnsyncedEntity(entity, userProfile);
                    break;
                case UPDATED:
                    updateUnsyncedEntity(entity, userProfile);
                    break;
                case DESTROYED:
                    deleteUnsyncedEntity(entity);
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot Sync entity with SyncState: " + syncState, new Throwable(entity.toString()));
            }
        } catch (UnprocessableEntityException | NotFoundException e) {
            TransactionControl transactionControl = db.getTransactionManager();
            final DaoManager2 daoManager2 = transactionControl.beginTransaction();
            try {
                final SyncableDao dao = daoManager2.getDAO(entity.getClass());
                if (e.getCauseSummary() != null) {
                    Throwable cause = e.getCauseSummary().unwrapOriginalException();
                    if (cause instanceof MergeConflictException) {
                        Syncable syncable = ((MergeConflictException) cause).convertServerEntity(entity.getClass());
                        receive(syncable, dao);
                        transactionControl.commit();
                        return (T) syncable;
                    }
                }
                MainApplication.reportException(TAG, e);
                if (syncState != SyncState.DESTROYED) {
                    entity.setSyncState(SyncState.UNACCEPTED);
                    dao.update(entity);
                }
                transactionControl.commit();
            } catch (Throwable throwable) {
                transactionControl.rollback();
                throw throwable;
            }
        }
        return entity;
    }

    public static Void storeSyncedEntity(Syncable entity, ValidatedEntity response, DaoManager2 daoManager) {

        Class<? extends Syncable> entityType = entity.getClass();
        Dao2 dao = daoManager.getDAO(entityType);
        Syncable storedEntity = (Syncable) dao.find(entity.getClientId());
        // The server copy replaces the local row only if the row's lastModifiedTime still equals
        // the one that was sent. Otherwise the user edited it during the request. The edits are
        // kept, the server id is adopted, and the row is marked UPDATED, so the next sync sends
        // them.
        if (storedEntity.getLastModifiedTime().equals(entity.getLastModifiedTime())) {
            dao.update((Syncable) response.getEntity());
        } else {
            // user made more modifications
            storedEntity.setServerId(((Syncable) response.getEntity()).getServerId());
            storedEntity.setSyncState(SyncState.UPDATED);
            dao.update(storedEntity);
        }

        // Listeners refresh after each stored sync result.
        Intent intent = new Intent("com.garbenor.migraineapp.refresh.sync");
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(MainApplication.getContext(), intent);

        return null;
    }

    /**
     * Removes the local row once the server has confirmed the deletion, then tells listeners to
     * refresh.
     */
    public static Void destroySyncedEntity(Syncable entity, DaoManager2 daoManager) {
        daoManager.getDAO(entity.getClass()).destroy(entity);

        Intent intent = new Intent("com.garbenor.migraineapp.refresh.sync");
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(MainApplication.getContext(), intent);

        return null;
    }

}
