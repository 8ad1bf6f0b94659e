package com.garbenor.service.migraine.impl;

import android.content.Context;
import android.text.format.DateFormat;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.ForbiddenException;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.braze.BrazeManager;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.PressureAlert;
import com.garbenor.migraineapp.notifications.PressureAlertNotifier;
import com.garbenor.migraineapp.notifications.ReminderTime;
import com.garbenor.migraineapp.notifications.SignupReminderNotifier;
import com.garbenor.migraineapp.util.ErrorHandler;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReportBuilder;
import com.garbenor.service.sendbird.SendBirdServiceFactory;

import cards.SubscriptionData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import services.common.Coordinate;
import services.common.LoginRequirement;
import services.common.Pressure;
import services.common.SyncFailedException;
import services.common.SyncState;
import services.common.Tuple;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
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
import services.migraine.Symptom;
import services.migraine.SyncResult;
import services.migraine.health.history.HealthEvent;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.parameters.ResetPasswordParameters;
import services.migraine.parameters.WizardStepSettingParameters;
import services.migraine.reports.PeriodSummaryReport;
import services.migraine.reports.PeriodSummaryReportBuilder;
import services.migraine.reports.ReportType;
import services.migraine.reports.SummaryStatisticsReport;
import services.migraine.reports.TimeSummaryReport;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.rest.client.response.BaseLogsResponse;
import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepType;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;
import utils.DateUtils2;
import utils.StringUtils;

public class MigraineServiceImpl implements MigraineService {

    private static final String TAG = MigraineServiceImpl.class.getSimpleName();

    public final TransactionManagerProvider db;
    public final MigraineServiceClient client;
    public final SettingsRepository settings;
    /**
     * Two threads run the delayed sync tasks.
     */
    private final ScheduledExecutorService syncExecutor = Executors.newScheduledThreadPool(2);
    private final String appId;
    final DeviceInfo deviceInfoFetcher;
    private ScheduledFuture<?> futureSync;

    /**
     * Volatile because the flag is read and written from the callers' threads.
     */
    private volatile boolean isSyncScheduled = false;

    private final SignupReminderNotifier signupReminderNotifier;

    private final PressureAlertNotifier pressureAlertNotifier;

    @Override
    public SleepMigraineCorrelationReport getSleepMigraineCorrelationReport(
            List<MigraineEvent> migraines, Date startDate, Date endDate) {
        TransactionControl tx = db.openTransaction();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.getDaoFactory();
            List<SleepEvent> sleeps = daoFactory.getSleepDAO().findSleepEventsInPeriod(startDate, endDate);
            return new SleepMigraineCorrelationReportBuilder().build(sleeps, migraines, endDate.getTime());
        } finally {
            tx.end();
        }
    }

    @Override
    public SubscriptionData getSubscriptionCarouselByTypeAndSourceName(String channelType, String sourceName, String code) {
        List<SubscriptionData> carousels = client.getSubscriptionCarousel(sourceName, Locale.getDefault().getLanguage(), channelType, code);
        // Only the first carousel is used. An empty response throws IndexOutOfBoundsException.
        return carousels.get(0);
    }

    @Override
    public SummaryStatisticsReport getSummaryStatisticsReport(
            List<MigraineEvent> migraines,
            long startTime,
            long endTime) {
        // Offsets are taken at both ends of the range, so a range crossing a daylight-saving
        // change passes two different values.
        return (SummaryStatisticsReport) ReportType.SUMMARY_STATISTICS_REPORT.builder.build(
                migraines, startTime, endTime, TimeZone.getDefault().getOffset(startTime), TimeZone.getDefault().getOffset(endTime));
    }

    @Override
    public List<Tuple<Symptom, Integer>> getSymptomSummaryReport(List<MigraineEvent> migraines) {
        TransactionControl tx = db.openTransaction();
        try {
            tx.getDaoFactory();
            return (List<Tuple<Symptom, Integer>>) ReportType.TOP_SYMPTOMS_REPORT.builder
                    .build(migraines, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
        } finally {
            tx.end();
        }
    }

    @Override
    public TimeSummaryReport getTimeSummaryReport(List<MigraineEvent> migraines) {
        return (TimeSummaryReport) ReportType.TIME_SUMMARY_REPORT.builder
                .build(migraines, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    @Override
    public PeriodSummaryReport[] getTreatmentComparison(Date medicationDate, int offsetInDays, AttackTypeFilter filter) {
        Calendar referenceCal = Calendar.getInstance();
        referenceCal.setTime(medicationDate);

        Date referenceDate = DateUtils2.getStartTimeOfDayForADate(referenceCal).getTime();
        Date startTimeBefore = DateUtils2.getDateOffsettedByDays(referenceDate, -offsetInDays);
        // The before window ends 1 ms before the reference day starts, so a migraine at midnight
        // falls only in the after window.
        Date endTimeBefore = new Date(referenceDate.getTime() - 1);

        Date startTimeAfter = referenceDate;
        // For offsetInDays = 30, the windows are [ref - 30 days, ref - 1 ms] and [ref, ref + 30
        // days - 1 ms].
        Date endTimeAfter = new Date(DateUtils2.getDateOffsettedByDays(referenceDate, offsetInDays).getTime() - 1);
        // An after window that reaches into the future is cut off at the current time.
        if (endTimeAfter.getTime() > new Date().getTime()) {
            endTimeAfter = new Date();
        }

        PeriodSummaryReport[] reports = new PeriodSummaryReport[2];
        List<MigraineEvent> migrainesBefore = findCompleteMigrainesInPeriodForAttackTypeFilter(startTimeBefore, endTimeBefore, filter);
        List<MigraineEvent> migrainesAfter = findCompleteMigrainesInPeriodForAttackTypeFilter(startTimeAfter, endTimeAfter, filter);
        // Time-zone offsets are taken separately at each bound, so a daylight-saving change inside
        // the window gives two different offsets.
        reports[0] = new PeriodSummaryReportBuilder().build(migrainesBefore, startTimeBefore.getTime(), endTimeBefore.getTime(), TimeZone.getDefault().getOffset(startTimeBefore.getTime()), TimeZone.getDefault().getOffset(endTimeBefore.getTime()));
        reports[1] = new PeriodSummaryReportBuilder().build(migrainesAfter, startTimeAfter.getTime(), endTimeAfter.getTime(), TimeZone.getDefault().getOffset(startTimeAfter.getTime()), TimeZone.getDefault().getOffset(endTimeAfter.getTime()));
        return reports;
    }

    @Override
    public double getTriggerLikelihood(String name) {
        TransactionControl tx = db.openTransaction();
        try {
            return ((MigraineAppReadOnlyDAOFactory) tx.getDaoFactory()).getDailyTriggerDAO()
                    .getTriggerLikelihood(name, new Date(0), new Date());
        } finally {
            tx.end();
        }
    }

    @Override
    public long getUserId() {
        // Returns -1 when no patient id is stored.
        return settings.getLong("patientId", -1L);
    }

    @Override
    public Patient getUserProfile() {
        long id = getUserId();
        // A patientId of -1 means no id is stored. With a context, the error goes to ErrorHandler
        // and execution carries on to the lookup. Without a context, an IllegalStateException
        // stops here.
        if (id == -1) {
            Context ctx = MainApplication.getContext();
            if (ctx != null) {
                ErrorHandler.handleError(ctx, new NotAuthorizedException(), "MigraineService.login.msg");
            } else {
                throw new IllegalStateException(Messages.getString("MigraineService.login.msg"));
            }
        }
        Patient patient = DaoUtils.findByServerId(getUserId(), Patient.class, db.openTransaction());
        // A missing local patient is only reported, so callers can get null.
        if (patient == null) {
            MainApplication.reportException(TAG, new UnprocessableEntityException("Cannot find patient object with id " + id + " in local database"));
        }
        return patient;
    }

    @Override
    public Map<WizardStepType, WizardStepSetting> getWizardStepSettings() {
        List<WizardStepSetting> settings = getUserProfile().getWizardStepSetting();
        // Settings stay in list order. A repeated type keeps its last entry, and a null list gives
        // an empty map.
        Map<WizardStepType, WizardStepSetting> settingsMap = new LinkedHashMap<WizardStepType, WizardStepSetting>();
        if (settings != null) {
            for (WizardStepSetting s : settings) {
                settingsMap.put(s.getType(), s);
            }
        }
        return settingsMap;
    }

    public SyncFailedException handleSyncException(Throwable e, boolean silent) {
        // An authorization failure logs the user out and applies that change before the exception
        // is wrapped.
        if (e instanceof NotAuthorizedException) {
            SettingsRepository.Editor editor = settings.edit();
            logout(editor, true);
            editor.apply();
        }
        // An exception that is already a SyncFailedException is passed on as it is, not wrapped a
        // second time.
        SyncFailedException syncFailed = e instanceof SyncFailedException
                ? (SyncFailedException) e
                : new SyncFailedException(e);
        Messages.getString("MigraineService.error.syncError");
        MainApplication.reportException(TAG, syncFailed);

        // In silent mode the failure is reported and returned. Otherwise it is thrown.
        if (!silent) {
            throw syncFailed;
        }
        return syncFailed;
    }

    @Override
    public <T extends NamedPatientCustomizable<T>> void hideNamedPatientCustomizable(T sub) {
        changeNamedPatientCustomizableVisiblity(sub, Boolean.FALSE);
    }

    @Override
    public boolean isMigraineOverlapped(String migraineId) {
        TransactionControl tx = db.openTransaction();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.getDaoFactory();

            return !daoFactory.getMigraineDAO().findMigrainesThatOverlappingOriginal(migraineId).isEmpty();

        } catch (Exception e){
            e.printStackTrace();
            return false;
        } finally {
            tx.end();
        }
    }

    @Override
    public boolean isMigraineOverlapping(String migraineId) {
        TransactionControl tx = db.openTransaction();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.getDaoFactory();

            return !daoFactory.getMigraineDAO().findMigrainesTheOverlappedByThis(migraineId).isEmpty();

        } finally {
            tx.end();
        }
    }

    @Override
    public boolean isWizardStepHidden(WizardStepType type) {
        WizardStepSetting setting = getWizardStepSettings().get(type);
        if(setting != null) {
            return setting.isHidden();
        }
        return false;
    }

    @Override
    public List<MigraineEvent> loadNextPageForListing(Date prevStartDate, long prevId) {
        TransactionControl tx = db.openTransaction();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.getDaoFactory();

            return daoFactory.getMigraineDAO().loadNextPageForListing(prevStartDate, prevId);

        } finally {
            tx.end();
        }
    }

    @Override
    public void markNotificationAsRead(long notificationId) {
        getNotificationService().markRead(notificationId);
    }

    @Override
    public Map<Long, Pressure> pressureForecast(Coordinate location, Date fromDate, Date toDate) {
        if (location != null) {
            // The raw offset leaves out daylight saving, unlike the getOffset calls used elsewhere
            // in this class. A null location returns null without a request.
            int tzOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            return client.pressureForecast(location.getLatitude(), location.getLongitude(),
                    fromDate.getTime(), toDate.getTime(), tzOffset);
        }
        return null;
    }

    @Override
    public <T extends BaseLogEntity<T>> void receiveLogs(BaseLogsResponse<T> res, Class<T> clazz) {
        DaoUtils.runInTransaction(db.openTransaction(), mgr -> storeReceivedLogs(this, clazz, res, (DaoManager2) mgr));
    }

    @Override
    public ValidatedEntity<HealthEvent> recordHealthEvent(HealthEvent event) {
        // Validation runs before the app, device and user ids are set, so it sees the event
        // without them.
        ValidatedEntity<HealthEvent> validatedEntity = event.validate();
        if (!validatedEntity.isValid()) {
            return validatedEntity;
        }

        event.setAppId(this.appId);
        event.setDeviceId(deviceInfoFetcher.getDeviceId());
        event.setUserId(getUserId());

        HealthEvent createdEntity = createOrUpdate(event);
        sync(true, true);

        return new ValidatedEntity<>(createdEntity);
    }

    @Override
    public ValidatedEntity<MigraineEvent> recordMigraineLocation(MigraineEvent event, double latitude, double longitude) {
        event.setCoordinate(new Coordinate(latitude, longitude));
        recordMigraineEvent(event);

        DaoUtils.runInTransaction(db.openTransaction(), mgr -> storeMigraineLocation(event, (DaoManager2) mgr));
        // The event was already recorded once above. If its device id is not this device's, it is
        // stamped with this device's id and recorded again, and only that second result is
        // returned.
        if (!event.getDeviceId().equals(deviceInfoFetcher.getDeviceId())) {
            event.setDeviceId(deviceInfoFetcher.getDeviceId());
            return recordMigraineEvent(event);
        } else {
            return new ValidatedEntity<>(event);
        }
    }

    @Override
    public ValidatedEntity<SleepEvent> recordSleepEvent(SleepEvent em) {
        // Unlike health events, sleep events get their ids before validation.
        em.setAppId(this.appId);
        em.setDeviceId(deviceInfoFetcher.getDeviceId());
        em.setUserId(getUserId());
        ValidatedEntity<SleepEvent> validation = null;
        try {
            validation = validate(em);
            if (!validation.isValid()) {
                return validation;
            }
            SleepEvent newEntity = createOrUpdate(em);
            return new ValidatedEntity<>(newEntity);
        } finally {
            if (validation != null && validation.isValid()) {
                sync(true, true);
            }
        }
    }

    @Override
    public void registerRemoteNotifications() {
        // Failures here are ignored, so the Braze and SendBird token registration below still
        // runs.
        try {
            getNotificationService().register();
        } catch (Exception ex) {
        }
        String token = gcmToken();
        BrazeManager.getInstance().getBraze().setRegisteredPushToken(token);
        SendBirdServiceFactory.getSendBirdService().registerPushTokenToSendBird(token, null);
    }

    @Override
    public void resetPassword(String email) {
        boolean is24Hr = DateFormat.is24HourFormat(MainApplication.getContext());
        // This offset includes daylight saving at the current instant.
        int offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        ResetPasswordParameters parameters = new ResetPasswordParameters(email, is24Hr, offsetMs);
        client.reset(parameters, appId);
    }

    public boolean savePatient(Patient patientProfile) {
        // With no profile given, it is fetched from the server by the stored user id. The client
        // id falls back to that id as text when empty.
        if (patientProfile == null) {
            long id = getUserId();
            patientProfile = client.findPatient(id);
            patientProfile.setServerId(id);
            if (StringUtils.isNullOrEmpty(patientProfile.getClientId())) {
                patientProfile.setClientId(String.valueOf(id));
            }
        }
        Patient newProfile = patientProfile;
        return (Boolean) DaoUtils.runInTransaction(db.openTransaction(), mgr -> storePatient(newProfile, (DaoManager2) mgr));
    }

    @Override
    public void scheduleSignupReminderIfNeeded() {
        // schedule the signup reminder while a login is still required, otherwise cancel it if previously set
        if (currentLoginRequirement() != LoginRequirement.NONE) {
            // 0 means no reminder has been recorded. Otherwise the key holds the scheduled time in
            // milliseconds, so the reminder is scheduled only once while login is required.
            long scheduledJobId = settings.getLong("PREF_SIGNUP_REMINDER_TIME", 0);
            // update reminder if first run or unset
            if (scheduledJobId == 0) {
                ReminderTime reminderTime = getSignupReminder();
                signupReminderNotifier.schedule(reminderTime);
                settings
                        .edit()
                        .putLong("PREF_SIGNUP_REMINDER_TIME", reminderTime.getTimeInMillis())
                        .apply();
            }
        } else {
            cancelSignupReminderIfScheduled();
        }
    }

    void setNpcKeyNamesIfNeeded() {
        // Defaults to true, so the key names are applied on the first call. The flag is cleared
        // only after the transaction call returns.
        if (settings.getBoolean("PREF_NEED_SET_NPC_KEY_NAME", true)) {
            List<Class<? extends NamedPatientCustomizable>> objects = new ArrayList<Class<? extends NamedPatientCustomizable>>() {
                {
                    add(AttackType.class);
                    add(Symptom.class);
                    add(PatientAura.class);
                    add(PatientActivity.class);
                    add(PainTrigger.class);
                    add(PainReliefAction.class);
                    add(Medication.class);
                    add(DailyPainTrigger.class);
                    add(PatientLocation.class);
                }
            };
            // One timestamp is shared by every class updated in this pass.
            final Date now = new Date();
            DaoUtils.runInTransaction(db.openTransaction(), mgr -> applyNpcKeyNames(objects, now, (DaoManager2) mgr));
            settings.edit()
                    .putBoolean("PREF_NEED_SET_NPC_KEY_NAME", false)
                    .apply();
        }
    }

    @Override
    public void storeSyncResult(SyncResult sync, boolean alwaysUpdateTimestamp, boolean releaseAlarmWakeLock) {
        DaoUtils.runInTransaction(db.openTransaction(),
                mgr -> persistSyncResult(this, alwaysUpdateTimestamp, sync, releaseAlarmWakeLock, (DaoManager2) mgr));
    }

    boolean sync0(boolean force, boolean throwException) {
        // A blocked device and a pending login both return false and schedule nothing.
        if (deviceInfoFetcher.isSyncBlocked()) {
            return false;
        }
        // do not sync if not logged in
        if (currentLoginRequirement() != LoginRequirement.NONE) {
            return false;
        }

        if (throwException) {
            // A sync is pending only while futureSync is unfinished and the flag is set. A
            // finished or absent future clears the flag, so the next call can schedule a new run.
            if (futureSync == null || futureSync.isDone()) {
                isSyncScheduled = false;
            }

            // While a scheduled run is still waiting, further calls return true and schedule
            // nothing. Several saves inside the 10-second window end in a single sync.
            if (futureSync != null && !futureSync.isDone() && isSyncScheduled) {
                return true;
            } else {
                MigraineServiceImpl This = this;
                // run the sync in the background after 10 seconds
                futureSync = syncExecutor.schedule(() -> {
                    This.runScheduledSync(force);
                }, 10L, TimeUnit.SECONDS);
                isSyncScheduled = true;
            }
        } else {
            syncAll(force);
        }
        return true;
    }

    @Override
    public void uncatchTrigger(PainTrigger t) {
        // Clearing the catch status is saved locally, then synced.
        t.setCatchStatus(null);
        createOrUpdate(t);
        sync(true, true);
    }

    @Override
    public void updateDeviceDetails() {
        MigraineServiceImpl This = this;
        // Device details are sent on the shared executor, not on the caller's thread.
        MigraineService.EXECUTOR.execute(This::sendDeviceDetails);
    }

    @Override
    public ValidatedEntity<Medication> updateMedicationTreatment(Medication treatment) {
        ValidatedEntity<Medication> validated = treatment.validate();
        if (!validated.isValid()) {
            // The returned entity wraps the submitted treatment and carries the validation errors.
            ValidatedEntity<Medication> invalid = new ValidatedEntity<>(treatment);
            invalid.setAttributeErrors(validated.getAttributeErrors());
            return invalid;
        }
        Medication sentEntity = createOrUpdate(treatment);
        sync(true, true);
        return new ValidatedEntity<>(sentEntity);
    }

    @Override
    public <T extends NamedPatientCustomizable<T>> void updateNamedPatientCustomizablesOrder(
            List<T> objs) {
        // The first element decides the type for the whole list. An empty list throws
        // IndexOutOfBoundsException, and unsupported types are ignored without saving.
        Class<?> clazz = objs.get(0).getClass();
        if (!NamedPatientCustomizableType.isSupported(clazz)) {
            return;
        }
        NamedPatientCustomizableOrder order = findOrder(NamedPatientCustomizableType.forClass(clazz));
        // The stored order is replaced entirely by the server ids in list order.
        order.getNamedPatientCustomizableIds().clear();
        for (T obj : objs) {
            order.getNamedPatientCustomizableIds().add(obj.getServerId());
        }

        DaoUtils.runInTransaction(db.openTransaction(), mgr -> storeCustomizablesOrder(this, order, (DaoManager2) mgr));
    }

    @Override
    public ValidatedEntity<Patient> updateOptInResearch(boolean researchOptIn) {
        Patient patient = getUserProfile();
        // Opt-in is stored inverted, as an opt-out flag.
        patient.setResearchOptOut(!researchOptIn);

        return updatePatient(patient);
    }

    @Override
    public void updatePatientAndLastMigraine(long lastSyncTime) {
        SyncResult sync = client.getLastMigraine(lastSyncTime);
        if (sync != null) {
            storeSyncResult(sync, true, false);
        }
    }

    @Override
    public ValidatedEntity<Patient> updatePatientGDPRAndMarketResearch(boolean sharePII, boolean receiveMarketingRequests) {
        Patient patient = getUserProfile();
        patient.setGdprConsent(sharePII);
        // The marketing consent is stored inverted, as an opt-out flag.
        patient.setMarketingOptOut(!receiveMarketingRequests);

        return updatePatient(patient);
    }
    @Override
    public void updatePressureAlert(PressureAlert alert) {

        // A null alert changes nothing.
        if (alert == null) {
            return;
        }

        SettingsRepository.Editor editor = settings.edit();

        // Hour and minute are written only when enabled, so disabling keeps the last stored time.
        if (alert.isEnabled()) {
            editor.putInt("pressure.alert.reminder.hour_pref", alert.getHour())
            .putInt("pressure.alert.reminder.minute_pref", alert.getMinute());
        }

        editor.putBoolean("pressure.alert.reminder.enabled_pref", alert.isEnabled())
        .apply();

        if (!alert.isEnabled()) {

            pressureAlertNotifier.cancel();

        } else {

            pressureAlertNotifier.schedule(alert);

        }
    }

    @Override
    public MigraineEvent updateShareableStatus(long migraineId, long groupId) {
        return client.updateShareableStatus(migraineId, groupId);
    }

    @Override
    public ValidatedEntity<SleepHabit> updateSleepHabit(SleepHabit sleepHabit) {
        ValidatedEntity<SleepHabit> validated = SleepHabit.validate(sleepHabit);
        if (!validated.isValid()) {
            MainApplication.reportException("SleepHabitUpdate", new Exception(validated.getAllErrorMessages()));
            return validated;
        }
        sleepHabit.setUserId(getUserId());
        sleepHabit.setLastModifiedTime(getCurrentTimeWithSyncOffset());
        SleepHabit oldHabit = findSleepHabit();
        if (oldHabit.getUserId() == getUserId()) {
            // reuse the stored habit's client id so the existing record is updated
            sleepHabit.setClientId(oldHabit.getClientId());
        }

        SleepHabit updatedHabit;
        try {
            updatedHabit = (SleepHabit) DaoUtils.runInTransaction(db.openTransaction(),
                    mgr -> storeSleepHabit(this, sleepHabit, (DaoManager2) mgr));
            validated = new ValidatedEntity<>(updatedHabit);
        } catch (Exception e) {
            MainApplication.reportException("SleepHabitUpdate", e);
            // A storage failure returns null rather than an invalid entity, so callers must handle
            // null.
            return null;
        }
        if (validated.isValid()) {
            sync(true, true);
        }
        return validated;
    }

    @Override
    public void updateWizardStepHiddenStatus(WizardStepType type, boolean hidden) {
        Map<WizardStepType, WizardStepSetting> wizardStepSetting = getWizardStepSettings();
        WizardStepSetting setting = wizardStepSetting.get(type);
        // A type with no existing setting is ignored, and nothing is sent.
        if (setting != null) {
            setting.setHidden(hidden);
            updateWizardStepSetting(wizardStepSetting);
        }
    }

    @Override
    public void updateWizardStepSetting(Map<WizardStepType, WizardStepSetting> wizardStepSetting) {
        Patient patient = getUserProfile();
        ArrayList<WizardStepSetting> settings = new ArrayList<WizardStepSetting>(wizardStepSetting.values());
        try {
            WizardStepSettingParameters parameters = new WizardStepSettingParameters(settings);
            // The server's copy of the settings replaces the local one. The patient is then marked
            // UPDATED and saved locally.
            Patient returnedPatient = client.updateWizardStepSetting(patient.getServerId(), parameters);
            patient.setWizardStepSetting(returnedPatient.getWizardStepSetting());
            patient.setSyncState(SyncState.UPDATED);
            patient.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            savePatient(patient);
        } catch (ForbiddenException e) {
            // A ForbiddenException is replaced by its original cause when that cause is a
            // RuntimeException, and rethrown as it is otherwise.
            Throwable e2 = e.getCauseSummary().unwrapOriginalException();
            if (e2 instanceof RuntimeException) {
                throw (RuntimeException) e2;
            }
            throw e;
        }
    }

    @Override
    public Map<Long, Weather> weatherForecast(Coordinate location, Date fromDate, Date toDate) {
        if (location != null) {
            // The raw offset leaves out daylight saving. A null location returns null without a
            // request.
            int tzOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            return client.weatherForecast(location.getLatitude(), location.getLongitude(),
                    fromDate.getTime(), toDate.getTime(), tzOffset);
        }
        return null;
    }
}
