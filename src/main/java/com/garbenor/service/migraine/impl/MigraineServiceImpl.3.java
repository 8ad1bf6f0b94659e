package com.garbenor.service.migraine.impl;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.TreeMultimap;
import com.google.common.collect.n4_2;
import com.google.firebase.crashlytics.h_2;
import com.garbenor.android.common.dao.DaoManager;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.MedicationLogListener;
import com.garbenor.migraineapp.notifications.MedicationReminderNotifier;
import com.garbenor.migraineapp.notifications.TriggerReminderHelper;
import com.garbenor.migraineapp.util.NpcKeyNames;
import com.garbenor.service.errors.NPCNameIsNullException;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.dao.BaseLogDao;
import com.garbenor.service.migraine.dao.MedicationDAO;
import com.garbenor.service.migraine.dao.NamedPatientCustomizableOrderDAO;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.sync.SyncManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import services.common.LoginRequirement;
import services.common.LoginResult;
import services.common.SyncState;
import services.common.Syncable;
import services.common.Tuple;
import services.common.ValidatedEntity;
import services.event.SourceType;
import services.medication.MedicationReminder;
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
import services.migraine.health.history.parameters.RecordHealthEventParameters;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;
import services.migraine.healthlog.ReliefEntryLogEntity;
import services.migraine.healthlog.SymptomVariationLogEntity;
import services.migraine.parameters.LoginParameters;
import services.migraine.parameters.RecordMigraineParameters;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.rest.client.request.MedicationIntakeLogRequest;
import services.migraine.rest.client.request.PainIntensityLogRequest;
import services.migraine.rest.client.request.ReliefLogRequest;
import services.migraine.rest.client.request.SymptomVariationLogRequest;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

import sleepparams.RecordSleepParameters;
import sleepparams.UpdateSleepHabitParameters;

import utils.CollectionHelper;
import utils.DateUtils2;
import utils.JsonUtils2;
import utils.Matchers;
import utils.StringUtils;

public class MigraineServiceImpl implements MigraineService {
    private static final String TAG;
    private static final Class[] HEALTH_LOG_CLASSES;
    private static final String SYNC_OFFSET_KEY = "syncOffset";
    public final TransactionManagerProvider db;
    public final SettingsRepository settings;
    private final MedicationLogListener medicationTimerNotifier;
    private final MedicationReminderNotifier medicationReminderNotifier;
    public final MigraineServiceClient client;
    private final h_2 crashlytics;

    // Fills in missing key names of the stored customizables of the given classes.
    public static Object updateKeyNames(List classes, Date modifiedTime, DaoManager daoManager) {
        // Each class is handled on its own. A failure is reported and the loop goes on with the
        // next class. The method always returns null.
        for (Class domainClass : (List<Class>) classes) {
            try {
                SyncableDao dao = (SyncableDao) daoManager.getDAO(domainClass);
                for (NamedPatientCustomizable npc : (List<NamedPatientCustomizable>) dao.findAll()) {
                    String keyName = NpcKeyNames.Companion.getInstance().lookupName(npc);
                    // Only a missing key name is filled, and only when the lookup finds one.
                    // Existing key names are never overwritten.
                    if (npc.getKeyName() == null && keyName != null) {
                        npc.setKeyName(keyName);
                        npc.setLastModifiedTime(modifiedTime);
                        // Marked UPDATED with the given time so the next sync pushes the new key
                        // name.
                        npc.setSyncState(SyncState.UPDATED);
                        dao.update(npc);
                    }
                }
            } catch (Exception e) {
                MainApplication.reportException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Appends the id at the end of the stored order for the type and marks the order UPDATED for
     * sync. An order for the type is expected to exist.
     */
    private void addInOrder(NamedPatientCustomizableType type, long idToAdd, NamedPatientCustomizableOrderDAO dao) {
        NamedPatientCustomizableOrder order = dao.findOrderForType(type);
        order.getNamedPatientCustomizableIds().add(idToAdd);
        order.setSyncState(SyncState.UPDATED);
        dao.update(order);
    }

    // Returns the earliest reminder time after fromDate with the intakes due at that time, or null.
    public static Tuple findFirstMedicationReminder(Date fromDate, DaoManager daoManager) {
        Comparator<MedicationIntake> intakeComparator = (o1, o2) -> ComparisonChain.start().compare(o1.getFullDescription(Locale.getDefault()), o2.getFullDescription(Locale.getDefault())).result();
        // Intakes under one date form a sorted set ordered by full description. Two intakes with
        // the same description at the same date count as one entry, so only one is kept.
        n4_2<Date, MedicationIntake> intakesByDate = TreeMultimap.create(Date::compareTo, intakeComparator);
        for (Medication medication : ((MedicationDAO) daoManager.getDAO(Medication.class)).getMedicationsWithReminders()) {
            // Reminders are computed from the later of fromDate and the first use date, so no
            // reminder is scheduled before the medication starts.
            Date nextReminderDate = fromDate.after(medication.getFirstUseDate()) ? fromDate : medication.getFirstUseDate();
            for (MedicationReminder mr : medication.getMedicationReminders()) {
                intakesByDate.put(mr.getReminder().getNextReminderDate(nextReminderDate),
                        new MedicationIntake(medication, mr.getDose() == null ? 0.0 : mr.getDose().doubleValue(), null, 0L));
            }
        }

        if (!intakesByDate.isEmpty()) {
            Tuple result = new Tuple<>();
            // Keys are sorted ascending by date, so the first entry holds the earliest reminder
            // date. The entries under that date are then fetched by its minute-rounded value.
            Date date = DateUtils2.getMinuteHeadInCurrentTimeZone((Date) ((Map.Entry) intakesByDate.entries().iterator().next()).getKey());
            result.setKey(date);
            result.setValue(new ArrayList<>(intakesByDate.get(date)));
            return result;
        }

        // No medication with reminders means null, not an empty tuple.
        return null;
    }

    private void cancelAndScheduleMedicationReminder() {
        medicationReminderNotifier.cancelReminder();
        medicationReminderNotifier.scheduleReminder();
    }

    private <T extends NamedPatientCustomizable<T>> T changeNamedPatientCustomizableVisiblity(T npc, Boolean isVisible) {
        npc.setVisible(isVisible);
        // Changing the visibility of a medication also clears its reminders before the save.
        if (npc instanceof Medication) {
            ((Medication)npc).setMedicationReminders((List)null);
        }

        npc = this.createOrUpdate(npc);
        // The change is pushed right away with a full sync.
        this.sync(true, true);
        return npc;
    }

    private <T extends NamedPatientCustomizable<T>> ValidatedEntity<T> createEventInfo(T npc) {
        ValidatedEntity<T> result = this.validate(npc);
        // On a validation failure, a stored entity with the same identity is looked up.
        // Medications and preventive medications match on name and unit (ignoring case), strength
        // and form. Other types match on name, ignoring case.
        if (!result.isValid()) {
            Class<T> domainClass = (Class<T>) npc.getClass();
            List<T> others = DaoUtils.findAll(domainClass, this.db.getTransactionManager());
            T existing;
            if (npc instanceof Medication) {
                existing = (T) CollectionHelper.find(others, findMedication((Medication) npc));
            } else if (npc instanceof PreventiveMedicationEntity) {
                existing = (T) CollectionHelper.find(others, findPreventiveMedication((PreventiveMedicationEntity) npc));
            } else {
                existing = (T) CollectionHelper.find(others, Matchers.findNamedIgnoreCase(npc.getName()));
            }

            // Only a hidden match is revived: the new values are merged into it and it is made
            // visible again. A visible match, or none, returns the original invalid result.
            if (null != existing && !existing.isVisible()) {
                // Null names are only reported. The merge still goes ahead.
                if (null == existing.getName()) {
                    MainApplication.reportException(TAG, new NPCNameIsNullException("createEventInfo merge Found NPC have null name! " + existing.getClientId()));
                }

                if (npc instanceof Medication && ((Medication)npc).getName() == null) {
                    MainApplication.reportException(TAG, new NPCNameIsNullException("createEventInfo merge Medication with id " + npc.getClientId() + " have null name!"));
                }

                existing.merge((T)npc);
                return new ValidatedEntity(this.changeNamedPatientCustomizableVisiblity(existing, true));
            } else {
                return result;
            }
        } else {
            // A valid entity is stamped with the offset-corrected time, marked NEW and given a
            // fresh client id before the server call.
            npc.setLastModifiedTime(this.getCurrentTimeWithSyncOffset());
            npc.setSyncState(SyncState.NEW);
            npc.setClientId(UUID.randomUUID().toString());
            ValidatedEntity<T> remoteResult = this.createRemote((T) npc, this.getUserProfile());
            if (remoteResult.isValid()) {
                // The stored entity and its order entry are written in one transaction.
                DaoUtils.runInTransaction(this.db.getTransactionManager(), (daoManager) ->
                        saveCreatedEventInfoInTransaction(this, remoteResult, npc, (DaoManager) daoManager));
                if (npc instanceof Medication) {
                    // A new medication may carry reminders, so the scheduled reminder is rebuilt.
                    this.cancelAndScheduleMedicationReminder();
                }

                return (ValidatedEntity<T>) remoteResult;
            } else {
                // When the server rejects the entity, server data is refreshed and the rejected
                // result is returned unchanged. Nothing is stored locally.
                this.syncServerData();
                return (ValidatedEntity<T>) remoteResult;
            }
        }
    }

    private <T extends Syncable<T>> ValidatedEntity<T> createRemote(T entity, Patient patient) {
        long userId = getUserId();
        Class clazz = entity.getClass();
        if (entity instanceof NamedPatientCustomizable) {
            ((NamedPatientCustomizable) entity).setUserId(patient.getServerId());
        }

        ValidatedEntity result;
        if (clazz.equals(MigraineEvent.class)) {
            MigraineEvent event = (MigraineEvent) entity;
            event.setUserId(patient.getServerId());
            RecordMigraineParameters parameters = new RecordMigraineParameters(event);
            result = client.recordMigraine(userId, parameters);
        } else if (clazz.equals(SleepEvent.class)) {
            SleepEvent event = (SleepEvent) entity;
            event.setUserId(userId);
            RecordSleepParameters request = new RecordSleepParameters(event);
            result = client.recordSleep(userId, request);
        } else if (clazz.equals(SleepHabit.class)) {
            SleepHabit sleepHabit = (SleepHabit) entity;
            sleepHabit.setUserId(userId);
            UpdateSleepHabitParameters serializable = new UpdateSleepHabitParameters(sleepHabit);
            result = client.updateSleepHabit(userId, serializable);
        } else if (clazz.equals(Medication.class)) {
            Medication medication = (Medication) entity;
            result = client.createMedication(userId, medication);
        } else if (clazz.equals(PainReliefAction.class)) {
            PainReliefAction painReliefAction = (PainReliefAction) entity;
            result = client.createReliefAction(userId, painReliefAction);
        } else if (clazz.equals(DailyPainTrigger.class)) {
            DailyPainTrigger dailyPainTrigger = (DailyPainTrigger) entity;
            result = client.createDailyPainTrigger(userId, dailyPainTrigger);
        } else if (clazz.equals(PainTrigger.class)) {
            PainTrigger painTrigger = (PainTrigger) entity;
            result = client.createTrigger(userId, painTrigger);
        } else if (clazz.equals(PatientActivity.class)) {
            PatientActivity patientActivity = (PatientActivity) entity;
            result = client.createAffectedActivity(userId, patientActivity);
        } else if (clazz.equals(PatientAura.class)) {
            PatientAura patientAura = (PatientAura) entity;
            result = client.createAura(userId, patientAura);
        } else if (clazz.equals(PatientLocation.class)) {
            PatientLocation patientLocation = (PatientLocation) entity;
            result = client.createLocation(userId, patientLocation);
        } else if (clazz.equals(Symptom.class)) {
            Symptom symptom = (Symptom) entity;
            result = client.createSymptom(userId, symptom);
        } else if (clazz.equals(AttackType.class)) {
            AttackType attackType = (AttackType) entity;
            result = client.createAttackType(userId, attackType);
        } else if (clazz.equals(HealthEvent.class)) {
            HealthEvent event = (HealthEvent) entity;
            RecordHealthEventParameters parameters = new RecordHealthEventParameters(event);
            result = client.recordHealthEvent(userId, parameters);
        } else if (clazz.equals(SymptomVariationLogEntity.class)) {
            SymptomVariationLogEntity log = (SymptomVariationLogEntity) entity;
            SymptomVariationLogRequest request = MappersKt.toRequest(log);
            result = client.createSymptomVariationLog(userId, request);
        } else if (clazz.equals(MedicationIntakeLogEntity.class)) {
            MedicationIntakeLogEntity log = (MedicationIntakeLogEntity) entity;
            MedicationIntakeLogRequest request = MappersKt.toRequest(log);
            result = client.createMedicationIntakeLog(userId, request);
        } else if (clazz.equals(ReliefEntryLogEntity.class)) {
            ReliefEntryLogEntity log = (ReliefEntryLogEntity) entity;
            ReliefLogRequest request = MappersKt.toRequest(log);
            result = client.createReliefLog(userId, request);
        } else if (clazz.equals(PainIntensityLogEntity.class)) {
            PainIntensityLogEntity log = (PainIntensityLogEntity) entity;
            PainIntensityLogRequest request = MappersKt.toRequest(log);
            result = client.createPainIntensityLog(userId, request);
        } else if (clazz.equals(PreventiveMedicationEntity.class)) {
            PreventiveMedicationEntity preventiveMedicationEntity = (PreventiveMedicationEntity) entity;
            result = client.createPreventiveMedication(userId, preventiveMedicationEntity);
        } else {
            // Every Syncable class created remotely needs its own branch here. Any other class
            // throws.
            throw new UnsupportedOperationException("Don't know how to create a(n) " + clazz);
        }

        // A rejected result is only logged to Crashlytics, not thrown. Callers must check isValid.
        if (!result.isValid()) {
            crashlytics.b("createRemote failed to create an instance of type: " + clazz);
            crashlytics.b(JsonUtils2.convertToJson(result));
        }

        return result;
    }

    private <T extends Syncable<T>> void createUnsyncedEntity(T entity, Patient patient) {
        ValidatedEntity<T> remoteResult = createRemote(entity, patient);
        // A null result leaves the entity untouched.
        if (remoteResult == null) { return; }
        if (!remoteResult.isValid()) {
            throw new UnprocessableEntityException(
                    "Cannot create entity of type " + entity.getClass().getSimpleName() +
                    " because of server validation errors: " + remoteResult.getAllErrorMessages(),
                    new Throwable(remoteResult.toString())
            );
        } else {
            // The server copy is marked UNMODIFIED before saving so the next sync does not push it
            // again.
            remoteResult.getEntity().setSyncState(SyncState.UNMODIFIED);
            DaoUtils.runInTransaction(this.db.getTransactionManager(), (daoManager) ->
                    saveCreatedEntity(entity, remoteResult, (DaoManager) daoManager));
        }
    }

    public static Void deleteHealthEventInTransaction(MigraineServiceImpl impl, HealthEvent event, DaoManager daoManager) {
        return impl.deleteHealthEventLocally(event, daoManager);
    }

    /**
     * Logs of every health log class for the migraine are marked destroyed, then a single sync
     * pushes them all.
     */
    private void deleteAllLogsByMigraineId(String id) {
        Class[] logClasses = HEALTH_LOG_CLASSES;
        int count = logClasses.length;

        for(int i = 0; i < count; ++i) {
            Class logClass = logClasses[i];
            this.deleteLogsByMigraineId(id, logClass);
        }

        this.sync(true, true);
    }

    private <T extends BaseLogEntity<T>> void deleteLogsByMigraineId(String id, Class<T> logClass) {
        BaseLogDao<T> genericDAO = (BaseLogDao)this.db.getTransactionManager().beginTransaction().getDAO(logClass);
        Iterator iterator = genericDAO.findAllLogsByMigraineId(id).iterator();

        while(iterator.hasNext()) {
            T log = (T) iterator.next();
            ((BaseLogEntity)log).setSyncState(SyncState.DESTROYED);
            ((BaseLogEntity)log).setLastModifiedTime(this.getCurrentTimeWithSyncOffset());
            genericDAO.update(log);
            // Destroying an intake log also informs the medication timer notifier.
            if (log instanceof MedicationIntakeLogEntity) {
                this.medicationTimerNotifier.onMedicationTaken((MedicationIntakeLogEntity)log);
            }
        }

        // A single commit covers all logs of this class.
        this.db.getTransactionManager().commit();
    }

    private <T extends Syncable<T>> void deleteUnsyncedEntity(T entity) {
        // A server id of 0 means the entity never reached the server, so it is only deleted
        // locally.
        if (entity.getServerId() != 0L) { this.destroyRemote(entity); }

        DaoUtils.runInTransaction(this.db.getTransactionManager(), (daoManager) ->
                deleteLocalEntity(entity, (DaoManager) daoManager));
    }

    private <T extends Syncable<T>> void destroyRemote(T entity) {
        try {
            if (entity.getClass().equals(SleepEvent.class)) {
                this.client.deleteSleep(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(MigraineEvent.class)) {
                this.client.deleteMigraine(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(DailyPainTrigger.class)) {
                this.client.deleteDailyPainTrigger(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(HealthEvent.class)) {
                this.client.deleteHealthEvent(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(SymptomVariationLogEntity.class)) {
                this.client.deleteSymptomVariationLog(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(MedicationIntakeLogEntity.class)) {
                this.client.deleteMedicationIntakeLog(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(ReliefEntryLogEntity.class)) {
                this.client.deleteReliefLog(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(PainIntensityLogEntity.class)) {
                this.client.deletePainIntensityLog(this.getUserId(), entity.getServerId());
            } else if (entity.getClass().equals(PreventiveMedicationEntity.class)) {
                this.client.deletePreventiveMedication(this.getUserId(), entity.getServerId());
            } else {
                // Only these types can be deleted on the server. Others throw before any local
                // deletion happens.
                throw new IllegalArgumentException("Don't know how to destroyRemote entity of type " + entity.getClass());
            }
        } catch (NotFoundException ignored) {}
    }

    private LoginResult doLogin(LoginParameters parameters, Patient profile, boolean synchronous) {
        LoginResult result;
        try {
            // The requirement is read before logout and passed on to the local login.
            LoginRequirement loginRequirement = this.currentLoginRequirement();
            SettingsRepository.Editor loginEditor = this.settings.edit();
            // The previous session is cleared and applied before the request, so a failed or
            // rejected login leaves the user logged out.
            this.logout(loginEditor, parameters.getAccessToken() == null);
            loginEditor.apply();
            result = this.client.login(parameters);
            if (result.getStatus() != LoginResult.Status.SUCCESS) {
                return result;
            }

            this.loginLocally(result, loginRequirement);
        } catch (NotAuthorizedException e) {
            // Rejected credentials become an INVALID_CREDENTIALS result instead of an exception.
            return new LoginResult(LoginResult.Status.INVALID_CREDENTIALS, (String)null, (String)null, 0L);
        }

        this.savePatient(profile);
        TriggerReminderHelper.scheduleDailyTriggerReminder();
        if (synchronous) {
            // Failures of the sync manager hook are swallowed so the initial sync still runs.
            try {
                SyncManager.getInstance().onLogin();
            } catch (Throwable ignore) {
            }

            this.sync(true, false);
        }

        return result;
    }

    public static List findPastMedications(Date fromDate, DaoManager daoManager) {
        return ((MedicationDAO) daoManager.getDAO(Medication.class)).getPastMedicationsFromDate(fromDate);
    }

    public static Void applySyncResultInTransaction(MigraineServiceImpl impl, SyncResult syncResult, DaoManager daoManager) {
        return impl.applySyncResult(syncResult, daoManager);
    }

    /**
     * The returned object is a matcher. Its equals is true for a Medication with the same name
     * ignoring case, the same strength and form, and the same unit ignoring case, where two null
     * units count as equal.
     */
    private static Object findMedication(final Medication medication) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof Medication) {
                    Medication other = (Medication)obj;
                    if (medication.getName().equalsIgnoreCase(other.getName()) && medication.getStrength() == other.getStrength() && (medication.getUnit() != null ? medication.getUnit().equalsIgnoreCase(other.getUnit()) : other.getUnit() == null) && medication.getForm() == other.getForm()) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    private NamedPatientCustomizableOrder findOrder(NamedPatientCustomizableType type) {
        TransactionControl tx = db.getTransactionManager();
        try {
            // Ending the read-only transaction in finally releases it even when the lookup throws.
            return ((MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction())
                    .getNamedPatientCustomizableOrderDAO()
                    .findOrderForType(type);
        } finally {
            tx.endReadOnlyTransaction();
        }
    }

    /**
     * Same matching rule as findMedication, applied to preventive medications.
     */
    private static Object findPreventiveMedication(final PreventiveMedicationEntity medication) {
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof PreventiveMedicationEntity) {
                    PreventiveMedicationEntity other = (PreventiveMedicationEntity)obj;
                    if (medication.getName().equalsIgnoreCase(other.getName()) && medication.getStrength() == other.getStrength() && (medication.getUnit() != null ? medication.getUnit().equalsIgnoreCase(other.getUnit()) : other.getUnit() == null) && medication.getForm() == other.getForm()) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Capitalizes the first letter of the first and last names in place and returns the same
     * patient.
     */
    private Patient formatPatientName(Patient patient) {
        patient.setFirstName(StringUtils.textStartingWithCapitalLetter(patient.getFirstName()));
        patient.setLastName(StringUtils.textStartingWithCapitalLetter(patient.getLastName()));
        return patient;
    }

    private Date getCurrentTimeWithSyncOffset() {
        // The stored server offset is subtracted from the device clock, with 0 when no offset is
        // stored. With now at 1,000,000 ms and an offset of 5,000 ms, entities are stamped 995,000
        // ms.
        return new Date(System.currentTimeMillis() - this.settings.getLong(SYNC_OFFSET_KEY, 0L));
    }

    private int getHighestPriorityOfSleepEvents(List<SleepEvent> sleepEvents) {
        // An empty list gives 0, below any real priority, which is at least 1.
        return sleepEvents.stream().mapToInt(this::getSleepEventPriority).max().orElse(0);
    }

    private <T> List<T> getItemsToTrim(Class clazz) {
        String className = clazz.getSimpleName();
        List dataToTrim = new ArrayList();

        try {
            SyncableDao dao = (SyncableDao)this.db.getTransactionManager().beginReadOnlyTransaction().getDAO(clazz);
            if (dao.isSuitableForTrimming()) {
                Calendar cal = Calendar.getInstance();
                // Field 2 is Calendar.MONTH, so the cutoff is 15 months back. A run in April looks
                // for items earlier than the same day of January in the year before.
                cal.add(2, -15);
                dataToTrim = dao.findAllEarlierThen(cal.getTime());
            }
        } catch (Exception e) {
            MainApplication.reportException("DatabaseTrimming", e);
        } finally {
            // The read-only transaction is ended on every path, including after an exception.
            this.db.getTransactionManager().endReadOnlyTransaction();
        }

        return dataToTrim;
    }

    private int getSleepEventPriority(SleepEvent sleepEvent) {
        // A confirmed event outranks every source.
        if (sleepEvent.isConfirmed()) {
            return 5;
        }
        // A missing source type is ranked as MB (2). Sources not listed get 1.
        SourceType sourceType = Optional.ofNullable(sleepEvent.getSourceType())
                .orElse(SourceType.MB);
        switch (sourceType) {
            case OURA:
                return 4;
            case HEALTH_KIT:
            case HEALTH_CONNECT:
                return 3;
            case MB:
                return 2;
            default:
                return 1;
        }
    }

    public static List findMedicationsWithReminders(DaoManager daoManager) {
        return ((MedicationDAO) daoManager.getDAO(Medication.class)).getMedicationsWithReminders();
    }

    public static Syncable createOrUpdateInTransaction(MigraineServiceImpl impl, Syncable syncable, DaoManager daoManager) {
        return impl.createOrUpdateLocally(syncable, daoManager);
    }

    public static Void saveCreatedEventInfoInTransaction(MigraineServiceImpl impl, ValidatedEntity remoteResult,
            NamedPatientCustomizable npc, DaoManager daoManager) {
        return impl.saveCreatedEventInfo(remoteResult, npc, daoManager);
    }

    // Stores the server-created customizable and appends it to the display order of its type.
    private Void saveCreatedEventInfo(ValidatedEntity remoteResult, NamedPatientCustomizable npc, DaoManager daoManager) {
        // Stores the server's copy, which carries the server id.
        this.receive((NamedPatientCustomizable) remoteResult.getEntity(),
                (SyncableDao) daoManager.getDAO(((NamedPatientCustomizable) remoteResult.getEntity()).getClass()));

        NamedPatientCustomizableOrderDAO orderDao = (NamedPatientCustomizableOrderDAO) daoManager.getDAO(NamedPatientCustomizableOrder.class);
        // Only types with a customizable order get an order entry. Other types are stored without
        // one.
        if (NamedPatientCustomizableType.isSupported(npc.getClass())) {
            NamedPatientCustomizableType type = NamedPatientCustomizableType.forClass(npc.getClass());
            // The order holds server ids, not client ids.
            addInOrder(type, ((NamedPatientCustomizable) remoteResult.getEntity()).getServerId(), orderDao);
        }
        return null;
    }
}
