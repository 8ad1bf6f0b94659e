package com.garbenor.service.migraine.impl;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.firebase.crashlytics.h_2;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.dao.BaseDao;
import com.garbenor.android.common.dao.DaoManager;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.DoctorAppointmentReminderNotifier;
import com.garbenor.migraineapp.notifications.DoctorVisitNotifier;
import com.garbenor.migraineapp.notifications.SignupReminderNotifier;
import com.garbenor.migraineapp.util.TimeUtils;
import com.garbenor.migraineapp.util.TrimFlags;
import com.garbenor.migraineapp.util.extensions.DateUtilsKt;
import com.garbenor.service.geolocation.dao.WeatherDAO;
import com.garbenor.service.geolocation.dao.WeatherEntity;
import com.garbenor.service.migraine.MigraineCloningParams;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.dao.DailyPainTriggerDAO;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import requests.SleepEventRequest;
import requests.SleepHabitRequest;
import services.common.SyncState;
import services.common.Syncable;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.migraine.AttackType;
import services.migraine.CatchStatus;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.PreventiveMedicationEntity;
import services.migraine.ReliefScale;
import services.migraine.Symptom;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.parameters.UpdateHealthEventParameters;
import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;
import services.migraine.healthlog.ReliefEntryLogEntity;
import services.migraine.healthlog.SymptomVariationLogEntity;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.parameters.RecordMigraineParameters;
import services.migraine.parameters.UpdatePatientParameters;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.notification.NotificationStatus;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

import utils.CollectionHelper;
import utils.DateUtils2;
import utils.JsonUtils2;

public class MigraineServiceImpl implements MigraineService {
    private static final String TAG;

    public final TransactionManagerProvider db;
    public final SettingsRepository settings;
    final DeviceInfo deviceInfoFetcher;

    private final DoctorAppointmentReminderNotifier doctorAppointmentReminderNotifier;

    private final DoctorVisitNotifier doctorVisitNotifier;

    private final SignupReminderNotifier signupReminderNotifier;

    public final MigraineServiceClient client;

    private final h_2 crashlytics;

    @Override
    public void checkAndTrimDatabase() {
        try {
            // The set's iteration order is unspecified, so no type may depend on another being
            // trimmed first. A failure on one type is reported and the loop moves on to the next
            // type.
            Set<Class> typesToTrim = new HashSet<Class>();
            typesToTrim.add(MigraineEvent.class);
            typesToTrim.add(HealthEvent.class);
            typesToTrim.add(SleepEvent.class);
            typesToTrim.add(DailyPainTrigger.class);

            for(Class type: typesToTrim) {
                try {
                    List items = getItemsToTrim(type);

                    // A trim flag is raised only when at least one item of that type was found.
                    // DailyPainTrigger has no flag of its own.
                    if (!items.isEmpty()) {
                        if (type.equals(MigraineEvent.class)) {
                            TrimFlags.setMigraineEventTrimmed(true);
                        } else if (type.equals(SleepEvent.class)) {
                            TrimFlags.setSleepEventTrimmed(true);
                        } else if (type.equals(HealthEvent.class)) {
                            TrimFlags.setHealthEventTrimmed(true);
                        }
                    }

                    // Each item is destroyed in its own transaction. The commit in the finally
                    // block runs even when destroyAlternate throws, so one failed item is reported
                    // and the remaining items are still processed.
                    for (Object item : items) {
                        try {
                            DaoManager daoManager = db.getTransactionManager().beginTransaction();
                            ((SyncableDao) daoManager.getDAO(type)).destroyAlternate((Syncable) item);
                        } catch (Exception e) {
                            MainApplication.reportException("DatabaseTrimming", e);
                        } finally {
                            db.getTransactionManager().commit();
                        }
                    }
                } catch (Exception e) {
                    MainApplication.reportException("DatabaseTrimming", e);
                }
            }
        }
        catch (Exception e) {
            MainApplication.reportException("DatabaseTrimming", e);
        }
    }

    /**
     * Only the first non-destroyed habit is mirrored into settings. With no habit, the settings
     * are left unchanged.
     */
    private void updateSettingSleepHabit(SyncableDao sleepHabitDao) {
        List<SleepHabit> sleepHabits = sleepHabitDao.findAllNotDestroyed();
        if (sleepHabits.isEmpty()) {
            return;
        }

        SleepHabit sleepHabit = sleepHabits.get(0);
        SettingsRepository.Editor editor = settings.edit();
        editor.putString("sleepHabit.id", sleepHabit.getClientId());
        // A null user id is stored as -1, because putLong takes a primitive.
        editor.putLong("sleepHabit.userId", sleepHabit.getUserId() != null ? sleepHabit.getUserId() : -1);
        editor.putBoolean("sleepHabit.autoDetection", sleepHabit.isAutomaticSleepDetection());
        editor.putInt("sleepHabit.sleepHour", sleepHabit.getSleepHour());
        editor.putInt("sleepHabit.sleepMinute", sleepHabit.getSleepMinute());
        editor.putInt("sleepHabit.awakeHour", sleepHabit.getAwakeHour());
        editor.putInt("sleepHabit.awakeMinute", sleepHabit.getAwakeMinute());
        editor.putString("sleepHabit.deviceId", sleepHabit.getDeviceId());
        editor.apply();
    }

    /**
     * Pushes the entity to the server and, only on success, stores the server's copy locally. A
     * null result leaves the local store untouched. An invalid result throws
     * UnprocessableEntityException before anything local is written.
     */
    private <T extends Syncable<T>> void updateUnsyncedEntity(T entity, Patient owner) {
        ValidatedEntity<T> validatedEntity = updateRemote(entity, owner);
        if (validatedEntity == null) {
            return;
        }
        if (!validatedEntity.isValid()) {
            throw new UnprocessableEntityException("Cannot update entity of type "
                    + validatedEntity.getClass().getSimpleName()
                    + " because of server validation errors: " + validatedEntity.getAllErrorMessages(),
                    new Throwable(validatedEntity.toString()));
        }
        // After successful remote update, reset the sync state and update the
        // local store as well
        T savedEntity = validatedEntity.getEntity();
        // Marked UNMODIFIED before saving so the stored copy is not picked up again as pending.
        savedEntity.setSyncState(SyncState.UNMODIFIED);
        DaoUtils.runInTransaction(db.getTransactionManager(),
                daos -> saveSyncedEntity(entity, validatedEntity, (DaoManager) daos));
    }

    /**
     * Sends one locally changed entity to the server with the update call that matches its type.
     * MigraineEvent, SleepEvent and SleepHabit are matched by exact class, so subclasses of them
     * fall through to the later instanceof checks. Any type with no matching branch throws
     * UnsupportedOperationException.
     */
    private <T extends Syncable<T>> ValidatedEntity<T> updateRemote(T entity, Patient owner) {
        ValidatedEntity<T> results;
        long userId = getUserId();
        Class type = entity.getClass();
        if (type.equals(MigraineEvent.class)) {
            MigraineEvent migraine = (MigraineEvent) entity;
            // Migraines take their user id from the owner's server id. Every other branch uses
            // getUserId().
            migraine.setUserId(owner.getServerId());
            RecordMigraineParameters parameters = new RecordMigraineParameters(migraine);
            results = (ValidatedEntity<T>) client.updateMigraine(getUserId(),
                    migraine.getServerId(), parameters);
        } else if (type.equals(SleepEvent.class)) {
            SleepEvent sleep = (SleepEvent) entity;
            sleep.setUserId(userId);
            SleepEventRequest parameters = new SleepEventRequest(sleep);
            results = (ValidatedEntity<T>) client.updateSleep(getUserId(),
                    sleep.getServerId(), parameters);
        } else if (type.equals(SleepHabit.class)) {
            SleepHabit sleepHabit = (SleepHabit) entity;
            sleepHabit.setUserId(userId);
            SleepHabitRequest parameters = new SleepHabitRequest(sleepHabit);
            results = (ValidatedEntity<T>) client.updateSleepHabit(getUserId(), parameters);
        } else if (entity instanceof NamedPatientCustomizable) {
            NamedPatientCustomizable customizable = (NamedPatientCustomizable) entity;
            customizable.setUserId(userId);
            // Customizables are also matched by exact class. A NamedPatientCustomizable of any
            // other class throws instead of being sent.
            if (customizable.getClass().equals(PainTrigger.class)) {
                results = (ValidatedEntity<T>) client.updateTrigger(userId,
                        customizable.getServerId(), (PainTrigger) customizable);
            } else if (customizable.getClass().equals(Medication.class)) {
                results = (ValidatedEntity<T>) client.updateMedication(userId,
                        customizable.getServerId(), (Medication) customizable);
            } else if (customizable.getClass().equals(PainReliefAction.class)) {
                results = (ValidatedEntity<T>) client.updateReliefAction(userId,
                        customizable.getServerId(), (PainReliefAction) customizable);
            } else if (customizable.getClass().equals(PatientAura.class)) {
                results = (ValidatedEntity<T>) client.updateAura(userId, customizable.getServerId(),
                        (PatientAura) customizable);
            } else if (customizable.getClass().equals(Symptom.class)) {
                results = (ValidatedEntity<T>) client.updateSymptom(userId,
                        customizable.getServerId(), (Symptom) customizable);
            } else if (customizable.getClass().equals(PatientLocation.class)) {
                results = (ValidatedEntity<T>) client.updateLocation(userId,
                        customizable.getServerId(), (PatientLocation) customizable);
            } else if (customizable.getClass().equals(PatientActivity.class)) {
                results = (ValidatedEntity<T>) client.updateActivity(userId,
                        customizable.getServerId(), (PatientActivity) customizable);
            } else if (customizable.getClass().equals(DailyPainTrigger.class)) {
                results = (ValidatedEntity<T>) client.updateDailyPainTrigger(userId,
                        customizable.getServerId(), (DailyPainTrigger) customizable);
            } else if (customizable.getClass().equals(AttackType.class)) {
                results = (ValidatedEntity<T>) client.updateAttackType(userId,
                        customizable.getServerId(), (AttackType) customizable);
            } else if (customizable.getClass().equals(PreventiveMedicationEntity.class)) {
                results = (ValidatedEntity<T>) client.updatePreventiveMedication(userId,
                        customizable.getServerId(), (PreventiveMedicationEntity) customizable);
            } else {
                throw new UnsupportedOperationException("Don't know how to create a(n) " + type);
            }
        } else if (entity instanceof Patient) {
            UpdatePatientParameters updatePatientParameters = new UpdatePatientParameters((Patient)entity, null, null);
            results = (ValidatedEntity<T>) client.updatePatient(userId, updatePatientParameters);
        } else if (entity instanceof NamedPatientCustomizableOrder) {
            NamedPatientCustomizableOrder order = (NamedPatientCustomizableOrder) entity;
            results = (ValidatedEntity<T>) client.updateNamedPatientCustomizableOrder(userId, order);

        } else if (entity instanceof HealthEvent) {
            HealthEvent note = (HealthEvent)entity;
            results = (ValidatedEntity<T>) client.updateHealthEvent(userId, note.getServerId(), new UpdateHealthEventParameters(note));
        } else if(entity instanceof SymptomVariationLogEntity) {
            SymptomVariationLogEntity log = (SymptomVariationLogEntity)entity;
            results = (ValidatedEntity<T>) client.updateSymptomVariationLog(userId, log.getServerId(), MappersKt.toRequest(log));
        } else if(entity instanceof MedicationIntakeLogEntity) {
            MedicationIntakeLogEntity log = (MedicationIntakeLogEntity)entity;
            results = (ValidatedEntity<T>) client.updateMedicationIntakeLog(userId, log.getServerId(), MappersKt.toRequest(log));
        } else if(entity instanceof ReliefEntryLogEntity) {
            ReliefEntryLogEntity log = (ReliefEntryLogEntity)entity;
            results = (ValidatedEntity<T>) client.updateReliefLog(userId, log.getServerId(), MappersKt.toRequest(log));
        } else if(entity instanceof PainIntensityLogEntity) {
            PainIntensityLogEntity log = (PainIntensityLogEntity)entity;
            results = (ValidatedEntity<T>) client.updatePainIntensityLog(userId, log.getServerId(), MappersKt.toRequest(log));
        } else {
            throw new UnsupportedOperationException("Not yet implemented");
        }
        // An invalid result is only logged here and is still returned. Callers must check
        // isValid() themselves.
        if (!results.isValid()) {
            crashlytics.b("updateRemote failed to update an instance of type: " + type);
            crashlytics.b(JsonUtils2.convertToJson(results));
        }
        return results;
    }

    /**
     * These static helpers return Void so they can be passed as transaction callbacks; the value
     * is always null.
     */
    public static Void runSyncTypeInTransaction(MigraineServiceImpl service, Class type, DaoManager daos) {
        return service.syncTypeInTransaction(type, daos);
    }

    public static Void deleteWeatherForMigraine(MigraineEvent migraine, DaoManager daos) {
        ((WeatherDAO) daos.getDAO(WeatherEntity.class))
                .deleteWeather(migraine.getDeviceId(), migraine.getStartTime().getTime());
        return null;
    }

    public static Void cacheWeatherInTransaction(Weather weather, DaoManager daos) {
        WeatherDAO weatherDao = (WeatherDAO) daos.getDAO(WeatherEntity.class);
        // The new id is the current maximum plus one. For example, a maximum of 41 gives 42.
        // Reading the maximum and inserting happen inside the same transaction.
        weatherDao.saveWeather(weather, weatherDao.getMaxId() + 1L);
        return null;
    }

    // Returns true when the patient was newly created
    public static Boolean createOrUpdatePatientInTransaction(Patient patient, DaoManager daos) {
        BaseDao patientDao = (SyncableDao) daos.getDAO(Patient.class);
        // Existence is decided by client id alone, so a patient with a known client id is always
        // updated, never created twice.
        boolean exists = patientDao.exists(patient.getClientId());
        if (exists) {
            patientDao.update(patient);
        } else {
            patientDao.create(patient);
        }
        return !exists;
    }

    public static Void runUpdateNamedPatientCustomizablesOrder(MigraineServiceImpl service,
            NamedPatientCustomizableOrder order, DaoManager daos) {
        return service.updateNamedPatientCustomizablesOrderInTransaction(order, daos);
    }

    /**
     * Removals are applied before additions, inside the same transaction. Null maps, and dates
     * whose name set is null or empty, are skipped. Any exception rolls back the whole batch and
     * is rethrown wrapped in RuntimeException. sync runs only after a successful commit.
     */
    @Override
    public List<ValidatedEntity<DailyPainTrigger>> addOrRemoveDailyPainTriggers(Map<Date, Set<String>> triggersToAdd,
            Map<Date, Set<String>> triggersToRemove) {
        long userId = getUserId();
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            DailyPainTriggerDAO dao = (DailyPainTriggerDAO) transactionControl.beginTransaction()
                    .getDAO(DailyPainTrigger.class);
            List<ValidatedEntity<DailyPainTrigger>> results = new ArrayList<>();

            if (triggersToRemove != null) {
                for (Date date : triggersToRemove.keySet()) {
                    Set<String> names = triggersToRemove.get(date);
                    if (names != null && !names.isEmpty()) {
                        dao.deleteDailyTriggers(userId, date, names, getCurrentTimeWithSyncOffset());
                    }
                }
            }

            if (triggersToAdd != null) {
                for (Date date : triggersToAdd.keySet()) {
                    Set<String> names = triggersToAdd.get(date);
                    if (names != null && !names.isEmpty()) {
                        Set<DailyPainTrigger> newTriggers = new HashSet<>();
                        for (String name : names) {
                            newTriggers.add(new DailyPainTrigger(date, name, userId));
                        }
                        // Only stored triggers for this user and date whose names are in the
                        // requested set are loaded.
                        Set<DailyPainTrigger> existingTriggers = new HashSet<>(dao.findDailyTriggers(userId, date, names));

                        // Triggers already stored for that date are not created again
                        Iterator<DailyPainTrigger> newTriggerIterator = newTriggers.iterator();
                        while (newTriggerIterator.hasNext()) {
                            if (CollectionHelper.findByName(existingTriggers, newTriggerIterator.next().getName()) != null) {
                                newTriggerIterator.remove();
                            }
                        }

                        // Existing triggers already pending as NEW or UPDATED keep their state and
                        // are left out of the results. Only already-synced ones are touched again
                        // and returned.
                        for (DailyPainTrigger existingTrigger : existingTriggers) {
                            if (existingTrigger.getSyncState() != SyncState.NEW
                                    && existingTrigger.getSyncState() != SyncState.UPDATED) {
                                existingTrigger.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                                existingTrigger.setSyncState(SyncState.UPDATED);
                                DailyPainTrigger updatedTrigger = (DailyPainTrigger) dao.update(existingTrigger);
                                results.add(new ValidatedEntity<>(updatedTrigger));
                            }
                        }

                        for (DailyPainTrigger newTrigger : newTriggers) {
                            newTrigger.setSyncState(SyncState.NEW);
                            newTrigger.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                            // Each created trigger gets a fresh random client id. Existing
                            // triggers keep theirs.
                            newTrigger.setClientId(UUID.randomUUID().toString());
                            DailyPainTrigger createdTrigger = (DailyPainTrigger) dao.create(newTrigger);
                            results.add(new ValidatedEntity<>(createdTrigger));
                        }
                    }
                }
            }

            transactionControl.commit();
            sync(true, true);
            return results;
        } catch (Exception e) {
            transactionControl.rollback();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String advertisingId() {
        // Returns an empty string when no id has been stored.
        return settings.getString("advertisingId", "");
    }

    @Override
    public List<Long> bulkUpdateNotificationStatusByTimestamp(Long timestamp, NotificationStatus status) {
        return getNotificationService().bulkUpdateNotificationStatusByTimestamp(timestamp, status);
    }

    void cacheWeatherLocally(Weather weather) {
        if (weather != null) {
            DaoUtils.runInTransaction(db.getTransactionManager(),
                    daos -> cacheWeatherInTransaction(weather, (DaoManager) daos));
        }
    }

    @Override
    public void cancelAndRescheduleDoctorAppointmentNotification() {
        doctorAppointmentReminderNotifier.cancelReminder();
        doctorAppointmentReminderNotifier.scheduleReminder();
        doctorVisitNotifier.cancelNotification(MainApplication.requireStaticContext());
        doctorVisitNotifier.scheduleNotification(null, null);
    }

    @Override
    public void cancelSignupReminderIfScheduled() {
        // The preference is removed after cancelling, so a second call does nothing.
        if (settings.contains("PREF_SIGNUP_REMINDER_TIME")) {
            signupReminderNotifier.cancelReminder();
            settings.edit().remove("PREF_SIGNUP_REMINDER_TIME").apply();
        }
    }

    @Override
    public void catchTrigger(PainTrigger trigger, CatchStatus status) {
        trigger.setCatchStatus(status);
        // The catch date uses the plain device clock, not the sync-offset time used elsewhere in
        // this class.
        trigger.setCatchDate(new Date());
        createOrUpdate(trigger);
        sync(true, true);
    }

    /**
     * Copies every medication log attached to the source migraine onto the saved copy. Errors are
     * reported, not thrown. Logs cloned before a failure stay saved.
     */
    @Override
    public void cloneMedicationLogs(MigraineEvent migraineToCopy, MigraineEvent savedMigraine) {
        try {
            String relationClientId = migraineToCopy.getClientId();

            // Logs are looked up by the source's client id.
            List<MedicationIntakeLogEntity> logs = getLogsByMigraineId(relationClientId, MedicationIntakeLogEntity.class);

            Date now = new Date();

            String migraineEventClientId = savedMigraine.getClientId();
            Date migraineEventStartTime = savedMigraine.getStartTime();
            // The copied logs end 1 ms after the new event's start. For example, a start of
            // 10:00:00.000 gives an end of 10:00:00.001.
            Date migraineEventEndTime = new Date(migraineEventStartTime.getTime() + 1L);
            int migraineEventTimeZone = savedMigraine.getTimeZone();

            for (MedicationIntakeLogEntity log : logs) {
                MedicationIntakeLogEntity clonedLog = log.clone();
                clonedLog.setCreationTime(now);
                clonedLog.setLastModifiedTime(now);

                clonedLog.setRelationClientId(migraineEventClientId);
                clonedLog.setRelationType("MIGRAINE");

                // Both times are flagged unsure because they are set from the new event, not the
                // original intake.
                clonedLog.setStartTimeUnsure(true);
                clonedLog.setStartTime(migraineEventStartTime);
                clonedLog.setTimeZone(migraineEventTimeZone);

                clonedLog.setEndTimeUnsure(true);
                clonedLog.setEndTime(migraineEventEndTime);
                clonedLog.setEndTimeZone(migraineEventTimeZone);

                createOrUpdateLog(clonedLog);
            }
        } catch (Exception ex) {
            MainApplication.reportException(TAG, ex);
        }
    }

    /**
     * Returns null on every failure path, and reports it: the lookup fails, the source is missing,
     * the source is still ongoing (no end time), saving fails, or the result is invalid.
     */
    @Override
    public MigraineEvent cloneMigraine(MigraineEvent sourceMigraine, MigraineCloningParams params) {
        String migraineEventClientId = sourceMigraine.getClientId();
        TransactionControl transactionControl = db.getTransactionManager();
        MigraineEvent migraineToCopy;

        try {
            MigraineAppReadOnlyDAOFactory dao = (MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction();
            // The source is reloaded by client id, so the copy is built from the stored state
            // rather than the passed object.
            migraineToCopy = dao.getMigraineDAO().find(migraineEventClientId);
        } catch (Exception e) {
            MainApplication.reportException(TAG, new Exception("Error while getting source event to copy with clientId: " + sourceMigraine.getClientId() + ", serverId: " + sourceMigraine.getServerId(), e));
            return null;
        } finally {
            // The read-only transaction is ended even when the lookup throws.
            transactionControl.endReadOnlyTransaction();
        }

        if (migraineToCopy == null || migraineToCopy.getEndTime() == null) {
            MainApplication.reportException(TAG, new Exception("Cannot copy MigraineEvent from gived source as it is not exists or still ongoing. ServerId: " + sourceMigraine.getServerId() + ", clientId: " + sourceMigraine.getClientId()));
            return null;
        }

        MigraineEvent savedMigraineEvent;
        MigraineEvent newMigraineEventToCopy = new MigraineEvent();
        newMigraineEventToCopy.setDeviceId(deviceInfoFetcher.getDeviceId());
        newMigraineEventToCopy.setUserId(getUserId());
        // The copy starts out unconfirmed and flagged for notification, so it is not treated as a
        // finished user entry.
        newMigraineEventToCopy.setUnconfirmed(true);
        newMigraineEventToCopy.setRequiresNotification(true);

        Date now = new Date();
        newMigraineEventToCopy.setCreationTime(now);
        // Last-modified equals creation time for a fresh event.
        newMigraineEventToCopy.setLastModifiedTime(newMigraineEventToCopy.getCreationTime());

        // Copy user selected properties of source migraine.
        if (params.getIncludeAttackTypes()) {
            newMigraineEventToCopy.setAttackTypes(migraineToCopy.getAttackTypes());
        }
        if (params.getIncludePainIntensity()) {
            newMigraineEventToCopy.setPainIntensityRelation(migraineToCopy.getPainIntensityRelation());
        }
        if (params.getIncludePainPositions()) {
            newMigraineEventToCopy.setPainPositionRelations(migraineToCopy.getPainPositionRelations());
        }
        if (params.getIncludeMedications()) {
            // Every intake is re-keyed under ReliefScale.UNSURE, so the source's relief ratings
            // are not carried over. HashMultimap keeps one entry per equal key and value, so equal
            // intakes collapse into one.
            Multimap<ReliefScale, MedicationIntake> newMedicationIntakes = HashMultimap.create();
            for (MedicationIntake intake : migraineToCopy.getMedicationIntakes().values()) {
                newMedicationIntakes.put(ReliefScale.UNSURE, intake);
            }
            newMigraineEventToCopy.setMedicationIntakes(newMedicationIntakes);
        }
        if (params.getIncludeReliefActions()) {
            // Relief actions are re-keyed under UNSURE in the same way.
            Multimap<ReliefScale, PainReliefActionRelation> newReliefMap = HashMultimap.create();
            for (PainReliefActionRelation reliefAction : migraineToCopy.getPainReliefActions().values()) {
                newReliefMap.put(ReliefScale.UNSURE, reliefAction);
            }
            newMigraineEventToCopy.setPainReliefActions(newReliefMap);
        }
        if (params.getIncludeSymptoms()) {
            newMigraineEventToCopy.setSymptoms(migraineToCopy.getSymptoms());
        }
        if (params.getIncludeAffectedActivities()) {
            newMigraineEventToCopy.setAffectedActivities(migraineToCopy.getAffectedActivities());
        }
        if (params.getIncludeLocation()) {
            newMigraineEventToCopy.setLocation(migraineToCopy.getLocation());
        }

        if (params.getIncludeTriggers()) {
            newMigraineEventToCopy.setTriggers(migraineToCopy.getTriggers());
        }

        if (params.getIncludeAuras()) {
            newMigraineEventToCopy.setAuras(migraineToCopy.getAuras());
        }

        if(params.getIncludeNotes()){
            newMigraineEventToCopy.setUserNotes(migraineToCopy.getUserNotes());
        }

        // The metadata is "CC", then the source's creation time formatted with a literal trailing
        // Z, then "_" and the source's server id, followed by two newlines. For example, server id
        // 57 gives "CC<time>_57".
        String infoStamp = "CC" + DateUtilsKt.formatDate(migraineToCopy.getCreationTime().getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'") + "_" + migraineToCopy.getServerId();
        newMigraineEventToCopy.setMetadata(infoStamp + "\n\n");
        // The copy starts at the current time with seconds removed, in the device's current
        // time-zone offset, not at the source's time.
        newMigraineEventToCopy.setStartTime(TimeUtils.removeSecondsFromDate(new Date()));
        newMigraineEventToCopy.setSyncState(SyncState.NEW);
        newMigraineEventToCopy.setTimeZone(DateUtils2.getCurrentTimeZoneOffset());

        ValidatedEntity<MigraineEvent> validatedEntity;
        try {
            validatedEntity = recordMigraineEvent(newMigraineEventToCopy);
        } catch (Exception e) {
            MainApplication.reportException(TAG, new Exception("Failed to save copied migraine event: " + newMigraineEventToCopy, e));
            return null;
        }
        if (validatedEntity == null || !validatedEntity.isValid()) {
            MainApplication.reportException(TAG, new Exception("Saved copied migraine event is null (" + (validatedEntity == null) + ") or not valid!: " + newMigraineEventToCopy));
            return null;
        } else {
            savedMigraineEvent = validatedEntity.getEntity();
            // Medication logs are cloned only after the new event has been saved and validated,
            // because the clones take its client id, start time and time zone.
            if (params.getIncludeMedications()) {
                cloneMedicationLogs(sourceMigraine, savedMigraineEvent);
            }
            return savedMigraineEvent;
        }
    }

}
