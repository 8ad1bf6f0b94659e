package com.garbenor.service.migraine.impl;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.PressureAlert;
import com.garbenor.migraineapp.notifications.ReminderTime;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.notification.NotificationService;
import com.garbenor.service.notification.NotificationServiceConfig;
import com.garbenor.service.notification.NotificationServiceFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import cards.ProgramInfo;
import services.common.Coordinate;
import services.common.Tuple;
import services.common.Weather;
import services.migraine.AppStatus;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NameFrequency;
import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableType;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.PreventiveMedicationEntity;
import services.migraine.Symptom;
import services.migraine.advancedReport.AdvancedReport;
import services.migraine.health.history.HealthEvent;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.marketPlace.response.UserSubscriptionStatusResponse;
import services.migraine.reports.MenstrualCycleReport;
import services.migraine.reports.PainIntensityReport;
import services.migraine.reports.PainIntensityReportBuilder;
import services.migraine.reports.PainPositionReport;
import services.migraine.reports.PainPositionReportBuilder;
import services.migraine.reports.ReliefScaleReportItem;
import services.migraine.reports.ReportType;
import services.migraine.rest.client.jsoncards.JsonCardsServiceClient;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.risk.Risk;
import services.notification.Notification;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;
import services.sleep.reports.SleepDurationReport;
import sleepreports.SleepDurationReportBuilder;

import utils.CollectionHelper;
import utils.StringUtils;
import utils.DateUtils2;

/**
 * Implements MigraineService by reading local DAOs through read-only transactions, reading and
 * writing SettingsRepository keys, and calling the migraine and JSON cards REST clients. Every
 * local read opens a transaction from db and ends it in a finally block, so a throwing query never
 * leaves the transaction open.
 */
public class MigraineServiceImpl implements MigraineService {

    public final TransactionManagerProvider db;
    private final String appId;
    public final SettingsRepository settings;
    final DeviceInfo deviceInfoFetcher;
    public final MigraineServiceClient client;
    public final JsonCardsServiceClient jsonCardsClient;

    @Override
    public List<MigraineEvent> findMigrainesInPeriodForAttackTypeFilter(Date from, Date to, AttackTypeFilter attackTypeFilter) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> results = null;
        try {
            //noinspection ConstantConditions
            results = tran.beginReadOnlyTransaction().getMigraineDAO()
                    .findMigrainesInPeriodForAttackTypeFilter(from, to, attackTypeFilter);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return  results;
    }

    @Override
    public <T extends NamedPatientCustomizable<T>> Map<String, T> findNPCByClientId(
            Class<T> clientType, Set<String> ids) {
        TransactionControl tran = db.getTransactionManager();
        Map<String, T> result = null;
        try {
            result = tran.beginReadOnlyTransaction()
                        .getNamedPatientCustomizableDAO(clientType).findByClientIds(clientType, ids);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return result;
    }

    /**
     * Pairs each server name suggestion with a flag that is true when a visible local entity of
     * the same type already has that name. Names are compared case-insensitively. Suggestions are
     * requested in the device's default language, and the result keeps the server's order.
     */
    @Override
    public List<Tuple<NameFrequency, Boolean>> findNameSuggestions(String prefix, Class<? extends NamedPatientCustomizable> clazz, int limit) {
        List<NameFrequency> nameFrequencies = client.findNameSuggestions(NamedPatientCustomizableType.forClass(clazz), prefix, Locale.getDefault().getLanguage(), limit);

        List<Tuple<NameFrequency, Boolean>> suggestions = new LinkedList<Tuple<NameFrequency, Boolean>>();
        // All local entities of the type are loaded once, outside the loop, and each suggestion is
        // compared against every one of them.
        List<? extends NamedPatientCustomizable> patientCustomizables = DaoUtils.findAll(clazz, db.getTransactionManager());
        for (NameFrequency nameFrequency : nameFrequencies) {
            Tuple<NameFrequency, Boolean> tuple = new Tuple<NameFrequency, Boolean>(nameFrequency, false);
            String name = tuple.getKey().getName().toLowerCase();
            for (NamedPatientCustomizable patientCustomizable : patientCustomizables) {
                // Hidden entities with a matching name do not set the flag.
                if (patientCustomizable.getName().toLowerCase().equals(name) && patientCustomizable.isVisible()) {
                    tuple.setValue(true);
                    break;
                }
            }
            // Capitalisation is applied after the comparison and writes back into the
            // NameFrequency object returned by the client.
            tuple.getKey().setName(StringUtils.textStartingWithCapitalLetter(tuple.getKey().getName()));
            suggestions.add(tuple);
        }

        return suggestions;
    }

    @Override
    public List<MigraineEvent> findOnlyOverlappingMigraines() {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            migraines = tran.beginReadOnlyTransaction().getMigraineDAO().findMigrainesThatOnlyOverlapping();
        } finally {
            tran.endReadOnlyTransaction();
        }

        return migraines;
    }

    @Override
    public List<MigraineEvent> findPastMigraines(Date from, long userId, boolean includeMigrainesInProgress) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            //noinspection ConstantConditions
            migraines = tran.beginReadOnlyTransaction().getMigraineDAO()
                    .findCompletedMigraines(from, userId, includeMigrainesInProgress);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public List<MigraineEvent> findPastNonOverlappingMigraines(Date from, long userId, boolean includeMigrainesInProgress) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            //noinspection ConstantConditions
            migraines = tran.beginReadOnlyTransaction().getMigraineDAO()
                    .findCompletedNonOverlappingMigraines(from, userId, includeMigrainesInProgress);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public List<SleepEvent> findPastSleeps(Date from, long userId) {
        TransactionControl tran = db.getTransactionManager();
        List<SleepEvent> sleepEvents = null;
        try {
            //noinspection ConstantConditions
            sleepEvents = tran.beginReadOnlyTransaction().getSleepDAO().findPastSleeps(from, userId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return sleepEvents;
    }

    @Override
    public List<PatientActivity> findPatientActivities() {
        return DaoUtils.findAll(PatientActivity.class, db.getTransactionManager());
    }

    @Override
    public List<PatientAura> findPatientAuras() {
        return DaoUtils.findAll(PatientAura.class, db.getTransactionManager());
    }

    /**
     * Collects the named triggers logged daily from the start of the day that lies the configured
     * number of hours before the given time, and maps each one to the PainTrigger of the same
     * name. Returns null, not an empty set, when no daily trigger falls in that window.
     */
    @Override
    public Set<PainTrigger> findPotentialTriggers(Date time) {
        // The margin comes from a message string, so a non-numeric value throws
        // NumberFormatException here.
        int margin = Integer.parseInt(Messages.getString("MigraineService.potentialTriggerHourMargin"));
        // The 1000L makes the product a long; in int arithmetic it would overflow once the margin
        // passes about 596 hours. For example, with a margin of 12 and a time of 10:00, this steps
        // back to 22:00 the previous day and then to that day's head, i.e. the start of the
        // previous day.
        Date fromDate = DateUtils2.getTimestampDayHead(new Date(time.getTime() - margin * 1000L * 60 * 60));
        List<DailyPainTrigger> dailyPainTriggers = findDailyTriggers(fromDate, time);
        if (dailyPainTriggers.isEmpty()) return null;

        TransactionControl tran = db.getTransactionManager();
        List<PainTrigger> defaultTriggers = null;
        try {
            // Destroyed triggers are excluded, so a daily trigger whose PainTrigger was destroyed
            // gets no matching entry.
            defaultTriggers = ((SyncableDao) tran.beginReadOnlyTransaction()
                    .getDAO(PainTrigger.class))
                    .findAllNotDestroyed();
        } finally {
            tran.endReadOnlyTransaction();
        }

        Set<PainTrigger> triggers = new HashSet<PainTrigger>();
        // Several daily entries with the same name collapse into one set element.
        for (DailyPainTrigger pt : dailyPainTriggers) {
            triggers.add(CollectionHelper.findByName(defaultTriggers, pt.getName()));
        }

        return triggers;
    }

    @Override
    public List<PreventiveMedicationEntity> findPreventiveMedications() {
        return DaoUtils.findAll(PreventiveMedicationEntity.class, db.getTransactionManager());
    }

    @Override
    public List<PainReliefAction> findReliefActions() {
        return DaoUtils.findAll(PainReliefAction.class, db.getTransactionManager());
    }

    @Override
    public List<Medication> findReliefMedications() {
        return DaoUtils.findAll(Medication.class, db.getTransactionManager());
    }

    /**
     * Returns null, without a network call, when no location is given. fromDate and toDate must be
     * non-null, because they are sent as epoch millis.
     */
    @Override
    public List<Risk> findRisk(final long userId, final Coordinate location, final Date fromDate, final Date toDate) {
        List<Risk> result = null;

        if (location != null) {
            result = client.findRisk(userId, location.getLatitude(), location.getLongitude(),
                    fromDate.getTime(), toDate.getTime());
        }

        return result;
    }

    @Override
    public SleepEvent findSleepEvent(String clientId) {
        TransactionControl tran = db.getTransactionManager();
        SleepEvent sleep = null;
        try {
            //noinspection ConstantConditions
            sleep = (SleepEvent) tran.beginReadOnlyTransaction().getSleepDAO().find(clientId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return sleep;
    }

    /**
     * Builds the habit from settings on every call, with these defaults: user -1, auto detection
     * on, sleep at 22:00, awake at 08:00, and this device's id.
     */
    @Override
    public SleepHabit findSleepHabit() {
        SleepHabit sleepHabit = new SleepHabit();

        sleepHabit.setClientId(settings.getString("sleepHabit.id", null));
        sleepHabit.setUserId(settings.getLong("sleepHabit.userId", -1));
        sleepHabit.setAutomaticSleepDetection(settings.getBoolean("sleepHabit.autoDetection", true));
        sleepHabit.setSleepHour(settings.getInt("sleepHabit.sleepHour", 22));
        sleepHabit.setSleepMinute(settings.getInt("sleepHabit.sleepMinute", 0));
        sleepHabit.setAwakeHour(settings.getInt("sleepHabit.awakeHour", 8));
        sleepHabit.setAwakeMinute(settings.getInt("sleepHabit.awakeMinute", 0));
        sleepHabit.setDeviceId(settings.getString("sleepHabit.deviceId", deviceInfoFetcher.getDeviceId()));

        return sleepHabit;
    }

    @Override
    public List<SleepEvent> findSleepInPeriod(Date from, Date to) {
        TransactionControl tran = db.getTransactionManager();
        List<SleepEvent> sleepEvents = null;
        try {
            //noinspection ConstantConditions
            sleepEvents = tran.beginReadOnlyTransaction().getSleepDAO().findSleepsInPeriod(from, to);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return sleepEvents;
    }

    @Override
    public List<Symptom> findSymptoms() {
        return DaoUtils.findAll(Symptom.class, db.getTransactionManager());
    }

    @Override
    public List<PainTrigger> findTriggers() {
        return DaoUtils.findAll(PainTrigger.class, db.getTransactionManager());
    }

    @Override
    public List<MigraineEvent> findUnacceptedMigraines() {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            migraines = tran.beginReadOnlyTransaction().getMigraineDAO().findUnacceptedMigraines();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public List<SleepEvent> findUnconfirmedSleeps() {
        TransactionControl tran = db.getTransactionManager();
        List<SleepEvent> sleepEvents = null;
        try {
            //noinspection ConstantConditions
            sleepEvents = tran.beginReadOnlyTransaction().getSleepDAO().findUnconfirmedSleeps();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return sleepEvents;
    }

    /**
     * Package-private local lookup. The weather is assigned inside the try so that the finally can
     * end the transaction before it is returned.
     */
    Weather findWeatherLocally(Coordinate coordinate, long offsetTimestamp) {
        TransactionControl transactionControl = db.getTransactionManager();
        final Weather weather;
        try {
            weather = transactionControl.beginReadOnlyTransaction().getWeatherDAO().findWeather(coordinate
                    , offsetTimestamp);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
        return weather;
    }

    @Override
    public String gcmToken() {
        return getNotificationService().gcmToken();
    }

    /**
     * Null when no login token has been stored.
     */
    @Override
    public String getAuthToken() {
        return settings.getString("login.authToken", null);
    }

    @Override
    public UserSubscriptionStatusResponse getActiveSubscription(long userId) {
        return client.getActiveSubscription(userId);
    }

    @Override
    public List<AdvancedReport> getAdvancedReports(long userId) {
        return client.getAdvancedReports(userId).getReports();
    }

    /**
     * Orders the programs by sortOrder, highest first. sortedByDescending returns a new list and
     * keeps the client's order among equal values.
     */
    @Override
    public List<ProgramInfo> getAllProgramsInfo() {
        List<ProgramInfo> allProgramInfo = jsonCardsClient.getAllProgramInfo();

        return CollectionsKt.sortedByDescending(allProgramInfo, new Function1<ProgramInfo, Integer>() {
            @Override
            public Integer invoke(ProgramInfo programInfo) {
                return programInfo.getSortOrder();
            }
        });
    }

    /**
     * Returns null without any network call while the device is offline. When online, it caches
     * the reported version numbers in settings.
     */
    @Override
    public AppStatus getAppStatus() {
        AppStatus appStatus = null;
        if (deviceInfoFetcher.isOnline()) {
            appStatus = client.getAppStatus();
            long latestAndroidVersion = appStatus.getLatestAndroidVersion();
            // Only positive values are stored, so a zero or negative version from the server
            // leaves the previously cached value in place. The same rule applies to the two checks
            // below.
            if (latestAndroidVersion > 0) {
                settings.edit().putLong("SHARED_PREF_LATEST_VERSION", latestAndroidVersion).apply();
            }

            long latestIOSVersion = appStatus.getLatestIOSVersion();
            if (latestIOSVersion > 0) {
                settings.edit().putLong("SHARED_PREF_LATEST_IOS_VERSION", latestIOSVersion).apply();
            }

            long minimumSupportedAndroidVersion = appStatus.getMinSupportedAndroidVersion();

            if (minimumSupportedAndroidVersion > 0) {
                settings.edit().putLong("SHARED_PREF_MIN_SUPPORTED_ANDROID_VERSION", minimumSupportedAndroidVersion).apply();
            }
        }
        return appStatus;
    }

    @Override
    public List<Tuple<PatientAura, Integer>> getAuraSummaryReport(List<MigraineEvent> migraineEvents) {
        // The raw List cast is unchecked: if the builder returns elements of another type, the
        // failure appears only when the caller reads an element. The same holds for the other
        // ReportType builder calls here.
        return (List) ReportType.TOP_AURA_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    /**
     * Returns null when no user is signed in (id -1). Any exception from the remote call,
     * including network failures, is swallowed and also turned into null, so callers cannot tell
     * the two cases apart.
     */
    @Override
    public Map<String, String> getConfig() {
        long userId = getUserId();
        if (userId == -1) {
            return null;
        } else {
            try {
                return client.getConfig(userId);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public HealthEvent getFirstHealthEvent() {
        TransactionControl tran = db.getTransactionManager();
        HealthEvent event = null;
        try {
            //noinspection ConstantConditions
            event = tran.beginReadOnlyTransaction().getHealthEventDAO().findFirst();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return event;
    }

    @Override
    public MigraineEvent getFirstMigraine() {
        TransactionControl tran = db.getTransactionManager();
        MigraineEvent migraine = null;
        try {
            //noinspection ConstantConditions
            migraine = tran.beginReadOnlyTransaction().getMigraineDAO().findFirstMigraine();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    /**
     * Asks the DAO for at most three triggers over the period.
     */
    @Override
    public List<Tuple<String, Double>> getHighlyLikelyTriggers(Date fromDate, Date toDate) {
        TransactionControl tran = db.getTransactionManager();
        List<Tuple<String, Double>> highlyLikelyTriggers = null;
        try {
            highlyLikelyTriggers = tran.beginReadOnlyTransaction()
                    .getDailyTriggerDAO()
                    .findMostLikelyTriggers(fromDate, toDate, 3);
        } finally {
            tran.endReadOnlyTransaction();
        }

        return highlyLikelyTriggers;
    }

    @Override
    public MigraineEvent getLastMigraine() {
        TransactionControl tran = db.getTransactionManager();
        MigraineEvent migraine = null;
        try {
            //noinspection ConstantConditions
            migraine = tran.beginReadOnlyTransaction().getMigraineDAO().findLastMigraine();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    @Override
    public MigraineEvent getLastOngoingMigraine() {
        TransactionControl tran = db.getTransactionManager();
        MigraineEvent migraine = null;
        try {
            //noinspection ConstantConditions
            migraine = tran.beginReadOnlyTransaction().getMigraineDAO().findLastOngoingMigraine();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    /**
     * Asks the DAO for at most three triggers over the period, like the highly-likely query.
     */
    @Override
    public List<Tuple<String, Double>> getLeastLikelyTriggers(Date fromDate, Date toDate) {
        TransactionControl tran = db.getTransactionManager();
        List<Tuple<String, Double>> leastLikelyTriggers = null;
        try {
            leastLikelyTriggers = tran.beginReadOnlyTransaction()
                    .getDailyTriggerDAO()
                    .findLeastLikelyTriggers(fromDate, toDate, 3);
        } finally {
            tran.endReadOnlyTransaction();
        }

        return leastLikelyTriggers;
    }

    @Override
    public List<Tuple<PatientLocation, Integer>> getLocationSummaryReport(List<MigraineEvent> migraineEvents) {
        return (List) ReportType.TOP_LOCATIONS_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    @Override
    public <T extends BaseLogEntity<T>> T getLogById(String clientId, Class<T> type) {
        TransactionControl tran = db.getTransactionManager();
        final T logEntity;
        try {
            logEntity = tran.beginReadOnlyTransaction()
                    .getLogDao(type).getLogById(clientId);
        } finally {
            tran.endReadOnlyTransaction();
        }

        return logEntity;
    }

    @Override
    public <T extends BaseLogEntity<T>> List<T> getLogsByMigraineId(String migraineId, Class<T> type) {
        TransactionControl tran = db.getTransactionManager();
        List<T> logEntities = null;
        try {
            logEntities = tran.beginReadOnlyTransaction()
                    .getLogDao(type)
                    .findAllLogsByMigraineId(migraineId);
        } finally {
            tran.endReadOnlyTransaction();
        }

        return logEntities;
    }

    @Override
    public List<MedicationIntake> getMedicationDosageSummaryReport(List<MigraineEvent> migraineEvents) {
        // Unlike the other summary reports, this one passes Long.MAX_VALUE rather than
        // Long.MIN_VALUE as the second bound.
        return (List) ReportType.MEDICATION_DOSAGE_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MAX_VALUE, 0, 0);
    }

    /**
     * Builds a new config on every call, so the auth token and user id are read at the moment of
     * use. A login or logout is therefore reflected in the next notification call.
     */
    public NotificationService getNotificationService() {
        return NotificationServiceFactory.getNotificationService(new NotificationServiceConfig(
                getAuthToken(),
                MainApplication.getAppVersionCode(),
                Messages.getString("NotificationService.gcmSenderId"),
                getUserId(),
                deviceInfoFetcher.getDeviceId(),
                MainApplication.getContext(),
                appId
        ));
    }

    /**
     * runInTransaction returns an untyped result, so the cast is unchecked. The lambda receives
     * the transaction manager and must treat it as a DaoManager2.
     */
    @Override
    public List<Medication> getMedicationsWithReminders() {
        return (List) DaoUtils.runInTransaction(db.getTransactionManager(),
                txMgr -> loadMedicationsWithReminders((DaoManager2) txMgr));
    }

    @Override
    public MenstrualCycleReport getMenstrualCycleReport(List<MigraineEvent> migraineEvents) {
        return (MenstrualCycleReport) ReportType.MENSTRUAL_CYCLE_REPORT.builder.build(migraineEvents,
                Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    /**
     * A null id returns null without opening a transaction.
     */
    @Override
    public MigraineEvent getMigraineByClientId(String clientId) {
        if (clientId == null) return null;

        TransactionControl tran = db.getTransactionManager();
        MigraineEvent migraine = null;
        try {
            //noinspection ConstantConditions
            migraine = (MigraineEvent) tran.beginReadOnlyTransaction()
                    .getMigraineDAO().find(clientId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    @Override
    public MigraineEvent getMigraineByServerId(long serverId) {
        TransactionControl tran = db.getTransactionManager();
        MigraineEvent migraine = null;
        try {
            //noinspection ConstantConditions
            migraine = (MigraineEvent) tran.beginReadOnlyTransaction()
                    .getMigraineDAO().findByServerId(serverId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    /**
     * Returns the epoch millis from which the user has been migraine free. That is the end of the
     * last migraine, or 0 if that migraine is still ongoing. With no migraine at all it is the
     * signup date of the Patient whose server id is the current user id.
     */
    @Override
    public long getMigraineFreeStartTime() {
        TransactionControl tran = db.getTransactionManager();
        try {
            //noinspection ConstantConditions
            MigraineAppReadOnlyDAOFactory dao = (MigraineAppReadOnlyDAOFactory) tran
                    .beginReadOnlyTransaction();
            MigraineEvent lastMigraineRecord = dao.getMigraineDAO().findLastMigraine();
            if (lastMigraineRecord != null) {
                if (lastMigraineRecord.getEndTime() != null){
                    return lastMigraineRecord.getEndTime().getTime();
                } else {
                    // should be ignored as this is ongoing attack.
                    return 0;
                }
            } else {
                // Falls back to the signup date only when no migraine exists, and looks the
                // patient up by server id, not client id.
                Patient user = (Patient) ((SyncableDao) dao.getDAO(Patient.class)).findByServerId(getUserId());
                return user.getSignupDate().getTime();
            }
        } finally {
            tran.endReadOnlyTransaction();
        }
    }

    /**
     * Same unchecked pattern as above; now is passed through unchanged, so the caller decides the
     * reference time.
     */
    @Override
    public Tuple<Date, List<MedicationIntake>> getNextMedicationReminder(final Date now) {
        return (Tuple) DaoUtils.runInTransaction(db.getTransactionManager(),
                srcDaoManager -> loadNextMedicationReminder(now, (DaoManager2) srcDaoManager));
    }

    @Override
    public long getNotificationCount(boolean unreadOnly) {
        return getNotificationService().getNotificationCount(getUserId(), appId, unreadOnly);
    }

    @Override
    public List<Notification> getNotifications(boolean unreadOnly, int offset, int maxFetchCount) {
        return getNotificationService().getNotifications(getUserId(), appId, unreadOnly, offset, maxFetchCount);
    }

    /**
     * The caller gets its own ArrayList, filled while the transaction is open and safe to modify
     * after it ends.
     */
    @Override
    public List<MigraineEvent> getOverlappingMigraineRecords(int limit) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = new ArrayList<MigraineEvent>();
        try {
            migraines.addAll(tran.beginReadOnlyTransaction()
                    .getMigraineDAO().findOverlappingMigraines(limit));
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public List<MigraineEvent> getOverlappingRecordsWithMigraineById(String clientId) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            migraines = tran.beginReadOnlyTransaction()
                    .getMigraineDAO().findMigrainesThatOverlapsWithById(clientId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public PainIntensityReport getPainIntensityReport(List<MigraineEvent> migraineEvents) {
        PainIntensityReportBuilder builder = new PainIntensityReportBuilder();
        return builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    @Override
    public PainPositionReport getPainPositionReport(List<MigraineEvent> migraineEvents) {
        PainPositionReportBuilder builder = new PainPositionReportBuilder();
        return builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    @Override
    public <T extends PainTrigger<T>> List<Tuple<T, Integer>> getPainTriggersSummaryReport(List<MigraineEvent> migraineEvents) {
        return (List) ReportType.TOP_PAIN_TRIGGERS_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    @Override
    public List<Medication> getPastMedicationsFromDate(final Date date) {
        return (List) DaoUtils.runInTransaction(db.getTransactionManager(),
                txMgr -> loadPastMedicationsFromDate(date, (DaoManager2) txMgr));
    }

    /**
     * Defaults to 09:00 with the alert disabled when nothing is stored.
     */
    @Override
    public PressureAlert getPressureAlert() {
        int hour = settings.getInt("pressure.alert.reminder.hour_pref", 9);
        int minute = settings.getInt("pressure.alert.reminder.minute_pref", 0);
        boolean enabled = settings.getBoolean("pressure.alert.reminder.enabled_pref", false);

        return new PressureAlert(hour, minute, enabled);
    }

    @Override
    public List<ProgramInfo> getProgramInfoByProgramId(int programId) {
        return jsonCardsClient.getProgramInfoByProgramId(programId);
    }

    @Override
    public List<ReliefScaleReportItem> getReliefScaleItems(List<MigraineEvent> migraineEvents) {
        return (List) ReportType.RELIEF_SCALE_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    /**
     * A stored value of 0 means no reminder was set. In that case the reminder is seven days from
     * now, recomputed on each call, so an unset reminder keeps moving forward.
     */
    @Override
    public ReminderTime getSignupReminder() {
        long timestamp = settings.getLong("PREF_SIGNUP_REMINDER_TIME", 0L);
        if (timestamp != 0) {
            return new ReminderTime(timestamp);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            return new ReminderTime(calendar.getTimeInMillis());
        }
    }

    /**
     * The sleeps are read and the transaction is ended before the report is built, so the builder
     * and findSleepHabit run outside the transaction.
     */
    @Override
    public SleepDurationReport getSleepDurationReport(Date from, Date to) {
        TransactionControl tran = db.getTransactionManager();
        List<SleepEvent> sleepEvents = null;
        try {
            sleepEvents = tran.beginReadOnlyTransaction()
                    .getSleepDAO().findSleepsInPeriod(from, to);
        } finally {
            tran.endReadOnlyTransaction();
        }

        SleepDurationReportBuilder builder = new SleepDurationReportBuilder();
        // The habit comes from settings, so the report reflects the current sleep and awake times,
        // not the ones in effect when each sleep was recorded.
        return builder.buildReport(sleepEvents, findSleepHabit());
    }

}
