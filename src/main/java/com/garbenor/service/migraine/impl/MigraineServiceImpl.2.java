package com.garbenor.service.migraine.impl;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.android.common.NotificationIntent;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.ForbiddenException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.DoctorAppointmentReminderNotifier;
import com.garbenor.migraineapp.notifications.DoctorVisitNotifier;
import com.garbenor.migraineapp.notifications.MedicationLogListener;
import com.garbenor.migraineapp.notifications.MedicationReminderNotifier;
import com.garbenor.migraineapp.notifications.NotifierFactory;
import com.garbenor.migraineapp.notifications.NotifierFactoryProvider;
import com.garbenor.migraineapp.notifications.OngoingMigraineNotifier;
import com.garbenor.migraineapp.notifications.PressureAlertNotifier;
import com.garbenor.migraineapp.notifications.SignupReminderNotifier;
import com.garbenor.service.geolocation.dao.LocationSource;
import com.garbenor.service.geolocation.dao.WeatherDao;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;
import services.common.AccessToken;
import services.common.Address;
import services.common.Coordinate;
import services.common.DuplicateEntityException;
import services.common.InvalidTokenException;
import services.common.LoginRequirement;
import services.common.LoginResult;
import services.common.MeasurementSystem;
import services.common.SyncState;
import services.common.Syncable;
import services.common.Tuple;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.event.Event;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.ReliefScale;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PatientActivityRelation;
import services.migraine.parameters.CreatePatientParameters;
import services.migraine.parameters.LoginParameters;
import services.migraine.parameters.UpdatePatientParameters;
import services.migraine.rest.client.jsoncards.JsonCardsServiceClient;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.rest.client.response.BaseLogsResponse;
import services.sleep.SleepEvent;

import di.DependencyInjection;
import app.sleep.SleepEventRepository;
import utils.DateUtils2;
import utils.StringUtils;

@SuppressWarnings("unchecked")
public class MigraineServiceImpl implements MigraineService {

    private static final String TAG;
    public final TransactionManagerProvider db;
    private final String appId;
    public final SettingsRepository settings;
    final DeviceInfo deviceInfoFetcher;
    private final OngoingMigraineNotifier ongoingMigraineNotifier;
    private final PressureAlertNotifier pressureAlertNotifier;
    private final MedicationLogListener medicationTimerNotifier;
    private final MedicationReminderNotifier medicationReminderNotifier;
    private final DoctorAppointmentReminderNotifier doctorAppointmentReminderNotifier;
    private final DoctorVisitNotifier doctorVisitNotifier;
    private final SignupReminderNotifier signupReminderNotifier;
    public final MigraineServiceClient client;
    public final JsonCardsServiceClient jsonCardsClient;

    private final LocationSource locationProvider;
    private final FirebaseCrashlytics crashlytics;
    /**
     * Syncs run on this separate two-thread pool, so a blocking full-sync wait does not use
     * EXECUTOR, which runs the post-sync tasks.
     */
    private final ScheduledExecutorService syncExecutor = Executors.newScheduledThreadPool(2);

    public MigraineServiceImpl(String appId, SettingsRepository settingsRepository,
            TransactionManagerProvider daoContext, MigraineServiceClient rc, DeviceInfo deviceInfoFetcher) {
        Context context = MainApplication.getContext();
        this.db = daoContext != null ? daoContext : MainApplication.getDaoContext();
        this.appId = appId != null ? appId : Messages.getString("MigraineService.appId");
        this.settings = settingsRepository != null ? settingsRepository : SettingsRepositoryFactory.Companion.getInstance();
        this.deviceInfoFetcher = deviceInfoFetcher != null ? deviceInfoFetcher : DeviceInfo.getDeviceInfoFetcher(context);

        NotifierFactory notifierFactory = NotifierFactoryProvider.getFactory();
        this.ongoingMigraineNotifier = notifierFactory.getOngoingMigraineNotifier();
        this.pressureAlertNotifier = notifierFactory.getPressureAlertNotifier();
        this.medicationTimerNotifier = DependencyInjection.get(MedicationLogListener.class);
        this.medicationReminderNotifier = notifierFactory.getMedicationReminderNotifier();
        this.doctorAppointmentReminderNotifier = notifierFactory.getDoctorAppointmentNotifier();
        this.doctorVisitNotifier = notifierFactory.getDoctorVisitNotifier();
        this.signupReminderNotifier = notifierFactory.getSignupReminderNotifier();
        this.client = rc != null ? rc : DependencyInjection.get(MigraineServiceClient.class);
        this.jsonCardsClient = DependencyInjection.get(JsonCardsServiceClient.class);
        this.locationProvider = DependencyInjection.get(LocationSource.class);
        crashlytics = FirebaseCrashlytics.getInstance();

        // open and commit a transaction to check the database; on failure reset the settings
        try {
            db.getTransactionManager().beginTransaction();
            db.getTransactionManager().commit();
        } catch (Exception e) {
            MainApplication.reportException(TAG, e);
            try {
                db.getTransactionManager().rollback();
            } catch (Exception e1) {
                MainApplication.reportException(TAG, e1);
            }
            try {
                MainApplication.getDatabaseHelper().close();
            } catch (Exception e1) {
                MainApplication.reportException(TAG, e1);
            }
            //create copy of current settings
            final long userId = getUserId();
            final String authToken = getAuthToken();
            final long tokenExpiration = settings.getLong("login.tokenExpiration", 0);
            final LoginRequirement requirement = currentLoginRequirement();
            final long syncOffset = settings.getLong("syncOffset", 0);
            final String uom = settings.getString("UNIT_OF_MEASUREMENT", MeasurementSystem.METRIC.toString());
            SettingsRepository.Editor editor = settings.edit();
            editor.clear();
            editor.putLong("patientId", userId);
            editor.putString("login.authToken", authToken);
            editor.putString("login.requirement", requirement.name());
            editor.putLong("login.tokenExpiration", tokenExpiration);
            // Both sync times are set to zero, so the next syncServerData call runs a full sync
            // and waits for it.
            editor.putLong("lastSyncTime", 0);
            editor.putLong("lastSuccessSyncTime", 0);
            editor.putLong("syncOffset", syncOffset);
            editor.putString("UNIT_OF_MEASUREMENT", uom);
            editor.apply();

            // Only an already logged-in state (NONE) can pull data right away. Otherwise the sync
            // waits for the next login. Failures are only reported, so the constructor still
            // completes.
            if (requirement == LoginRequirement.NONE) {
                try {
                    syncServerData(true);
                } catch (Exception ee) {
                    MainApplication.reportException(TAG, ee);
                }
            }
        }
        // reset weather cache settings
        try {
            // The cache limits come from message resources and are parsed as longs. A non-numeric
            // value throws NumberFormatException out of the constructor, but the finally block
            // still ends the read-only transaction.
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) db.getTransactionManager().beginReadOnlyTransaction();
            WeatherDao weatherDao = daoFactory.getWeatherDAO();
            weatherDao.setMaxEntries(Long.parseLong(Messages.getString("MigraineService.weatherDataCacheSize")));
            weatherDao.setTimeOffset(Long.parseLong(Messages.getString("MigraineService.locationSearchTimeMargin")));
        } finally {
            db.getTransactionManager().endReadOnlyTransaction();
        }
        EXECUTOR.execute(() -> initializeAsync());
    }

    private <T extends Syncable<T>> List<T> sync(Class<T> clazz, Patient patient) {
        TransactionControl transactionControl = db.getTransactionManager();
        // Pre-sync work runs in its own committed transaction before the unsynchronized rows are
        // queried. That way the query sees its changes.
        DaoUtils.runInTransaction(transactionControl,
                daoManager -> beforeSyncInTransaction(this, clazz, (DaoManager2) daoManager));

        // Only entities the server marked UNACCEPTED are returned. Entities that sync cleanly are
        // not, and a failure on one entity does not stop the rest.
        List<T> unaccepted = new ArrayList<>();
        List<T> all = DaoUtils.findUnsynchronized(clazz, transactionControl);
        for (T entity : all) {
            try {
                T modified = syncEntity(entity, patient);
                if (modified.getSyncState() == SyncState.UNACCEPTED) {
                    unaccepted.add(modified);
                }
            } catch (Exception e) {
                //swallow and continue with the next entity
                e.printStackTrace();
            }
        }
        return unaccepted;
    }

    // BUSINESS

    @Override
    public ValidatedEntity<Patient> updatePatient(Patient patient, String email, String country) {
        try {
            formatPatientName(patient);
            patient.setSyncState(SyncState.UPDATED);
            patient.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            UpdatePatientParameters parameters = new UpdatePatientParameters(patient, email, country);
            // The server's copy replaces the local one only when it validates. The local clientId
            // and serverId are put back on it, so the same local row is updated.
            ValidatedEntity<Patient> patientValidation = client.updatePatient(patient.getServerId(), parameters);
            if (patientValidation.isValid()) {
                Patient validatedPatient = patientValidation.getEntity();
                validatedPatient.setClientId(patient.getClientId());
                validatedPatient.setServerId(patient.getServerId());
                savePatient(validatedPatient);
            }
            return patientValidation;
        } catch (ForbiddenException e) {
            Throwable originalException = e.getCauseSummary().unwrapOriginalException();
            if (originalException instanceof RuntimeException) {
                throw (RuntimeException) originalException;
            } else {
                throw e;
            }
        }
    }

    <T extends Syncable<T>> T createOrUpdate(T entity, SyncableDao<T> dao) {
        entity.setLastModifiedTime(getCurrentTimeWithSyncOffset());

        // An entity counts as existing only if it has a non-empty clientId that is found in the
        // dao. Anything else takes the create branch and gets a fresh clientId.
        if (!StringUtils.isNullOrEmpty(entity.getClientId()) && dao.find(entity.getClientId()) != null) {
            // A caller may pass a copy without the server id. Taking it from the stored row keeps
            // an already synced entity from being sent again as NEW.
            if (entity.getServerId() == 0) {
                T e = dao.find(entity.getClientId());
                if (e != null) {
                    entity.setServerId(e.getServerId());
                }
            }
            // A server id of 0 means the server has never accepted the entity, so it stays NEW
            // even after a local update.
            if (entity.getServerId() == 0) {
                entity.setSyncState(SyncState.NEW);
            } else {
                entity.setSyncState(SyncState.UPDATED);
            }
            dao.update(entity);
        } else {
            // Only newly created events are tagged with the current location. The country and city
            // come from the English entry of the address map, and are set only when that entry
            // exists.
            if (entity instanceof Event) {
                Event e = (Event) entity;
                Coordinate location = locationProvider.getLocation();
                if (location != null) {
                    e.setCoordinate(location);
                    Map<String, Address> addressMap = locationProvider.buildWeatherMap(location);
                    if (addressMap != null && addressMap.get(Locale.ENGLISH.getLanguage()) != null) {
                        Address created = addressMap.get(Locale.ENGLISH.getLanguage());
                        e.setCountry(created.getCountry());
                        e.setCity(created.getCity());
                    }
                }
            }
            String clientId = UUID.randomUUID().toString();
            // A fresh UUID is drawn until it does not collide with an existing clientId.
            while (dao.exists(clientId)) {
                clientId = UUID.randomUUID().toString();
            }
            entity.setClientId(clientId);
            entity.setSyncState(SyncState.NEW);
            dao.create(entity);
        }
        return entity;
    }

    @Override
    public Weather findWeather(Coordinate coordinate, long atTime) {
        // Weather is looked up in the local cache first. Only a miss goes to the server, and that
        // result is then cached. Any failure, including a null coordinate, is reported and returns
        // null, so callers must handle null.
        try {
            Weather weather = findWeatherLocally(coordinate, atTime);
            if (weather == null) {
                weather = client.findWeather(coordinate.getLatitude(), coordinate.getLongitude(), atTime);
                cacheWeatherLocally(weather);
            }
            return weather;
        } catch (Exception e) {
            MainApplication.reportException(TAG, e);
            return null;
        }
    }

    @Override
    public void syncServerData(boolean forceSync) {
        // A pending patient save is flushed before the sync starts. The flag is removed only after
        // savePatient returns, so the save is retried if it throws.
        if (settings.getBoolean("PREF_SYNC_PATIENT_NEEDED", false)) {
            savePatient(null);
            final SettingsRepository.Editor editor = settings.edit();
            editor.remove("PREF_SYNC_PATIENT_NEEDED");
            editor.apply();
        }
        // A sync time of 0 means "since the beginning". For example, forceSync=true fetches
        // everything, whatever lastSyncTime is stored.
        long lastSyncTime = forceSync ? 0 : settings.getLong("lastSyncTime", 0);
        final long userId = getUserId();
        final long sinceDate = lastSyncTime;
        // The background task returns its RuntimeException instead of throwing it, so the caller
        // can rethrow it as it is. An ExecutionException then only signals an unexpected failure.
        Future<RuntimeException> executed = syncExecutor.submit(() -> syncServerDataInBackground(userId, sinceDate));
        updateDeviceDetails();
        EXECUTOR.execute(() -> runPostSyncTasks());
        // Only a full sync (forced, or never synced before) blocks the caller until it is done and
        // surfaces its error. An incremental sync returns at once, and its failures are not seen
        // here.
        if (lastSyncTime == 0) {
            try {
                RuntimeException syncException = executed.get();
                if (syncException != null) {
                    throw syncException;
                }
            } catch (ExecutionException | InterruptedException e) {
                MainApplication.reportException(TAG, e);
                throw new RuntimeException(e);
            }
        }
    }

    private <T extends BaseNPCRelation<U, T>, U extends NamedPatientCustomizable<U>> T findByServerId(SyncableDao<U> dao, T criteria) {
        // A null criteria gives null. A server id with no local row throws
        // IllegalArgumentException naming the relation class and the id.
        if (criteria == null) {
            return null;
        }
        U base = dao.findByServerId(criteria.getServerId());
        if (base == null) {
            String message = String.format(Messages.getString("MigraineService.error.entityNotFoundLocallyError"), criteria.getClass().getSimpleName(),
                    criteria.getServerId());
            throw new IllegalArgumentException(message);
        }
        criteria.setBaseNPC(base);
        return criteria;
    }

    private LoginResult login(String login, String password, final Patient patient, boolean stayLoggedIn) {
        LoginParameters params = new LoginParameters(login, password, appId, MainApplication.getAppVersion(),
                MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId());

        return doLogin(params, patient, stayLoggedIn);
    }

    private LoginResult loginWithAccessToken(AccessToken token, Patient patient) {
        LoginParameters params = new LoginParameters(token, appId, MainApplication.getAppVersion(),
                MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId());

        // A login by access token never keeps the user logged in.
        return doLogin(params, patient, false);
    }

    @Override
    public Patient createPatient(AccessToken token, boolean isMarketingOptedIn, String referrer) throws InvalidTokenException, DuplicateEntityException {
        try {
            CreatePatientParameters createPatientData = new CreatePatientParameters(token, appId, deviceInfoFetcher.buildDevice());
            // The server takes an opt-out flag, so the user's opt-in choice is inverted here.
            createPatientData.setMarketingOptOut(!isMarketingOptedIn);

            Patient patient = client.createPatient(createPatientData, referrer);

            // The new patient is logged in with the same token right away. A login failure
            // propagates even though the patient was already created on the server.
            loginWithAccessToken(token, patient);

            return patient;

        } catch (UnprocessableEntityException e) {
            Throwable originalException = e.getCauseSummary().unwrapOriginalException();
            if (originalException instanceof RuntimeException) {
                throw (RuntimeException) originalException;
            } else {
                throw e;
            }
        }
    }

    /**
     * Changes are only staged in the given editor. The caller must apply them.
     */
    void logout(SettingsRepository.Editor editor, boolean isUserInitiated) {
        LoginRequirement loginRequirement = currentLoginRequirement();
        // An anonymous (NONE) session is switched to LOGIN, so the user must log in again once the
        // token is gone.
        if (loginRequirement == LoginRequirement.NONE) {
            editor.putString("login.requirement", LoginRequirement.LOGIN.name());
        }
        editor.remove("login.authToken");
        // The Facebook session is cleared only when the user chose to log out.
        if (isUserInitiated) {
            LoginManager.getInstance().logOut();
        }
    }

    private ValidatedEntity<MigraineEvent> validate(MigraineEvent migraineEvent) {
        boolean forCreate = StringUtils.isNullOrEmpty(migraineEvent.getClientId());
        // Migraine events are validated against an empty overlap list, so no overlap with stored
        // migraines is checked here.
        List<MigraineEvent> overlapping = Collections.emptyList();
        return migraineEvent.validate(forCreate, overlapping, 0);
    }

    private ValidatedEntity<SleepEvent> validate(SleepEvent sleepEvent) {
        boolean forCreate = StringUtils.isNullOrEmpty(sleepEvent.getClientId());
        List<SleepEvent> overlapping = null;
        // When online, the data is synced first, so the overlap search also covers sleeps recorded
        // on other devices. Sync errors are ignored, and the local data is used as it is.
        try {
            if (deviceInfoFetcher.isOnline()) {
                syncServerData();
            }
        } catch (Exception e) {
            //swallow
        }
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction();
            SleepEventRepository sleepDao = daoFactory.getSleepDAO();
            // Without a start time no overlap search is made, and validate receives a null list.
            if (overlapping == null && sleepEvent.getStartTime() != null) {
                overlapping = sleepDao.findSleepsInPeriod(sleepEvent.getStartTime(), sleepEvent.getEndTime());
            }
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
        return sleepEvent.validate(forCreate, overlapping, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Tuple<ValidatedEntity<MigraineEvent>, Boolean> recordMigraineEvent(NotificationIntent intent) {
        Map<String, Object> map = (Map<String, Object>) intent.getBundleData();
        Long startTime = null;
        if (map.get("MIGRAINE_START_TIME") != null) {
            startTime = (Long) map.get("MIGRAINE_START_TIME");
        }
        Long endTime = null;
        if (map.get("MIGRAINE_END_TIME") != null) {
            endTime = (Long) map.get("MIGRAINE_END_TIME");
        }
        String painIntensityStr = null;
        if (map.get("MIGRAINE_PAIN_INTENSITY") != null) {
            painIntensityStr = (String) map.get("MIGRAINE_PAIN_INTENSITY");
        }
        Integer painIntensity = null;
        // The pain intensity arrives as a string. A non-numeric value throws
        // NumberFormatException.
        if (!StringUtils.isNullOrEmpty(painIntensityStr)) {
            painIntensity = Integer.valueOf(painIntensityStr);
        }
        // The event is treated as confirmed unless the bundle says otherwise.
        boolean confirmed = true;
        if (map.get("MIGRAINE_CONFIRMED") != null) {
            confirmed = (boolean) map.get("MIGRAINE_CONFIRMED");
        }
        String notes = null;
        if (map.get("MIGRAINE_NOTES") != null) {
            notes = (String) map.get("MIGRAINE_NOTES");
        }

        List<String> medications = null;
        if (map.get("MIGRAINE_MEDS") != null) {
            medications = (List<String>) map.get("MIGRAINE_MEDS");
        }

        List<String> activities = null;
        if (map.get("MIGRAINE_ACTIVITIES") != null) {
            activities = (List<String>) map.get("MIGRAINE_ACTIVITIES");
        }

        // By default a new event is always created. The UPDATE_ modes first look for a migraine in
        // the given period.
        String createMode = "CREATE_ONLY";
        if (map.get("CREATE_MODE") != null) {
            createMode = (String) map.get("CREATE_MODE");
        }

        Date startDate = null, endDate = null;
        // One Calendar is reused for both times. Each getTime() returns a new Date, so startDate
        // is not changed when the end time is set.
        Calendar calendar = Calendar.getInstance();
        if (startTime != null) {
            calendar.setTimeInMillis(startTime);
            startDate = calendar.getTime();
        }
        if (endTime != null) {
            calendar.setTimeInMillis(endTime);
            endDate = calendar.getTime();
        }

        Set<MedicationIntake> medicationIntakes = null;
        if (medications != null && medications.size() > 0) {
            medicationIntakes = new HashSet<>();
            final Map<String, Integer> doseMap = new HashMap<>();
            for (String medNameAndDose : medications) {
                // Entries are "clientId:dose". For example, "abc:2" gives dose 2 for "abc". An
                // entry without a colon is dropped, and a non-numeric dose throws
                // NumberFormatException.
                String[] nameAndDose = medNameAndDose.split(":");
                if (nameAndDose.length > 1) {
                    doseMap.put(nameAndDose[0], Integer.valueOf(nameAndDose[1]));
                }
            }
            Map<String, Medication> medicationMap = findNPCByClientId(Medication.class, doseMap.keySet());
            for (Map.Entry<String, Medication> entry : medicationMap.entrySet()) {
                String key = entry.getKey();
                Medication medication = entry.getValue();
                MedicationIntake intake = new MedicationIntake(medication);
                // A dose of 1 is used for any medication whose clientId has no parsed dose.
                intake.setDose(doseMap.containsKey(key) ? doseMap.get(key) : 1);
                medicationIntakes.add(intake);
            }
        }

        Set<PatientActivityRelation> patientActivities = null;
        if (activities != null && activities.size() > 0) {
            Map<String, PatientActivity> activityMap = findNPCByClientId(PatientActivity.class, Sets.newHashSet(activities));
            if (activityMap != null) {
                patientActivities = new HashSet<>(StreamSupport.stream(activityMap.values())
                        .map(a -> new PatientActivityRelation(a, System.currentTimeMillis()))
                        .collect(Collectors.toSet()));
            }
        }

        MigraineEvent migraineEvent = null;
        if (!createMode.equalsIgnoreCase("CREATE_ONLY")) {
            List<MigraineEvent> events = findMigrainesInPeriod(startDate, endDate, true);
            if (events != null && events.size() > 0) {
                // Only the first migraine found in the period is updated.
                migraineEvent = events.get(0);
                if (createMode.equalsIgnoreCase("UPDATE_OVERRIDE")) {
                    // The override mode replaces each part only when new data for it was given.
                    // Replaced medications are all filed under UNSURE relief.
                    if (medicationIntakes != null && !medicationIntakes.isEmpty()) {
                        Multimap<ReliefScale, MedicationIntake> med = HashMultimap.create();
                        med.putAll(ReliefScale.UNSURE, medicationIntakes);
                        migraineEvent.setMedicationIntakes(med);
                    }
                    if (patientActivities != null && !patientActivities.isEmpty()) {
                        migraineEvent.setAffectedActivities(patientActivities);
                    }
                    if (!StringUtils.isNullOrEmpty(notes)) {
                        migraineEvent.setUserNotes(notes);
                    }
                } else if (createMode.equalsIgnoreCase("UPDATE_APPEND")) {
                    if (medicationIntakes != null && !medicationIntakes.isEmpty()) {
                        Multimap<ReliefScale, MedicationIntake> existingMedication = migraineEvent.getMedicationIntakes();
                        Map<String, MedicationIntake> existingMedicationMap = new HashMap<>();
                        if (existingMedication != null && !existingMedication.isEmpty()) {
                            for (MedicationIntake mi : existingMedication.values()) {
                                existingMedicationMap.put(mi.getBaseNPC().getClientId(), mi);
                            }
                        }
                        if (existingMedication == null) {
                            existingMedication = HashMultimap.create();
                        }
                        // Doses are merged by medication clientId. For example, an existing dose
                        // of 2 plus a new dose of 1 gives 3. Medications not already present are
                        // added under UNSURE.
                        for (MedicationIntake mi : medicationIntakes) {
                            if (existingMedicationMap.containsKey(mi.getBaseNPC().getClientId())) {
                                MedicationIntake matching = existingMedicationMap.get(mi.getBaseNPC().getClientId());
                                // This changes the intake inside the event's existing multimap in
                                // place.
                                matching.setDose(matching.getDose() + mi.getDose());
                            } else {
                                existingMedicationMap.put(mi.getBaseNPC().getClientId(), mi);
                                existingMedication.put(ReliefScale.UNSURE, mi);
                            }
                        }
                        migraineEvent.setMedicationIntakes(existingMedication);
                    }
                    if (patientActivities != null && !patientActivities.isEmpty()) {
                        Set<PatientActivityRelation> existingPatientActivities = migraineEvent.getAffectedActivities();
                        Set<PatientActivityRelation> updated = new HashSet<>();
                        if (existingPatientActivities != null) {
                            updated.addAll(existingPatientActivities);
                        }
                        updated.addAll(patientActivities);
                        migraineEvent.setAffectedActivities(updated);
                    }
                    if (!StringUtils.isNullOrEmpty(notes)) {
                        if (StringUtils.isNullOrEmpty(migraineEvent.getUserNotes())) {
                            migraineEvent.setUserNotes(notes);
                        } else {
                            // New notes are appended on a new line after any existing notes.
                            migraineEvent.setUserNotes(migraineEvent.getUserNotes() + "\n" + notes);
                        }
                    }
                }
            } else {
                migraineEvent = null;
            }
        }

        boolean createdNewEvent = false;
        // A new event is built when the mode is CREATE_ONLY, when no migraine matched, or when no
        // event was picked.
        if (migraineEvent == null) {
            migraineEvent = new MigraineEvent();
            migraineEvent.setDeviceId(deviceInfoFetcher.getDeviceId());
            migraineEvent.setUserId(getUserId());
            migraineEvent.setRequiresNotification(true);
            migraineEvent.setCreationTime(new Date());
            migraineEvent.setAffectedActivities(patientActivities);
            migraineEvent.setUnsureMedications(medicationIntakes);
            if (!StringUtils.isNullOrEmpty(notes)) {
                migraineEvent.setUserNotes(notes);
            }
            createdNewEvent = true;
        }

        //override with passed data
        migraineEvent.setUnconfirmed(!confirmed);
        migraineEvent.setLastModifiedTime(new Date());
        // The time zone is taken from the device at recording time, not from the given timestamp.
        if (startDate != null && startTime != null) {
            migraineEvent.setStartTime(startDate);
            migraineEvent.setTimeZone(DateUtils2.getCurrentTimeZoneOffset());
        }
        if (endDate != null && endTime != null) {
            migraineEvent.setEndTime(endDate);
            migraineEvent.setEndTimeZone(DateUtils2.getCurrentTimeZoneOffset());
        }
        if (painIntensity != null) {
            migraineEvent.setPainIntensity(painIntensity);
        }

        ValidatedEntity<MigraineEvent> validation = recordMigraineEvent(migraineEvent);
        return new Tuple<>(validation, createdNewEvent);
    }

    private <T extends Syncable<T>> void receive(List<T> serverList, SyncableDao<T> dao) {
        // An empty server list returns before any dao call.
        if (serverList.isEmpty()) {
            return;
        }
        for (T serverItem : serverList) {
            receive(serverItem, dao);
        }
    }

    /**
     * Static adapter so that a transaction callback can reach the instance method.
     */
    public static Object receiveLogsTransactionCallback(MigraineServiceImpl impl, Class type, BaseLogsResponse response,
            DaoManager2 daoManager) {
        return impl.receiveLogsInTransaction(type, response, daoManager);
    }

}
