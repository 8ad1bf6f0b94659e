package com.garbenor.service.migraine.impl;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.OngoingMigraineNotifier;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.view.model.AllAttackTypeFilter;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.migraineapp.view.model.ByIdAttackTypeFilter;
import com.garbenor.migraineapp.view.model.NoneSelectedAttackTypeFilter;
import com.garbenor.service.home.HomeCardType;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.dao.MigraineEventDAO;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.sleep.SleepConfirmationResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import locale.LocaleUtils;
import services.common.LoginRequirement;
import services.common.SyncFailedException;
import services.common.SyncState;
import services.common.Syncable;
import services.common.ValidatedEntity;
import services.event.Event;
import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.ExportType;
import services.migraine.Medication;
import services.migraine.MigraineEvent;
import services.migraine.MigraineListExportLinks;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.PreventiveMedicationEntity;
import services.migraine.Symptom;
import services.migraine.card.HomeCard;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.migrainerel.AttackTypeRelation;
import services.migraine.parameters.ExportParameters;
import services.migraine.parameters.homeCards.GetHomeCardParameters;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.sleep.ConfirmationType;
import services.sleep.SleepEvent;
import app.sleep.SleepEventRepository;
import utils.DateUtils2;

/**
 * Migraine service backed by the local store behind db and the remote client. Deletions and
 * updates are written locally with a sync state and modification time, and most writes then start
 * a sync.
 */
public class MigraineServiceImpl implements MigraineService {

    private static final String TAG;
    private final String appId;
    public final TransactionManagerProvider db;
    final DeviceInfo deviceInfoFetcher;
    private final OngoingMigraineNotifier ongoingMigraineNotifier;
    public final SettingsRepository settings;
    public final MigraineServiceClient client;

    @Override
    public <T extends Syncable<T>> void deleteLogById(String id, Class<T> clazz) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SyncableDao<T> dao = (SyncableDao) transactionControl.beginTransaction().getDAO(clazz);
            T entity = dao.find(id);
            if (entity != null) {
                // Deletion is a soft delete. The row stays, marked DESTROYED with a fresh
                // modification time, so the next sync can carry the deletion. An unknown id
                // commits with no changes.
                entity.setSyncState(SyncState.DESTROYED);
                entity.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                dao.update(entity);
            }
            transactionControl.commit();
        } catch (Throwable e) {
            transactionControl.rollback();
            throw e;
        } finally {
            // Sync runs in finally, so it is attempted after a rollback and after a missing entity
            // too.
            sync(true, true);
        }
    }

    @Override
    public <T extends BaseLogEntity<T>> ValidatedEntity<T> createOrUpdateLog(T entity) {
        // The app, device and user ids are stamped on every call, overwriting whatever the caller
        // set, before the entity is saved and a sync is started.
        entity.setAppId(appId);
        entity.setDeviceId(deviceInfoFetcher.getDeviceId());
        entity.setUserId(getUserId());
        T result = createOrUpdate(entity);
        sync(true, true);
        return new ValidatedEntity<T>(result);
    }

    @Override
    public ValidatedEntity<AttackType> createAttackType(AttackType attackType) {
        return createEventInfo(attackType);
    }

    @Override
    public ValidatedEntity<Medication> createReliefMedication(Medication medication) {
        return createEventInfo(medication);
    }

    @Override
    public ValidatedEntity<PatientAura> createPatientAura(PatientAura patientAura) {
        return createEventInfo(patientAura);
    }

    @Override
    public ValidatedEntity<PainReliefAction> createReliefAction(PainReliefAction reliefAction) {
        return createEventInfo(reliefAction);
    }

    @Override
    public ValidatedEntity<Symptom> createSymptom(Symptom symptom) {
        return createEventInfo(symptom);
    }

    @Override
    public ValidatedEntity<PainTrigger> createTrigger(PainTrigger trigger) {
        return createEventInfo(trigger);
    }

    @Override
    public ValidatedEntity<PatientActivity> createPatientActivity(PatientActivity patientActivity) {
        return createEventInfo(patientActivity);
    }

    @Override
    public ValidatedEntity<PreventiveMedicationEntity> createPreventiveMedication(PreventiveMedicationEntity pme) {
        return createEventInfo(pme);
    }

    @Override
    public ValidatedEntity<PatientLocation> createLocation(PatientLocation location) {
        return createEventInfo(location);
    }

    @Override
    public List<AttackType> findAttackTypes() {
        return DaoUtils.findAll(AttackType.class, this.db.getTransactionManager());
    }

    @Override
    public <T extends NamedPatientCustomizable<T>> List<Map<String, Object>> findFrequentNPC(
            Class<T> clazz, boolean activeOnly, boolean recentOnly, int resultLimit) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            // Reads follow one pattern. They open a read-only transaction and cast it to
            // MigraineAppReadOnlyDAOFactory for its typed DAOs. They end it in finally so it
            // closes even when the query throws.
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction())
                    .getNamedPatientCustomizableDAO(clazz)
                    .getTopNamedPatientCustomizable(resultLimit, activeOnly, recentOnly);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<PatientLocation> findLocations() {
        return DaoUtils.findAll(PatientLocation.class, this.db.getTransactionManager());
    }

    @Override
    public SleepEvent findLastSleep() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SleepEventRepository sleepDAO = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO();
            return sleepDAO.findCurrentSleep();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<HealthEvent> findListHealthEvents(Date then, long duration) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getHealthEventDAO()
                    .findHealthEvents(then, duration);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public HealthEvent findHealthEvent(String id) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return (HealthEvent) ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction())
                    .getHealthEventDAO().find(id);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public HealthEvent findLastRecentMenstruationEventWithinDurationFromDate(Date date, int duration) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getHealthEventDAO()
                    .findLastEventOfTypeInPeriod(DateTimeUtils.addDays(date, -duration), date, HealthEventType.PERIOD);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public SleepEvent findFirstSleep() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SleepEventRepository sleepDAO = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO();
            return sleepDAO.findLatestSleep();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public SleepEvent findLastRecentSleepRecordWithInDurationFromTime(Date date, int duration) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SleepEventRepository sleepDAO = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO();
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            // The window runs from duration hours before date up to date itself. For example, date
            // 08:00 with duration 12 starts at 20:00 the previous day. Calendar.add shifts the
            // absolute time, so the day rolls over as needed.
            cal1.add(Calendar.HOUR, -duration);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date);
            List<SleepEvent> sleeps = sleepDAO.findSleepsInPeriod(cal1.getTime(), cal2.getTime());
            if (sleeps == null || sleeps.size() <= 0) {
                return null;
            }
            // Only the first sleep the DAO returns is used, so which one depends on the DAO's
            // ordering. A null or empty result yields null.
            return sleeps.get(0);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<HealthEvent> findListHealthEventsWithEndTimeOrder(long fromDate, long toDate) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            // Menstruation events are included unless the profile says otherwise.
            boolean hasMenstruation = true;
            if (getUserProfile() != null && getUserProfile().getHasMenstruation() != null) {
                hasMenstruation = getUserProfile().getHasMenstruation();
            }
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getHealthEventDAO()
                    .findHealthEventsWithEndTimeOrder(fromDate, toDate, hasMenstruation);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public void deleteHealthEvent(HealthEvent healthEvent) {
        DaoUtils.runInTransaction(db.getTransactionManager(),
                (dbController) -> destroyHealthEvent(this, healthEvent, (DaoManager2) dbController));
        // Here sync runs only when the transaction completed without throwing.
        sync(true, true);
    }

    @Override
    public SleepConfirmationResult confirmUnconfirmedSleeps() {
        List<SleepEvent> unconfirmedSleeps = findUnconfirmedSleeps();
        List<SleepEvent> entitiesToUpdate = new ArrayList<SleepEvent>();
        // A null or empty list returns without opening a transaction or syncing.
        if (unconfirmedSleeps == null || unconfirmedSleeps.size() == 0) {
            return new SleepConfirmationResult(false, false);
        } else {
            SleepConfirmationResult result = null;
            for (SleepEvent unconfirmed : unconfirmedSleeps) {
                ValidatedEntity<SleepEvent> validatedEntity = validate(unconfirmed);
                // Every sleep is validated before the transaction opens. Invalid sleeps stay
                // unconfirmed while the valid ones are still confirmed below. The result is
                // created once, at the first invalid sleep, and later invalid ones leave it as is.
                if (validatedEntity.isValid()) {
                    entitiesToUpdate.add(validatedEntity.getEntity());
                } else if (result == null) {
                    result = new SleepConfirmationResult(true, true);
                }
            }
            TransactionControl transactionControl = db.getTransactionManager();
            try {
                // Only the valid sleeps collected above are written, all in one transaction.
                SleepEventRepository sleepDAO = (SleepEventRepository) transactionControl.beginTransaction().getDAO(SleepEvent.class);
                for (SleepEvent e : entitiesToUpdate) {
                    e.setConfirmed(true);
                    e.setSyncState(SyncState.UPDATED);
                    e.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                    // Sleeps confirmed here are marked with the BULK confirmation type and an
                    // UPDATED sync state, so the next sync sends them.
                    e.setConfirmationType(ConfirmationType.BULK);
                    sleepDAO.update(e);
                }
                transactionControl.commit();
            } catch (Exception ex) {
                MainApplication.reportException(TAG, ex);
                transactionControl.rollback();
                return new SleepConfirmationResult(true, false);
            }
            // Sync starts only after a successful commit.
            sync(true, true);
            if (result != null) {
                return result;
            }
            return new SleepConfirmationResult(false, false);
        }
    }

    @Override
    public List<PainTrigger> findCaughtTriggers() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return (List<PainTrigger>) ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction())
                    .getPainTriggerDAO().findCaughtTriggers();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public Map<Date, Integer> findDailyTriggerDateCountMapping() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getDailyTriggerDAO()
                    .findDailyTriggerDateCountMapping();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<DailyPainTrigger> findDailyTriggers(Date date, Date date1) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getDailyTriggerDAO()
                    .findDailyTriggers(date, date1);

        } finally {
            transactionControl.endReadOnlyTransaction();
        }

    }

    @Override
    public long countAllMigraines() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countAll();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countCompleteMigraines() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countCompleteMigraines();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countCompleteMigrainesInPeriod(Date from, Date to) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countCompleteMigrainesInPeriod(from, to);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countConfirmedSleeps() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO()
                    .countConfirmedSleeps();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countDailyTriggerDays() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getDailyTriggerDAO()
                    .countNumberOfDays();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public Long countHealthEvents() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            // Menstruation events are included unless the profile says otherwise.
            boolean hasMenstruation = getUserProfile() != null && getUserProfile().getHasMenstruation() != null
                    ? getUserProfile().getHasMenstruation().booleanValue() : true;
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getHealthEventDAO()
                    .countHealthEvents(hasMenstruation);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countIncompleteEvents() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countIncompleteMigraines();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countMigrainesInPeriodForAttackTypeFilter(Date from, Date to, AttackTypeFilter filter) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countMigrainesInPeriodForAttackTypeFilter(from, to, filter);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public long countOverlappingMigraines() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countOverlappingMigraines();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countUnacceptedMigraines() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .countUnacceptedMigraines();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countUnacceptedSleeps() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO()
                    .countUnacceptedSleeps();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public int countUnconfirmedSleeps() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO()
                    .countUnconfirmedSleeps();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public ValidatedEntity<MigraineEvent> createMigraineWithAttackType(String attackTypeId) throws NotFoundException {
        Map<String, AttackType> attackTypes = findNPCByClientId(AttackType.class, Collections.singleton(attackTypeId));
        // An unknown attack type id fails before any event is built or stored.
        if (attackTypes.get(attackTypeId) == null) {
            throw new NotFoundException("Attack type id does not exist: " + attackTypeId);
        }
        MigraineEvent event = new MigraineEvent();
        event.setDeviceId(deviceInfoFetcher.getDeviceId());
        event.setUserId(getUserId());
        event.setRequiresNotification(true);
        event.setCreationTime(new Date());
        // The new migraine starts now with no end time. It is recorded as ongoing, unconfirmed and
        // flagged as requiring notification. Each new Date() reads the clock separately, so start,
        // creation and modification times may differ by a few milliseconds.
        event.setAttackTypes(Collections.singleton(new AttackTypeRelation(attackTypes.get(attackTypeId),
                System.currentTimeMillis())));
        event.setUnconfirmed(true);
        event.setLastModifiedTime(new Date());
        event.setStartTime(new Date());
        event.setSyncState(SyncState.NEW);
        event.setTimeZone(DateUtils2.getCurrentTimeZoneOffset());
        return recordMigraineEvent(event);
    }

    @Override
    public LoginRequirement currentLoginRequirement() {
        // This falls back to LOGIN_OR_SIGNUP when nothing is stored. A stored string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        return LoginRequirement.valueOf(settings.getString("login.requirement", LoginRequirement.LOGIN_OR_SIGNUP.name()));
    }

    @Override
    public void deleteAccount(long userId) {
        client.deleteAccount(userId);
    }

    @Override
    public void deleteMigraineEvent(MigraineEvent event) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            MigraineEventDAO dao = (MigraineEventDAO) transactionControl.beginTransaction().getDAO(MigraineEvent.class);
            event.setSyncState(SyncState.DESTROYED);
            event.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            dao.update(event);
            // The commit comes before the notifier calls and the log deletion. The migraine
            // therefore stays marked DESTROYED even if those later steps throw.
            transactionControl.commit();
            // An ongoing migraine still has its notifications showing.
            if (event.getEndTime() == null) {
                ongoingMigraineNotifier.dismiss(MainApplication.getContext());
                ongoingMigraineNotifier.cancelScheduledNotifications(MainApplication.getContext(), event.getClientId());
            }
            // Logs are removed by the migraine's client id, the same id used to cancel its
            // scheduled notifications.
            deleteAllLogsByMigraineId(event.getClientId());
        } catch (Throwable e) {
            transactionControl.rollback();
            throw e;
        }
    }

    @Override
    public void deleteSleepEvent(SleepEvent event) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SleepEventRepository sleepDAO = (SleepEventRepository) transactionControl.beginTransaction().getDAO(SleepEvent.class);
            event.setSyncState(SyncState.DESTROYED);
            event.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            sleepDAO.update(event);
            transactionControl.commit();
        } catch (Throwable e) {
            transactionControl.rollback();
            throw e;
        } finally {
            sync(true, true);
        }
    }

    @Override
    public MigraineListExportLinks exportMigraineReport(long from, long to, int startIndex, int endIndex,
            AttackTypeFilter filter, boolean includeFirst, boolean includeSecond) {
        try {
            // The export syncs before building the report. A sync failure with no unaccepted
            // entities is rethrown. One with unaccepted entities is swallowed unless a migraine
            // inside the exported period is among them.
            sync(false, false);
        } catch (SyncFailedException e) {
            MainApplication.reportException(TAG, e);
            if (e.getUnacceptedEntities() == null || e.getUnacceptedEntities().size() == 0) {
                throw e;
            }
            // Only fail when an unaccepted migraine falls within the exported period.
            for (Syncable syncable : e.getUnacceptedEntities()) {
                if (syncable instanceof MigraineEvent) {
                    Event event = (MigraineEvent) syncable;
                    // The check is inclusive at both ends. With from 1000 and to 2000, an
                    // unaccepted migraine starting at exactly 2000 still aborts the export.
                    // Unaccepted entities of any other type never abort it.
                    if (event.getStartTime().getTime() >= from && event.getStartTime().getTime() <= to) {
                        throw e;
                    }
                }
            }
        }
        ExportParameters parameters;
        // The filter maps to the export parameters in three ways. All types sends no name and
        // false. A single type sends its display name and false. None selected sends no name and
        // true. Any other filter class is rejected here, before the count below runs.
        if (filter instanceof AllAttackTypeFilter) {
            parameters = new ExportParameters(LocaleUtils.getDefaultLocale(), from, to, startIndex, endIndex, null,
                    false, includeFirst, includeSecond);
        } else if (filter instanceof ByIdAttackTypeFilter) {
            parameters = new ExportParameters(LocaleUtils.getDefaultLocale(), from, to, startIndex, endIndex,
                    filter.getDisplayName(), false, includeFirst, includeSecond);
        } else {
            if (!(filter instanceof NoneSelectedAttackTypeFilter)) {
                throw new IllegalArgumentException(String.format(
                        Messages.getString("MigraineService.error.invalidAttackTypeFilterParameter"), filter));
            }
            parameters = new ExportParameters(LocaleUtils.getDefaultLocale(), from, to, startIndex, endIndex, null,
                    true, includeFirst, includeSecond);
        }
        // With no matching migraines the client is never called, and null is returned rather than
        // an empty set of links.
        if (countMigrainesInPeriodForAttackTypeFilter(new Date(from), new Date(to), filter) == 0) {
            return null;
        }
        return client.exportMigraineListing(getUserId(), ExportType.ALL, parameters);
    }

    @Override
    public List<HomeCard> fetchHomeCardByType(HomeCardType type, String lang) {
        GetHomeCardParameters parameters = new GetHomeCardParameters();
        parameters.setLang(lang);
        parameters.setMigraineEvent(getLastMigraine());
        try {
            return client.getHomeCards(getUserId(), type.name(), parameters).getCards();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public List<MigraineEvent> findAllMigrainesInThePast(long from, long to) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .findAllMigrainesInThePast(from, to);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<AttackTypeFilter> findAttackTypeFilters() {
        List<AttackType> attackTypes = DaoUtils.findAll(AttackType.class, db.getTransactionManager());
        List<AttackTypeFilter> filters = new ArrayList<>();
        AttackType noneType = null;
        for (AttackType attackType : attackTypes) {
            if (attackType.hasNameAsNone()) {
                noneType = attackType;
                continue;
            }
            filters.add(new ByIdAttackTypeFilter(attackType));
        }
        // The "none" attack type is listed after all named ones.
        if (noneType != null) {
            filters.add(new ByIdAttackTypeFilter(noneType));
        }
        // The final order is All, then the named types, then the "none" type, then NoneSelected.
        // For example, types A, None, B give All, A, B, None, NoneSelected. If several types
        // report hasNameAsNone, only the last one found is kept and the others are left out.
        filters.add(0, new AllAttackTypeFilter());
        filters.add(new NoneSelectedAttackTypeFilter());
        return filters;
    }

    @Override
    public List<MigraineEvent> findCompleteMigrainesInPeriodForAttackTypeFilter(Date from, Date to,
            AttackTypeFilter filter) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .findCompleteMigrainesInPeriodForAttackTypeFilter(from, to, filter);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<MigraineEvent> findIncompleteMigraines() {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .findIncompleteMigraines();
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    @Override
    public List<MigraineEvent> findMigrainesInPeriod(Date from, Date to, boolean flag) {
        TransactionControl transactionControl = db.getTransactionManager();
        // The read-only transaction is begun before the try, so the finally covers only the query
        // itself.
        MigraineEventDAO migraineDAO = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction())
                .getMigraineDAO();
        try {
            return migraineDAO.findMigrainesInPeriod(from, to, flag);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }
}
