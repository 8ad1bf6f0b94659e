/*
 * Implements the migraine service over a local database and a remote REST client. Writes go to
 * local DAOs inside transactions, stamped with a sync state (NEW, UPDATED, DESTROYED) and a
 * last-modified time shifted by the stored server clock offset. sync then schedules an upload of
 * every pending entity, class by class, ten seconds later. syncServerData and storeSyncResult pull
 * server changes and merge them through receive, which decides each record by client id, server id
 * and last-modified time. Login state, user id and sync times live in the settings repository, and
 * saves also reschedule migraine, medication and other notifiers.
 */
package com.garbenor.service.migraine.impl;

import analytics.Analytics;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import app.health.dao.HealthEventDao;
import app.sleep.SleepEventRepository;
import broadcast.BroadcastManagers;
import cache.UserCache;
import services.jsoncards.ProgramInfo;
import cards.SubscriptionData;
import com.facebook.login.LoginManager;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.android.common.dao.Dao2;
import com.garbenor.android.common.dao.Dao2;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionControl;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.ForbiddenException;
import com.garbenor.javax.ws.rs.MergeConflictException;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.braze.BrazeManager;
import com.garbenor.migraineapp.braze.CardListStore;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory;
import com.garbenor.migraineapp.notifications.DoctorAppointmentReminderNotifier;
import com.garbenor.migraineapp.notifications.DoctorVisitNotifier;
import com.garbenor.migraineapp.notifications.MedicationLogListener;
import com.garbenor.migraineapp.notifications.MedicationReminderNotifier;
import com.garbenor.migraineapp.notifications.NotifierFactory;
import com.garbenor.migraineapp.notifications.NotifierFactoryProvider;
import com.garbenor.migraineapp.notifications.OngoingMigraineNotifier;
import com.garbenor.migraineapp.notifications.PressureAlert;
import com.garbenor.migraineapp.notifications.PressureAlertNotifier;
import com.garbenor.migraineapp.notifications.ReminderTime;
import com.garbenor.migraineapp.notifications.SignupReminderNotifier;
import com.garbenor.migraineapp.notifications.TriggerReminderHelper;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.ErrorHandler;
import com.garbenor.migraineapp.util.MigraineEventRelationUpdater;
import com.garbenor.migraineapp.util.NpcKeyNames;
import com.garbenor.migraineapp.util.SharedPrefsBackup;
import com.garbenor.migraineapp.util.TimeUtils;
import com.garbenor.migraineapp.util.TrimFlags;
import com.garbenor.migraineapp.util.extensions.DateUtilsKtKt;
import com.garbenor.migraineapp.util.extensions.MigraineEventUtilsKtKt;
import com.garbenor.migraineapp.view.model.AllAttackTypeFilter;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.migraineapp.view.model.ByIdAttackTypeFilter;
import com.garbenor.migraineapp.view.model.NoneSelectedAttackTypeFilter;
import com.garbenor.service.errors.NPCNameIsNullException;
import com.garbenor.service.geolocation.dao.LocationSource;
import com.garbenor.service.geolocation.dao.WeatherDao;
import com.garbenor.service.geolocation.dao.WeatherEntity;
import com.garbenor.service.home.HomeCardType;
import com.garbenor.service.migraine.MigraineCloningParams;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.dao.BaseLogDao;
import com.garbenor.service.migraine.dao.DailyPainTriggerDAO;
import com.garbenor.service.migraine.dao.MedicationDAO;
import com.garbenor.service.migraine.dao.MigraineEventDAO;
import com.garbenor.service.migraine.dao.NamedPatientCustomizableBaseDAO;
import com.garbenor.service.migraine.dao.NamedPatientCustomizableOrderDAO;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReportBuilder;
import com.garbenor.service.notification.NotificationService;
import com.garbenor.service.notification.NotificationServiceConfig;
import com.garbenor.service.notification.NotificationServiceFactory;
import com.garbenor.service.sendbird.SendBirdServiceFactory;
import com.garbenor.service.sleep.SleepConfirmationResult;
import com.garbenor.service.sync.SyncManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import di.DependencyInjection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.locale.LocaleUtils;
import logging.Logger;
import sleep.SleepEventRequest;
import sleep.SleepHabitRequest;
import services.common.AccessToken;
import services.common.Address;
import services.common.ConnectionException;
import services.common.Coordinate;
import services.common.Device;
import services.common.DuplicateEntityException;
import services.common.InvalidTokenException;
import services.common.LoginRequirement;
import services.common.LoginResult;
import services.common.UserSummary;
import services.common.MeasurementSystem;
import services.common.NamedUserCustomizable;
import services.common.Pressure;
import services.common.SyncFailedException;
import services.common.SyncState;
import services.common.Syncable;
import services.common.Tuple;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.event.Event;
import services.event.SourceType;
import services.medication.MedicationReminder;
import services.migraine.AppStatus;
import services.migraine.AttackType;
import services.migraine.CatchStatus;
import services.migraine.DailyPainTrigger;
import services.migraine.ExportType;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.MigraineListExportLinks;
import services.migraine.NameFrequency;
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
import services.migraine.ReliefScale;
import services.migraine.Symptom;
import services.migraine.SyncResult;
import services.migraine.advancedReport.AdvancedReport;
import services.migraine.card.HomeCard;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;
import services.migraine.health.history.parameters.RecordHealthEventParameters;
import services.migraine.health.history.parameters.UpdateHealthEventParameters;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;
import services.migraine.healthlog.ReliefEntryLogEntity;
import services.migraine.healthlog.SymptomVariationLogEntity;
import services.migraine.marketPlace.response.UserSubscriptionStatusResponse;
import services.migraine.migrainerel.AttackTypeRelation;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.migrainerel.PatientActivityRelation;
import services.migraine.parameters.CreatePatientParameters;
import services.migraine.parameters.ExportParameters;
import services.migraine.parameters.LoginParameters;
import services.migraine.parameters.RecordMigraineParameters;
import services.migraine.parameters.ResetPasswordParameters;
import services.migraine.parameters.UpdatePatientParameters;
import services.migraine.parameters.WizardStepSettingParameters;
import services.migraine.parameters.homeCards.GetHomeCardParameters;
import services.migraine.reports.MenstrualCycleReport;
import services.migraine.reports.PainIntensityReport;
import services.migraine.reports.PainIntensityReportBuilder;
import services.migraine.reports.PainPositionReport;
import services.migraine.reports.PainPositionReportBuilder;
import services.migraine.reports.PeriodSummaryReport;
import services.migraine.reports.PeriodSummaryReportBuilder;
import services.migraine.reports.ReliefScaleReportItem;
import services.migraine.reports.ReportType;
import services.migraine.reports.SummaryStatisticsReport;
import services.migraine.reports.TimeSummaryReport;
import services.migraine.rest.client.jsoncards.JsonCardsServiceClient;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.rest.client.request.MedicationIntakeLogRequest;
import services.migraine.rest.client.request.PainIntensityLogRequest;
import services.migraine.rest.client.request.ReliefLogRequest;
import services.migraine.rest.client.request.SymptomVariationLogRequest;
import services.migraine.rest.client.response.BaseLogsResponse;
import services.migraine.risk.Risk;
import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepType;
import services.notification.Notification;
import services.notification.NotificationStatus;
import services.sleep.ConfirmationType;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;
import services.sleep.reports.SleepDurationReport;
import sleepreports.SleepDurationReportBuilder;
import utils.CollectionHelper;
import utils.DateUtils2;
import utils.JsonUtils2;
import utils.Matchers;
import utils.StringUtils;

/**
 * The unchecked suppression covers the many raw casts of DAO results, and of the untyped Object
 * that DaoUtils.runInTransaction hands back to its callers here.
 */
@SuppressWarnings("unchecked")
public class MigraineServiceImpl implements MigraineService {
  /**
   * Tag for exception reports made through MainApplication.reportException in this class. The
   * trimming and sleep habit paths pass their own tags instead.
   */
  private static final String TAG = MigraineServiceImpl.class.getName();

  /**
   * Message keys resolved through Messages.getString. Several methods use the same key strings as
   * literals, so renaming a key here also means updating those literals.
   */
  private static final String LOGIN_FIRST_MSG = "MigraineService.login.msg";
  private static final String EMPTY_OR_NULL_NAME_MSG = "MigraineService.error.emptyOrNullName";
  private static final String DUPLICATE_NAME_MSG = "MigraineService.error.duplicateName";
  private static final String INVALID_ATTACK_TYPE_FILTER_PARAMETER = "MigraineService.error.invalidAttackTypeFilterParameter";
  private static final String ENTITY_NOT_FOUND_LOCALLY_ERROR_MSG = "MigraineService.error.entityNotFoundLocallyError";
  private static final String SYNC_ERROR_MSG = "MigraineService.error.syncError";
  private static final String POTENTIAL_TRIGGER_HOUR_MARGIN = "MigraineService.potentialTriggerHourMargin";
  private static final String WEATHER_DATA_CACHE_SIZE = "MigraineService.weatherDataCacheSize";
  public static final String MESSAGES_GCM_SENDER_ID = "NotificationService.gcmSenderId";
  public static final int MAX_TRACKED_CHANGES = 4;

  /**
   * Settings keys that mirror the stored sleep habit. updateSettingSleepHabit writes the same
   * strings as literals and findSleepHabit reads them back with its defaults, so all three places
   * must agree on every key.
   */
  private static final String SLEEP_HABIT_AUTO_DETECTION_KEY = "sleepHabit.autoDetection";
  private static final String SLEEP_HABIT_AWAKE_HOUR_KEY = "sleepHabit.awakeHour";
  private static final String SLEEP_HABIT_AWAKE_MINUTE_KEY = "sleepHabit.awakeMinute";
  private static final String SLEEP_HABIT_DEVICE_ID_KEY = "sleepHabit.deviceId";
  private static final String SLEEP_HABIT_ID_KEY = "sleepHabit.id";
  private static final String SLEEP_HABIT_SLEEP_HOUR_KEY = "sleepHabit.sleepHour";
  private static final String SLEEP_HABIT_SLEEP_MINUTE_KEY = "sleepHabit.sleepMinute";
  private static final String SLEEP_HABIT_USER_ID_KEY = "sleepHabit.userId";

  /**
   * Pressure alert preferences. getPressureAlert falls back to 9:00 and disabled when they are
   * unset, and updatePressureAlert writes the hour and minute only while the alert is enabled.
   */
  public static final String PRESSURE_ALERT_REMINDER_HOUR_PREF = "pressure.alert.reminder.hour_pref";
  public static final String PRESSURE_ALERT_REMINDER_MINUTE_PREF = "pressure.alert.reminder.minute_pref";
  public static final String PRESSURE_ALERT_REMINDER_ENABLED_PREF = "pressure.alert.reminder.enabled_pref";
  public static final int DEFAULT_PRESSURE_ALERT_REMINDER_HOUR = 9;
  public static final int DEFAULT_PRESSURE_ALERT_REMINDER_MINUTE = 0;

  /**
   * Two-thread pool shared by the delayed uploads scheduled in sync0 and the server pulls
   * submitted by syncServerData, so a pull and an upload can run at the same time; syncAll itself
   * is synchronized.
   */
  private final ScheduledExecutorService syncExecutor = Executors.newScheduledThreadPool(2);
  /**
   * Handle of the most recently scheduled upload; sync0 checks whether it is done to decide
   * whether another one must be scheduled.
   */
  private ScheduledFuture<?> futureSync;

    /**
     * True from the moment an upload is scheduled until runScheduledSync starts it. It is volatile
     * because the pool thread clears it while callers of sync0 read it.
     */
    private volatile boolean isSyncScheduled = false;
  /**
   * Delay before a scheduled upload starts; requests made inside this window are folded into the
   * run that is already pending.
   */
  private final static int SYNC_DELAY_IN_SECONDS = 10;

  /**
   * Application id stamped on created migraines, sleeps, health events and logs, and sent with
   * login, signup and notification setup; it defaults to the MigraineService.appId message.
   */
  private final String appId;
  /**
   * Every database access goes through getTransactionManager() of this provider. Read methods pair
   * beginReadOnlyTransaction with endReadOnlyTransaction in finally, and write paths either use
   * DaoUtils.runInTransaction or begin, commit and roll back by hand.
   */
  public final TransactionManagerProvider db;
  public final SettingsRepository settings;
  /**
   * Supplies the device id stamped on records, the Device object sent to the server, the online
   * check and the sync-blocked check.
   */
  final DeviceInfo deviceInfoFetcher;
  private final OngoingMigraineNotifier ongoingMigraineNotifier;
  private final PressureAlertNotifier pressureAlertNotifier;
  private final MedicationLogListener medicationTimerNotifier;
  private final MedicationReminderNotifier medicationReminderNotifier;
  private final DoctorAppointmentReminderNotifier doctorAppointmentReminderNotifier;
  private final DoctorVisitNotifier doctorVisitNotifier;
  private final SignupReminderNotifier signupReminderNotifier;

  /**
   * Remote API used for every upload, remote delete, pull and account call in this class.
   */
  public final MigraineServiceClient client;
  public final JsonCardsServiceClient jsonCardsClient;
  /**
   * Provides the current coordinate and the address map used to tag newly created events in
   * createOrUpdate.
   */
  private final LocationSource locationProvider;
    /**
     * Receives breadcrumb logs when the server refuses an entity in createRemote, updateRemote or
     * syncAll.
     */
    private final FirebaseCrashlytics crashlytics;

  /**
   * Passes null for every dependency, so the main constructor takes each one from its
   * application-wide default.
   */
  public MigraineServiceImpl() {
    this(null, null, null, null, null);
  }

  /**
   * Runs createOrUpdateInTransaction inside a transaction and casts the untyped result back. The
   * entity is saved locally only; each caller schedules the upload itself with sync.
   */
  private <T extends Syncable<T>> T createOrUpdate(final T t) {
    return (T) DaoUtils.runInTransaction(db.getTransactionManager(),
        daos -> createOrUpdateInTransaction(this, t, (DaoManager2) daos));
  }

  /**
   * Binds each relation pulled from the server to the local customizable with the same server id.
   * A null collection gives null, so the caller's setter receives null rather than an empty set.
   */
  private <T extends BaseNPCRelation<U, T>,
      U extends NamedPatientCustomizable<U>> Set<T> findByServerId(
      final SyncableDao<U> dao, Collection<T> rels) {
    if (rels == null) {
      return null;
    }
    Set<T> result = new HashSet<T>();
    for (T rel : rels) {
      // A relation whose customizable is not stored locally throws; it is dropped after its stack
      // trace is printed, so the returned set can hold fewer relations than the input. Relations
      // equal to each other collapse in the HashSet.
      try {
        result.add(findByServerId(dao, rel));
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Checks a named customizable before creation. An empty or null name gives one error; otherwise
   * every stored entity of the same runtime class is loaded and searched for a duplicate. Both
   * errors use an empty attribute key.
   */
  private <T extends NamedUserCustomizable<T>> ValidatedEntity<T> validate(T t) {
    ValidatedEntity<T> ve = new ValidatedEntity<T>(t);

    // check that name is not empty
    final String name = t.getName();
    final boolean nameEmpty = StringUtils.isNullOrEmpty(name);
    if (nameEmpty) {
      ve.addError("", Messages.getString(EMPTY_OR_NULL_NAME_MSG));
    }

    // if the name is not empty, check if there is no duplicate
    if (!nameEmpty) {
      List<T> filtererdList = DaoUtils.findAll((Class<T>) t.getClass(), db.getTransactionManager());

      T foundDuplicateEntity;

      // Medications and preventive medications count as duplicates only when name (ignoring case),
      // strength, unit (ignoring case, or both null) and form all match, so the same name at
      // another strength is accepted. Any other type matches on name alone, ignoring case. The
      // matcher objects carry the comparison in their equals method.
      if (t instanceof Medication) {
        foundDuplicateEntity =
            CollectionHelper.find(filtererdList, findMedication((Medication) t));
      } else if (t instanceof PreventiveMedicationEntity) {
        foundDuplicateEntity =
            CollectionHelper.find(filtererdList, findPreventiveMedication((PreventiveMedicationEntity) t));
      } else {
        foundDuplicateEntity =
            CollectionHelper.find(filtererdList, Matchers.<T>findNamedIgnoreCase(t.getName()));
      }

      if (foundDuplicateEntity != null) {
        // The duplicate message is formatted with the name and the entity's class.
        ve.addError("", String.format(Messages.getString(DUPLICATE_NAME_MSG), name, t.getClass()));
      }
    }
    return ve;
  }

  /**
   * Creates the account on the server, then logs in with the profile's e-mail and the given
   * password, without the synchronous upload the public login performs. When the server rejects
   * the request, an original runtime exception unwrapped from the cause summary is rethrown as
   * itself; otherwise the wrapper is rethrown.
   */
  @Override
  public Patient createPatient(String email, Patient patient, String password, boolean marketingOptIn, String lithiumAuthenticationToken)
      throws InvalidTokenException, DuplicateEntityException {
    try {
      formatPatientName(patient);
      CreatePatientParameters params =
          new CreatePatientParameters(email, patient, password, deviceInfoFetcher.buildDevice(), appId);
      // The parameters carry an opt-out flag, so the opt-in argument is inverted.
      params.setMarketingOptOut(!marketingOptIn);
      Patient createdPatient = client.createPatient(params, lithiumAuthenticationToken);
      login(patient.getEmail(), password, createdPatient, false);
      return createdPatient;
    } catch (UnprocessableEntityException qee) {
      Throwable cause = qee.getCauseSummary().unwrapOriginalException();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      throw qee;
    }
  }

  @Override
  public Weather findWeather(MigraineEvent migraineEvent) {
    // Needs both a coordinate and a start time; a migraine missing either gets null without any
    // lookup.
    Coordinate coordinate = migraineEvent.getCoordinate();
    Date start = migraineEvent.getStartTime();
    if (start != null && coordinate != null) {
      return findWeather(coordinate, start.getTime());
    } else {
      return null;
    }
  }

  @Override
  public LoginResult login(String email, String password) {
    // Password login passes synchronous true to doLogin, so on success SyncManager.onLogin and an
    // immediate upload run on the calling thread.
    return doLogin(
        new LoginParameters(email, password, appId, MainApplication.getAppVersionName(),
            MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId()),
        null, true);
  }

  @Override
  public LoginResult loginWithAccessToken(AccessToken accessToken) {
    // Token login behaves the same; because the parameters carry a token, doLogin does not sign
    // out of the social-login SDK before logging in.
    return doLogin(
        new LoginParameters(accessToken, appId, MainApplication.getAppVersionName(),
            MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId()),
        null, true);
  }

  @Override
  public void logout(boolean logoutRemote) {
    // A failed remote logout is only reported; the local session is still cleared below.
    if (logoutRemote) {
      try {
        client.logout();
      } catch (Exception e) {
        MainApplication.reportException(TAG, e);
      }
    }
    // Downgrades a NONE login requirement to LOGIN, removes the auth token and signs out of the
    // Facebook login SDK, then applies the edit in one step.
    SettingsRepository.Editor editor = settings.edit();
    logout(editor, true);
    editor.apply();

    // Cached cards and the user cache belong to the signed-out user and are discarded.
    CardListStore.getInstance().deleteStoredCards();
    UserCache.getInstance().clear();

    // The pressure alert is rescheduled, while medication and doctor appointment reminders are
    // cancelled.
    pressureAlertNotifier.scheduleAlert();
    medicationReminderNotifier.cancelReminder();
    doctorAppointmentReminderNotifier.cancelReminder();
  }



  /**
   * Entity classes uploaded by syncAll, in this order: the named customizables come before
   * MigraineEvent, then the order entity, Patient, sleep, health and log classes follow. A new
   * syncable type needs an entry here as well as branches in createRemote and updateRemote, and in
   * destroyRemote if it can be deleted.
   */
  private static final Class<?>[] SYNCABLE_CLASSES =
      new Class[] {Medication.class, PainReliefAction.class, PainTrigger.class,
          DailyPainTrigger.class, PatientActivity.class, PatientAura.class, PatientLocation.class,
          Symptom.class, AttackType.class, MigraineEvent.class, NamedPatientCustomizableOrder.class,
          Patient.class, SleepHabit.class, SleepEvent.class, PainIntensityLogEntity.class, HealthEvent.class,
          SymptomVariationLogEntity.class, MedicationIntakeLogEntity.class, ReliefEntryLogEntity.class,
          PreventiveMedicationEntity.class};

  /**
   * Log types whose entries are soft-deleted together when their migraine is deleted.
   */
  private static final Class<?>[] HEALTH_LOG_CLASSES =
      new Class[] {SymptomVariationLogEntity.class, MedicationIntakeLogEntity.class, ReliefEntryLogEntity.class,
          PainIntensityLogEntity.class};

  /**
   * Merges one record pulled from the server into the local store. The local copy is found by
   * client id, or by server id when the pulled record has none. The pulled record then deletes the
   * local one, is created, replaces it, or loses to a newer local edit, which is marked UPDATED so
   * the next upload sends it back.
   */
  public <T extends Syncable<T>> void receive(T t, SyncableDao<T> dao) {
    if (t == null) {
      return;
    }
    // Cleared only when a client id is generated below, so that record keeps its UPDATED state
    // instead of becoming UNMODIFIED.
    boolean updateLM = true;
    String key = t.getClientId();
    final boolean keyEmpty = StringUtils.isNullOrEmpty(key);

    T local = null;
    if (keyEmpty) {
      if (t.getServerId() != 0) {
        local = dao.findByServerId(t.getServerId());
      }
    } else {
      local = dao.find(key);
    }
    // the local copy is at least as recent as the pulled one: the key is left as it is
    final boolean localUpToDate = local != null && local.getLastModifiedTime() != null
        && !t.getLastModifiedTime().after(local.getLastModifiedTime());

    // Only a pulled record without client id whose local match is older, or missing, gets a key
    // here. Example: server id 42 with a stored copy whose client id is abc adopts abc; server id
    // 42 with no stored copy and state DESTROYED is ignored, since there is nothing to delete.
    if (!localUpToDate && keyEmpty) {
      long serverId = t.getServerId();
      if (serverId != 0) {
        if (local != null) {
          key = local.getClientId();
          t.setClientId(key);
        } else if (t.getSyncState() == SyncState.DESTROYED) {
          return;
        }
      }
      // Still keyless: a fresh UUID is assigned and the record stays UPDATED, so the next upload
      // sends it back with the new client id.
      if (StringUtils.isNullOrEmpty(key)) {
        key = UUID.randomUUID().toString();
        t.setClientId(key);
        t.setSyncState(SyncState.UPDATED);
        updateLM = false;
      }
    }

    // A deletion removes the local row only when one exists under the key. Removing an ongoing
    // migraine fires the reminder handler, and removing a medication intake log informs the
    // medication listener.
    if (t.getSyncState() == SyncState.DESTROYED) {
      if (dao.exists(key)) {
        if (t instanceof MigraineEvent && ((MigraineEvent) t).getEndTime() == null) {
          ongoingMigraineNotifier.handleReminderFired(MainApplication.requireStaticContext());
        }
        dao.destroy(t);
        if (t instanceof MedicationIntakeLogEntity) {
          medicationTimerNotifier.onMedicationTaken((MedicationIntakeLogEntity) t);
        }
      }
      return;
    }

    // Everything else taken from the server is stored as UNMODIFIED, so it is not uploaded again.
    if (updateLM) {
      t.setSyncState(SyncState.UNMODIFIED);
    }

    // Record not stored yet. For events, two duplicate checks can veto the creation and delete the
    // pulled copy on the server instead.
    if (!dao.exists(key)) {
      boolean isNew = true;
      if (t instanceof Event) {
        // See if parallel event of same time-range exists
        final Event event = (Event) t;
        // First check: an ongoing event recorded by this same device. If any local event in the
        // period from its start with an open end has another client id, the pulled copy counts as
        // a duplicate and is deleted remotely.
        if (event.getEndTime() == null
            && !StringUtils.isNullOrEmpty(event.getDeviceId())
            && event.getDeviceId().equals(deviceInfoFetcher.getDeviceId())) {
          List<? extends Event> events = new ArrayList<>();
          if (event instanceof MigraineEvent && dao instanceof MigraineEventDAO) {
            events = (((MigraineEventDAO) dao).findMigrainesInPeriod(event.getStartTime(), event.getEndTime(), false));
          } else if (event instanceof SleepEvent && dao instanceof SleepEventRepository) {
            events = (((SleepEventRepository) dao).findSleepsInPeriod(event.getStartTime(), event.getEndTime()));
          }
          if (events != null) {
            for (Event e : events) {
              if (!event.getClientId().equals(e.getClientId())) {
                //destroy the newly pulled event
                destroyRemote(event);
                // local duplicate exists, no need to proceed further
                isNew = false;
                break;
              }
            }
          }
        }
        // Sleep events get a second check that applies to any device. Only the single highest
        // priority among local sleeps in the period is compared, and ties go to the local sleeps.
        // This is skipped when the check above has already set isNew to false.
        if (isNew && event instanceof SleepEvent && dao instanceof SleepEventRepository) {
          // Example: a pulled confirmed sleep ranks 5; local sleeps ranking 2 and 3 give a highest
          // of 3, so both local sleeps are marked DESTROYED with the offset time and the pulled
          // one is created. A pulled unconfirmed sleep ranking 2 against a local 2 is not greater,
          // so it is deleted on the server.
          SleepEventRepository sleepRepository = (SleepEventRepository) dao;
          List<SleepEvent> events = sleepRepository.findSleepsInPeriod(event.getStartTime(), event.getEndTime());
          if (!events.isEmpty()) {
            if (getSleepEventPriority((SleepEvent) event) > getHighestPriorityOfSleepEvents(events)) {
              // the pulled sleep has a greater priority value than every local one, so the local ones are destroyed
              for (SleepEvent sleepEvent : events) {
                Logger.d("Destroy local sleep with id: %s", sleepEvent.getClientId());
                sleepEvent.setSyncState(SyncState.DESTROYED);
                sleepEvent.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                sleepRepository.update(sleepEvent);
              }
            } else {
              // otherwise the pulled sleep is destroyed
              Logger.d("Destroy remote sleep with id: %s", event.getClientId());
              destroyRemote(event);
              isNew = false;
            }
          }
        }
      }

      // Creating a migraine dismisses any ongoing notification for its client id, and an event
      // without device id is stamped with this device's id before it is stored.
      if (isNew) {
        if (t.getClass() == MigraineEvent.class) {
          ongoingMigraineNotifier.dismissOngoingNotification(((MigraineEvent) t).getClientId());
        }
        if (t instanceof Event && StringUtils.isNullOrEmpty(((Event) t).getDeviceId())) {
          ((Event) t).setDeviceId(deviceInfoFetcher.getDeviceId());
        }
        dao.create(t);
      }
    } else {
      // Stored under the same client id. The comparison below is strict, so equal last-modified
      // times let the pulled version win.
      T oldT = dao.find(t.getClientId());

      if (oldT.getLastModifiedTime() != null
          && oldT.getLastModifiedTime().after(t.getLastModifiedTime())) {
        // A local deletion newer than the pulled record stands and will be uploaded.
        if (oldT.getSyncState() == SyncState.DESTROYED) {
          return;
        }
        // While NEED_UPDATE_CREATION_TIME_PREF is set, an UNACCEPTED local event takes the
        // server's creation time; syncServerDataInTransaction removes the flag after its merge.
        if (settings.getBoolean("NEED_UPDATE_CREATION_TIME_PREF", false)) {
          if (oldT.getSyncState() == SyncState.UNACCEPTED && t instanceof Event) {
            ((Event) oldT).setCreationTime(((Event) t).getCreationTime());
          }
        }
        // The newer local edit is kept and queued for upload, now carrying the server id.
        oldT.setSyncState(SyncState.UPDATED);
        oldT.setServerId(t.getServerId());
        dao.update(oldT);
      } else {
        // A migraine going from ongoing locally to ended on the server fires the reminder handler;
        // any other migraine update dismisses the ongoing notification for its client id.
        if (oldT.getClass() == MigraineEvent.class) {
          if (((MigraineEvent) oldT).getEndTime() == null
              && ((MigraineEvent) t).getEndTime() != null) {
            ongoingMigraineNotifier.handleReminderFired(MainApplication.requireStaticContext());
          } else {
            ongoingMigraineNotifier.dismissOngoingNotification(t.getClientId());
          }
        }
        // A pulled customizable with an empty name keeps the stored name instead of blanking it.
        if (t instanceof NamedPatientCustomizable) {
          if (oldT instanceof NamedPatientCustomizable) {
            NamedPatientCustomizable pc = (NamedPatientCustomizable) t;
            NamedPatientCustomizable oldPc = (NamedPatientCustomizable) oldT;
            if (StringUtils.isNullOrEmpty(pc.getName())) {
              pc.setName(oldPc.getName());
            }
          }
        }
        dao.update(t);
      }
    }
  }

  /**
   * Saves a user-edited migraine locally. An existing event, found by client id, keeps its stored
   * device id and app id; a new one gets this device's id and the service's app id.
   */
  @Override
  public ValidatedEntity<MigraineEvent> recordMigraineEvent(MigraineEvent migraineEvent) {
    ValidatedEntity<MigraineEvent> entity = validate(migraineEvent);
    if (!entity.isValid()) {
      return entity;
    } else {
      MigraineEvent oldMigraine =
          !StringUtils.isNullOrEmpty(migraineEvent.getClientId()) ?
              DaoUtils.find(migraineEvent.getClientId(), MigraineEvent.class, db.getTransactionManager()) : null;
      // new migraine created
      if (oldMigraine == null) {
        migraineEvent.setDeviceId(deviceInfoFetcher.getDeviceId());
        migraineEvent.setAppId(appId);
      } else {
        migraineEvent.setDeviceId(oldMigraine.getDeviceId());
        migraineEvent.setAppId(oldMigraine.getAppId());
      }
      MigraineEventRelationUpdater.updateSelectionTimePlaceholders(oldMigraine, migraineEvent);

      try {
        MigraineEvent me = createOrUpdate(migraineEvent);
        // An event without end time dismisses the ongoing notification for its client id; an ended
        // one fires the reminder handler and then calls showOngoingNotification for it.
        if (entity.getEntity().getEndTime() == null) {
          ongoingMigraineNotifier
              .dismissOngoingNotification(entity.getEntity().getClientId());
        } else {
          ongoingMigraineNotifier.handleReminderFired(MainApplication.requireStaticContext());
          ongoingMigraineNotifier.showOngoingNotification(MainApplication.requireStaticContext(),
              entity.getEntity().getClientId());
        }
        return new ValidatedEntity<>(me);
      } finally {
        // Reaching this branch means validation passed, so the upload is scheduled even when
        // saving threw.
        if (entity.isValid()) {
          sync(true, true);
        }
      }
    }
  }




  /**
   * Delegates to sync0. The second flag picks the mode: true schedules a background upload ten
   * seconds out, false uploads at once on the calling thread. The first flag becomes the silent
   * flag of handleSyncException, so true reports failures without throwing them.
   */
  @Override
  public boolean sync(boolean now, boolean strict) {
        return sync0(now, strict);
    }

  @Override
  public void syncServerData() {
    // A pending creation-time update forces a pull from sync time zero, so every stored event
    // passes through receive while the flag is still set.
    boolean needUpdateCreationTime = settings.getBoolean("NEED_UPDATE_CREATION_TIME_PREF", false);
    this.syncServerData(needUpdateCreationTime);
  }

  @Override
  public ValidatedEntity<Patient> updatePatient(Patient patient) {
    return updatePatient(patient, null, null);
  }


    /**
     * Each null argument is replaced by its application-wide default. The constructor then probes
     * the database with an empty transaction, configures the weather cache and loads the
     * advertising id in the background.
     */
    public MigraineServiceImpl(String appId, SettingsRepository settingsRepository,
            TransactionManagerProvider daoContext, MigraineServiceClient migraineServiceClient, DeviceInfo deviceInfoFetcher) {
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
        this.client = migraineServiceClient != null ? migraineServiceClient : DependencyInjection.get(MigraineServiceClient.class);
        this.jsonCardsClient = DependencyInjection.get(JsonCardsServiceClient.class);
        this.locationProvider = DependencyInjection.get(LocationSource.class);
        crashlytics = FirebaseCrashlytics.getInstance();

        // open and commit a transaction to check the database; on failure reset the settings
        try {
            // An empty begin and commit is enough to surface a broken database before any real
            // work.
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
            editor.putLong("lastSyncTime", 0);
            editor.putLong("lastSuccessSyncTime", 0);
            editor.putLong("syncOffset", syncOffset);
            editor.putString("UNIT_OF_MEASUREMENT", uom);
            editor.apply();

            // A logged-in user gets an immediate full pull to refill the database; its failure is
            // only reported.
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
            // The cache size and time margin come from message strings parsed as longs, so both
            // messages must hold numbers.
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) db.getTransactionManager().beginReadOnlyTransaction();
            WeatherDao weatherDao = daoFactory.getWeatherDAO();
            weatherDao.setMaxEntries(Long.parseLong(Messages.getString("MigraineService.weatherDataCacheSize")));
            weatherDao.setTimeOffset(Long.parseLong(Messages.getString("MigraineService.locationSearchTimeMargin")));
        } finally {
            db.getTransactionManager().endReadOnlyTransaction();
        }
        // Runs on the service's shared EXECUTOR so construction does not wait for the advertising
        // id lookup.
        EXECUTOR.execute(() -> loadAdvertisingId());
    }

    /**
     * Uploads every pending entity of one class. Before that, named customizable types get their
     * cleanup in a separate transaction through preProcessIfNamedCustomizable.
     */
    private <T extends Syncable<T>> List<T> sync(Class<T> clazz, Patient patient) {
        TransactionControl transactionControl = db.getTransactionManager();
        DaoUtils.runInTransaction(transactionControl,
                daoManager -> runSyncTypeInTransaction(this, clazz, (DaoManager2) daoManager));

        // Only entities the server marked UNACCEPTED are returned. Entities that sync cleanly are
        // not, and a failure on one entity does not stop the rest; a network failure ends the sync,
        // which then answers failure (nothing more can be uploaded).
        List<T> unaccepted = new ArrayList<>();
        List<T> all = DaoUtils.findUnsynchronized(clazz, transactionControl);
        for (T entity : all) {
            try {
                T modified = syncEntity(entity, patient);
                if (modified.getSyncState() == SyncState.UNACCEPTED) {
                    unaccepted.add(modified);
                }
            } catch (Exception e) {
                if (e instanceof IOException || e instanceof ConnectionException) {
                    throw e;
                }
                //swallow and continue with the next entity
                e.printStackTrace();
            }
        }
        return unaccepted;
    }

    // BUSINESS

    @Override
    public ValidatedEntity<Patient> updatePatient(Patient patient, String currentPassword, String newPassword) {
        // Sends a profile change, optionally with a password change, directly to the server. The
        // profile is stamped UPDATED with the offset time first; a valid reply takes the local
        // client and server ids and is stored through savePatient, while an invalid reply is
        // returned without touching the local copy.
        try {
            formatPatientName(patient);
            patient.setSyncState(SyncState.UPDATED);
            patient.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            UpdatePatientParameters parameters = new UpdatePatientParameters(patient, currentPassword, newPassword);
            ValidatedEntity<Patient> patientValidation = client.updatePatient(patient.getServerId(), parameters);
            if (patientValidation.isValid()) {
                Patient validatedPatient = patientValidation.getEntity();
                validatedPatient.setClientId(patient.getClientId());
                validatedPatient.setServerId(patient.getServerId());
                savePatient(validatedPatient);
            }
            return patientValidation;
        } catch (ForbiddenException e) {
            // As in signup, an original runtime cause is rethrown in place of the
            // ForbiddenException.
            Throwable originalException = e.getCauseSummary().unwrapOriginalException();
            if (originalException instanceof RuntimeException) {
                throw (RuntimeException) originalException;
            } else {
                throw e;
            }
        }
    }

    <T extends Syncable<T>> T createOrUpdate(T entity, SyncableDao<T> dao) {
        // Local save rule shared by every create-or-update path. An entity whose client id is
        // already stored is updated, inheriting the stored server id when it has none; it becomes
        // NEW while it still lacks a server id and UPDATED otherwise. Anything else is created
        // with a fresh client id and NEW.
        entity.setLastModifiedTime(getCurrentTimeWithSyncOffset());

        // Example: an edit with client id abc and server id 0, stored with server id 42, is saved
        // with 42 and state UPDATED; had the stored copy also been 0, it would stay NEW.
        if (!StringUtils.isNullOrEmpty(entity.getClientId()) && dao.find(entity.getClientId()) != null) {
            if (entity.getServerId() == 0) {
                T stored = dao.find(entity.getClientId());
                if (stored != null) {
                    entity.setServerId(stored.getServerId());
                }
            }
            if (entity.getServerId() == 0) {
                entity.setSyncState(SyncState.NEW);
            } else {
                entity.setSyncState(SyncState.UPDATED);
            }
            dao.update(entity);
        } else {
            // Only a newly created event is tagged, with the current coordinate and, when the
            // address map has an English entry, with country and city.
            if (entity instanceof Event) {
                Event event = (Event) entity;
                Coordinate location = locationProvider.getLocation();
                if (location != null) {
                    event.setCoordinate(location);
                    Map<String, Address> addressMap = locationProvider.buildWeatherMap(location);
                    if (addressMap != null && addressMap.get(Locale.ENGLISH.getLanguage()) != null) {
                        Address created = addressMap.get(Locale.ENGLISH.getLanguage());
                        event.setCountry(created.getCountry());
                        event.setCity(created.getCity());
                    }
                }
            }
            // Fresh UUIDs are drawn until the DAO reports one as unused.
            String clientId = UUID.randomUUID().toString();
            while (dao.exists(clientId)) {
                clientId = UUID.randomUUID().toString();
            }
            entity.setClientId(clientId);
            entity.setSyncState(SyncState.NEW);
            dao.create(entity);
        }
        return entity;
    }

    /**
     * Weather lookup backed by a local cache: a cached entry near the coordinate and time is
     * returned first; on a miss the server is asked and its answer is cached. Any failure is
     * reported and yields null.
     */
    @Override
    public Weather findWeather(Coordinate coordinate, long atTime) {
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

    /**
     * Pulls server changes on syncExecutor after an optional patient refetch. A full pull, forced
     * or with nothing synced yet, blocks until it finishes and throws its failure; an incremental
     * pull returns at once and its failure is only reported inside performServerSync.
     */
    @Override
    public void syncServerData(boolean forceSync) {
        if (settings.getBoolean("PREF_SYNC_PATIENT_NEEDED", false)) {
            savePatient(null);
            final SettingsRepository.Editor editor = settings.edit();
            editor.remove("PREF_SYNC_PATIENT_NEEDED");
            editor.apply();
        }
        long lastSyncTime = forceSync ? 0 : settings.getLong("lastSyncTime", 0);
        // The user id is read here, before the pool thread runs, so the pull targets the user
        // logged in at call time.
        final long userId = getUserId();
        Future<RuntimeException> executed = syncExecutor.submit(() -> performServerSync(userId, lastSyncTime));
        // Device details and push registration are refreshed on every pull, each on its own
        // executor, whether or not the pull succeeds.
        updateDeviceDetails();
        EXECUTOR.execute(() -> registerRemoteNotificationsSafely());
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

    /**
     * Resolves one relation: looks up the local customizable by the relation's server id, attaches
     * it with setBaseNPC and returns the same relation object. A null relation gives null; an
     * unknown server id throws IllegalArgumentException naming the relation class and the id.
     */
    private <T extends BaseNPCRelation<U, T>, U extends NamedPatientCustomizable<U>> T findByServerId(SyncableDao<U> dao, T criteria) {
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

    /**
     * The stayLoggedIn argument is handed to doLogin as its synchronous flag; signup passes false,
     * so it does not upload on the calling thread.
     */
    private LoginResult login(String login, String password, final Patient patient, boolean stayLoggedIn) {
        LoginParameters params = new LoginParameters(login, password, appId, MainApplication.getAppVersionName(),
                MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId());

        return doLogin(params, patient, stayLoggedIn);
    }

    /**
     * Used after token-based signup; it passes false, so no upload runs on the calling thread, and
     * doLogin skips the social-login sign-out because a token is present.
     */
    private LoginResult loginWithAccessToken(AccessToken token, Patient patient) {
        LoginParameters params = new LoginParameters(token, appId, MainApplication.getAppVersionName(),
                MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId());

        return doLogin(params, patient, false);
    }

    /**
     * Token-based signup: creates the account with the device and app id, then logs in with the
     * same token. Rejections are unwrapped as in the password signup.
     */
    @Override
    public Patient createPatient(AccessToken token, boolean isMarketingOptedIn, String referrer) throws InvalidTokenException, DuplicateEntityException {
        try {
            CreatePatientParameters createPatientData = new CreatePatientParameters(token, appId, deviceInfoFetcher.buildDevice());
            createPatientData.setMarketingOptOut(!isMarketingOptedIn);

            Patient patient = client.createPatient(createPatientData, referrer);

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
     * Marks the session as logged out in the given editor, which the caller must apply. Only a
     * NONE requirement becomes LOGIN, so an install that never logged in stays at LOGIN_OR_SIGNUP;
     * the token is removed in every case, and the Facebook login SDK is signed out only for
     * user-initiated logouts.
     */
    void logout(SettingsRepository.Editor editor, boolean isUserInitiated) {
        LoginRequirement loginRequirement = currentLoginRequirement();
        if (loginRequirement == LoginRequirement.NONE) {
            editor.putString("login.requirement", LoginRequirement.LOGIN.name());
        }
        editor.remove("login.authToken");
        if (isUserInitiated) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Migraine validation gets an empty overlap list and zero, so overlaps are not checked here;
     * an event without client id is validated as a creation.
     */
    private ValidatedEntity<MigraineEvent> validate(MigraineEvent migraineEvent) {
        boolean forCreate = StringUtils.isNullOrEmpty(migraineEvent.getClientId());
        List<MigraineEvent> overlapping = Collections.emptyList();
        return migraineEvent.validate(forCreate, overlapping, 0);
    }

    /**
     * Sleep validation checks overlaps. When online it first pulls server data, swallowing any
     * failure, so sleeps recorded elsewhere are present; it then loads the local sleeps in the new
     * sleep's period.
     */
    private ValidatedEntity<SleepEvent> validate(SleepEvent sleepEvent) {
        boolean forCreate = StringUtils.isNullOrEmpty(sleepEvent.getClientId());
        List<SleepEvent> overlapping = null;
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
            // Without a start time the overlap list stays null when it is passed to validate.
            if (overlapping == null && sleepEvent.getStartTime() != null) {
                overlapping = sleepDao.findSleepsInPeriod(sleepEvent.getStartTime(), sleepEvent.getEndTime());
            }
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
        return sleepEvent.validate(forCreate, overlapping, 0);
    }

    /**
     * Records or updates a migraine from a notification bundle. Missing keys leave their values
     * null, except confirmation (default true) and CREATE_MODE (default CREATE_ONLY). The result
     * pairs the validation with whether a new event was made.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Tuple<ValidatedEntity<MigraineEvent>, Boolean> recordMigraineEvent(NotificationIntent intent) {
        Map<String, Object> map = (Map<String, Object>) intent.getNotificationBundle();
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
        if (!StringUtils.isNullOrEmpty(painIntensityStr)) {
            // The intensity arrives as a string; a non-numeric value throws NumberFormatException
            // from Integer.valueOf.
            painIntensity = Integer.valueOf(painIntensityStr);
        }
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

        String createMode = "CREATE_ONLY";
        if (map.get("CREATE_MODE") != null) {
            createMode = (String) map.get("CREATE_MODE");
        }

        Date startDate = null, endDate = null;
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
            // Each medication entry reads clientId:dose. Entries without a colon never reach
            // doseMap and are therefore not looked up. Example: m1:2 and m2 yield {m1=2}, so only
            // m1 becomes an intake, with dose 2.
            for (String medNameAndDose : medications) {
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
                intake.setDose(doseMap.containsKey(key) ? doseMap.get(key) : 1);
                medicationIntakes.add(intake);
            }
        }

        Set<PatientActivityRelation> patientActivities = null;
        if (activities != null && activities.size() > 0) {
            // Activities are looked up by client id, and each one found becomes a relation stamped
            // with the current time.
            Map<String, PatientActivity> activityMap = findNPCByClientId(PatientActivity.class, Sets.newHashSet(activities));
            if (activityMap != null) {
                patientActivities = new HashSet<>(StreamSupport.stream(activityMap.values())
                        .map(a -> new PatientActivityRelation(a, System.currentTimeMillis()))
                        .collect(Collectors.toSet()));
            }
        }

        MigraineEvent migraineEvent = null;
        // Outside CREATE_ONLY, the first stored migraine in the requested period, fully populated,
        // becomes the target. A mode other than the two update modes reuses that event without
        // merging anything; when no event is found a new one is made below.
        if (!createMode.equalsIgnoreCase("CREATE_ONLY")) {
            List<MigraineEvent> events = findMigrainesInPeriod(startDate, endDate, true);
            if (events != null && events.size() > 0) {
                migraineEvent = events.get(0);
                // UPDATE_OVERRIDE replaces medications (all rated UNSURE), activities and notes,
                // but only those the bundle actually carries.
                if (createMode.equalsIgnoreCase("UPDATE_OVERRIDE")) {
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
                    // UPDATE_APPEND merges by medication client id: a medication already on the
                    // event has its dose increased, for example an existing 1 plus an incoming 2
                    // becomes 3; a new medication is added under UNSURE.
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
                        for (MedicationIntake mi : medicationIntakes) {
                            if (existingMedicationMap.containsKey(mi.getBaseNPC().getClientId())) {
                                MedicationIntake matching = existingMedicationMap.get(mi.getBaseNPC().getClientId());
                                matching.setDose(matching.getDose() + mi.getDose());
                            } else {
                                existingMedicationMap.put(mi.getBaseNPC().getClientId(), mi);
                                existingMedication.put(ReliefScale.UNSURE, mi);
                            }
                        }
                        migraineEvent.setMedicationIntakes(existingMedication);
                    }
                    // Activities are unioned with the existing ones, and notes are appended on a
                    // new line when the event already has notes.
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
                            migraineEvent.setUserNotes(migraineEvent.getUserNotes() + "\n" + notes);
                        }
                    }
                }
            } else {
                migraineEvent = null;
            }
        }

        boolean createdNewEvent = false;
        // No event to update: a fresh one for this device and user is built, flagged as requiring
        // a notification, with the bundle's activities, medications and notes.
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
        // Bundle values then override new and reused events alike; start and end take the current
        // time zone offset. This last-modified time is replaced with the offset time when
        // createOrUpdate saves.
        migraineEvent.setLastModifiedTime(new Date());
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

        // The normal save path runs last: validation, local save, notifier updates and a scheduled
        // upload.
        ValidatedEntity<MigraineEvent> validation = recordMigraineEvent(migraineEvent);
        return new Tuple<>(validation, createdNewEvent);
    }

    /**
     * Merges a pulled list item by item in server order; an empty list does nothing.
     */
    private <T extends Syncable<T>> void receive(List<T> serverList, SyncableDao<T> dao) {
        if (serverList.isEmpty()) {
            return;
        }
        for (T serverItem : serverList) {
            receive(serverItem, dao);
        }
    }

    /**
     * Static bridges like this one let the lambdas passed to DaoUtils.runInTransaction reach
     * private instance methods with the transaction's DaoManager2.
     */
    public static Object receiveLogsTransactionCallback(MigraineServiceImpl impl, Class type, BaseLogsResponse response,
            DaoManager2 daoManager) {
        return impl.receiveLogsInTransaction(type, response, daoManager);
    }


    /**
     * Settings key of the clock offset: local time minus server time in milliseconds, written
     * after each pull.
     */
    private static final String SYNC_OFFSET_KEY = "syncOffset";

    // Fills in missing key names of the stored customizables of the given classes.
    public static Object updateKeyNames(List classes, Date modifiedTime, DaoManager2 daoManager) {
        // Filled names are stamped with the given time and marked UPDATED so they are uploaded; an
        // NPC that already has a key name, or has none to look up, is left alone. A failure in one
        // class is reported and the loop goes on to the next class inside the same transaction.
        for (Class domainClass : (List<Class>) classes) {
            try {
                SyncableDao dao = (SyncableDao) daoManager.getDAO(domainClass);
                for (NamedPatientCustomizable npc : (List<NamedPatientCustomizable>) dao.findAll()) {
                    String keyName = NpcKeyNames.Companion.getInstance().lookupName(npc);
                    if (npc.getKeyName() == null && keyName != null) {
                        npc.setKeyName(keyName);
                        npc.setLastModifiedTime(modifiedTime);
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
     * Appends the id to the stored display order of the type and queues the order for upload; the
     * order record for the type must already exist.
     */
    private void addInOrder(NamedPatientCustomizableType type, long idToAdd, NamedPatientCustomizableOrderDAO dao) {
        NamedPatientCustomizableOrder order = dao.findOrderForType(type);
        order.getNamedPatientCustomizableIds().add(idToAdd);
        order.setSyncState(SyncState.UPDATED);
        dao.update(order);
    }

    // Returns the earliest reminder time after fromDate with the intakes due at that time, or null.
    public static Tuple findFirstMedicationReminder(Date fromDate, DaoManager2 daoManager) {
        // Intakes are keyed by date in a TreeMultimap, earliest first, and within a date sorted by
        // their full description in the default locale.
        Comparator<MedicationIntake> intakeComparator = (o1, o2) -> ComparisonChain.start().compare(o1.getFullDescription(Locale.getDefault()), o2.getFullDescription(Locale.getDefault())).result();
        Multimap<Date, MedicationIntake> intakesByDate = TreeMultimap.create(Date::compareTo, intakeComparator);
        for (Medication medication : ((MedicationDAO) daoManager.getDAO(Medication.class)).getMedicationsWithReminders()) {
            // Each medication's reminders are computed from the later of fromDate and its
            // first-use date.
            Date nextReminderDate = fromDate.after(medication.getFirstUseDate()) ? fromDate : medication.getFirstUseDate();
            for (MedicationReminder mr : medication.getMedicationReminders()) {
                // Each reminder contributes an intake with the reminder's dose, or 0.0 when it has
                // none. Example: reminders falling at 09:30, 10:00 and 20:00 put 09:30 first.
                intakesByDate.put(mr.getReminder().getNextReminderDate(nextReminderDate),
                        new MedicationIntake(medication, mr.getDose() == null ? 0.0 : mr.getDose().doubleValue(), null, 0L));
            }
        }

        if (!intakesByDate.isEmpty()) {
            Tuple result = new Tuple<>();
            // The earliest key is truncated by getMinuteHeadInCurrentTimeZone, and the intakes
            // stored under the truncated date are copied into the result. With no medication
            // reminders at all, null is returned.
            Date date = DateUtils2.getMinuteHeadInCurrentTimeZone((Date) ((Map.Entry) intakesByDate.entries().iterator().next()).getKey());
            result.setKey(date);
            result.setValue(new ArrayList<>(intakesByDate.get(date)));
            return result;
        }

        return null;
    }

    /**
     * Called whenever medications change, so the pending reminder is rebuilt from current data.
     */
    private void cancelAndScheduleMedicationReminder() {
        medicationReminderNotifier.cancelReminder();
        medicationReminderNotifier.scheduleReminder();
    }

    /**
     * Shows or hides a customizable; a medication also loses its reminders. The change is saved
     * locally and an upload is scheduled.
     */
    private <T extends NamedPatientCustomizable<T>> T changeNamedPatientCustomizableVisiblity(T npc, Boolean isVisible) {
        npc.setVisible(isVisible);
        if (npc instanceof Medication) {
            ((Medication)npc).setMedicationReminders((List)null);
        }

        npc = this.createOrUpdate(npc);
        this.sync(true, true);
        return npc;
    }

    /**
     * Creates a named customizable on the server first and stores it locally only after the server
     * accepts it. A failed validation may mean an equal entity already exists; if that one is
     * hidden, it is merged with the new data and shown again rather than created twice.
     */
    private <T extends NamedPatientCustomizable<T>> ValidatedEntity<T> createEventInfo(T npc) {
        ValidatedEntity<T> result = this.validate(npc);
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

            // A visible match keeps the validation errors. Null names found on either side are
            // only reported, and the merge still proceeds.
            if (null != existing && !existing.isVisible()) {
                if (null == existing.getName()) {
                    MainApplication.reportException(TAG, new NPCNameIsNullException("createEventInfo merge Found NPC have null name! " + existing.getClientId()));
                }

                if (npc instanceof Medication && ((Medication)npc).getName() == null) {
                    MainApplication.reportException(TAG, new NPCNameIsNullException("createEventInfo merge Medication with id " + npc.getClientId() + " have null name!"));
                }

                existing.merge(npc);
                return new ValidatedEntity(this.changeNamedPatientCustomizableVisiblity(existing, true));
            } else {
                return result;
            }
        } else {
            // A valid entity gets the offset time, NEW and a fresh UUID before createRemote sends
            // it with the stored profile.
            npc.setLastModifiedTime(this.getCurrentTimeWithSyncOffset());
            npc.setSyncState(SyncState.NEW);
            npc.setClientId(UUID.randomUUID().toString());
            ValidatedEntity<T> remoteResult = this.createRemote(npc, this.getUserProfile());
            if (remoteResult.isValid()) {
                // The server's copy is merged in and appended to the display order in one
                // transaction; a new medication then reschedules the reminder.
                DaoUtils.runInTransaction(this.db.getTransactionManager(), (daoManager) ->
                        saveCreatedEventInfoInTransaction(this, remoteResult, npc, (DaoManager2) daoManager));
                if (npc instanceof Medication) {
                    this.cancelAndScheduleMedicationReminder();
                }

                return remoteResult;
            } else {
                // On rejection nothing is stored; a server pull runs and the invalid result is
                // returned.
                this.syncServerData();
                return remoteResult;
            }
        }
    }

    /**
     * Sends one new entity to the server, choosing the endpoint by exact class, so a subclass
     * falls through to UnsupportedOperationException. Customizables and migraines carry the
     * profile's server id as owner, while sleeps and sleep habits take the id stored in settings.
     */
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
            SleepEventRequest request = new SleepEventRequest(event);
            result = client.recordSleep(userId, request);
        } else if (clazz.equals(SleepHabit.class)) {
            SleepHabit sleepHabit = (SleepHabit) entity;
            sleepHabit.setUserId(userId);
            SleepHabitRequest serializable = new SleepHabitRequest(sleepHabit);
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
            throw new UnsupportedOperationException("Don't know how to create a(n) " + clazz);
        }

        // A refused result is logged as JSON to Crashlytics and still returned, so callers must
        // check isValid themselves.
        if (!result.isValid()) {
            crashlytics.log("createRemote failed to create an instance of type: " + clazz);
            crashlytics.log(JsonUtils2.convertToJson(result));
        }

        return result;
    }

    /**
     * Upload step for NEW entities. A rejection becomes an UnprocessableEntityException carrying
     * the server's messages, which syncEntity catches. An accepted copy is marked UNMODIFIED and
     * stored through updateIfUnmodified, which writes it only if the local row was not edited
     * during the request.
     */
    private <T extends Syncable<T>> void createUnsyncedEntity(T entity, Patient patient) {
        ValidatedEntity<T> remoteResult = createRemote(entity, patient);
        if (remoteResult == null) { return; }
        if (!remoteResult.isValid()) {
            throw new UnprocessableEntityException(
                    "Cannot create entity of type " + entity.getClass().getSimpleName() +
                    " because of server validation errors: " + remoteResult.getAllErrorMessages(),
                    new Throwable(remoteResult.toString())
            );
        } else {
            remoteResult.getEntity().setSyncState(SyncState.UNMODIFIED);
            DaoUtils.runInTransaction(this.db.getTransactionManager(), (daoManager) ->
                    updateIfUnmodified(entity, remoteResult, (DaoManager2) daoManager));
        }
    }

    public static Void deleteHealthEventInTransaction(MigraineServiceImpl impl, HealthEvent event, DaoManager2 daoManager) {
        return impl.markHealthEventDestroyed(event, daoManager);
    }

    /**
     * Soft-deletes every log of each health-log type tied to the migraine, one transaction per
     * type, then schedules one upload for all of them.
     */
    private void deleteAllLogsByMigraineId(String id) {
        for(int i = 0; i < HEALTH_LOG_CLASSES.length; ++i) {
            Class logClass = HEALTH_LOG_CLASSES[i];
            this.deleteLogsByMigraineId(id, logClass);
        }

        this.sync(true, true);
    }

    /**
     * Logs are marked DESTROYED with the offset time instead of removed, so the next upload
     * deletes them on the server; each intake log also informs the medication listener.
     */
    private <T extends BaseLogEntity<T>> void deleteLogsByMigraineId(String id, Class<T> logClass) {
        BaseLogDao<T> genericDAO = (BaseLogDao)this.db.getTransactionManager().beginTransaction().getDAO(logClass);
        Iterator iterator = genericDAO.findAllLogsByMigraineId(id).iterator();

        while(iterator.hasNext()) {
            T log = (T) iterator.next();
            log.setSyncState(SyncState.DESTROYED);
            log.setLastModifiedTime(this.getCurrentTimeWithSyncOffset());
            genericDAO.update(log);
            if (log instanceof MedicationIntakeLogEntity) {
                this.medicationTimerNotifier.onMedicationTaken((MedicationIntakeLogEntity)log);
            }
        }

        this.db.getTransactionManager().commit();
    }

    /**
     * An entity without a server id never reached the server, so only the local row is removed;
     * otherwise the remote delete comes first. Either way a refresh broadcast follows.
     */
    private <T extends Syncable<T>> void deleteUnsyncedEntity(T entity) {
        if (entity.getServerId() != 0L) { this.destroyRemote(entity); }

        DaoUtils.runInTransaction(this.db.getTransactionManager(), (daoManager) ->
                destroySyncedEntity(entity, (DaoManager2) daoManager));
    }

    /**
     * Deletes one entity on the server by exact class. NotFoundException is ignored, so a record
     * already gone on the server counts as deleted; a class without a branch throws
     * IllegalArgumentException.
     */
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
                throw new IllegalArgumentException("Don't know how to destroyRemote entity of type " + entity.getClass());
            }
        } catch (NotFoundException ignored) {}
    }

    /**
     * Shared login path. The previous login requirement is read before the session is cleared,
     * because loginLocally uses it to decide whether the database must be wiped. A non-success
     * status is returned as is, and NotAuthorizedException becomes an INVALID_CREDENTIALS result
     * with no token.
     */
    private LoginResult doLogin(LoginParameters parameters, Patient profile, boolean synchronous) {
        LoginResult result;
        try {
            LoginRequirement loginRequirement = this.currentLoginRequirement();
            SettingsRepository.Editor loginEditor = this.settings.edit();
            // Password logins also sign out of the social-login SDK; token logins do not.
            this.logout(loginEditor, parameters.getAccessToken() == null);
            loginEditor.apply();
            result = this.client.login(parameters);
            if (result.getStatus() != LoginResult.Status.SUCCESS) {
                return result;
            }

            this.loginLocally(result, loginRequirement);
        } catch (NotAuthorizedException e) {
            return new LoginResult(LoginResult.Status.INVALID_CREDENTIALS, (String)null, (UserSummary)null, 0L);
        }

        // After a successful login the profile is stored, fetched from the server when none is
        // given, and the daily trigger reminder is scheduled. In synchronous mode
        // SyncManager.onLogin runs with its errors ignored, followed by an immediate silent
        // upload.
        this.savePatient(profile);
        TriggerReminderHelper.scheduleDailyTriggerReminder();
        if (synchronous) {
            try {
                SyncManager.getInstance().onLogin();
            } catch (Throwable ignore) {
            }

            this.sync(true, false);
        }

        return result;
    }

    public static List findPastMedications(Date fromDate, DaoManager2 daoManager) {
        return ((MedicationDAO) daoManager.getDAO(Medication.class)).getPastMedicationsFromDate(fromDate);
    }

    public static Void applySyncResultInTransaction(MigraineServiceImpl impl, SyncResult syncResult, DaoManager2 daoManager) {
        return impl.syncServerDataInTransaction(syncResult, daoManager);
    }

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
            return ((MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction())
                    .getNamedPatientCustomizableOrderDAO()
                    .findOrderForType(type);
        } finally {
            tx.endReadOnlyTransaction();
        }
    }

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
     * Capitalizes the first letter of first and last name in place and returns the same patient.
     */
    private Patient formatPatientName(Patient patient) {
        patient.setFirstName(StringUtils.textStartingWithCapitalLetter(patient.getFirstName()));
        patient.setLastName(StringUtils.textStartingWithCapitalLetter(patient.getLastName()));
        return patient;
    }

    /**
     * Server-aligned now: the current time minus the stored offset. Example: with the device 5000
     * ms ahead of the server the offset is 5000, so a local reading of 1,005,000 gives 1,000,000.
     * Before the first pull the offset is 0.
     */
    private Date getCurrentTimeWithSyncOffset() {
        return new Date(System.currentTimeMillis() - this.settings.getLong(SYNC_OFFSET_KEY, 0L));
    }

    /**
     * Highest priority among the given sleeps, or 0 for an empty list.
     */
    private int getHighestPriorityOfSleepEvents(List<SleepEvent> sleepEvents) {
        return sleepEvents.stream().mapToInt(this::getSleepEventPriority).max().orElse(0);
    }

    /**
     * Lists items older than the cutoff for one type, but only when its DAO declares itself
     * suitable for trimming; failures are reported and an empty list is returned.
     */
    private <T> List<T> getItemsToTrim(Class clazz) {
        String className = clazz.getSimpleName();
        List dataToTrim = new ArrayList();

        try {
            SyncableDao dao = (SyncableDao)this.db.getTransactionManager().beginReadOnlyTransaction().getDAO(clazz);
            if (dao.isSuitableForTrimming()) {
                Calendar cal = Calendar.getInstance();
                // The cutoff is 15 months back. A run in April looks for items earlier than the
                // same day of January in the year before.
                cal.add(Calendar.MONTH, -15);
                dataToTrim = dao.findAllEarlierThen(cal.getTime());
            }
        } catch (Exception e) {
            MainApplication.reportException("DatabaseTrimming", e);
        } finally {
            this.db.getTransactionManager().endReadOnlyTransaction();
        }

        return dataToTrim;
    }

    /**
     * Rank used when a pulled sleep overlaps local ones. A confirmed sleep ranks 5 whatever its
     * source; otherwise the source type decides through the switch, from 4 down to 1 for any
     * unlisted source. A missing source counts as MB, which ranks 2.
     */
    private int getSleepEventPriority(SleepEvent sleepEvent) {
        if (sleepEvent.isConfirmed()) {
            return 5;
        }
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

    public static List findMedicationsWithReminders(DaoManager2 daoManager) {
        return ((MedicationDAO) daoManager.getDAO(Medication.class)).getMedicationsWithReminders();
    }

    public static Syncable createOrUpdateInTransaction(MigraineServiceImpl impl, Syncable syncable, DaoManager2 daoManager) {
        return impl.createOrUpdateInTransaction(syncable, daoManager);
    }

    public static Void saveCreatedEventInfoInTransaction(MigraineServiceImpl impl, ValidatedEntity remoteResult,
            NamedPatientCustomizable npc, DaoManager2 daoManager) {
        return impl.saveCreatedEventInfo(remoteResult, npc, daoManager);
    }

    // Stores the server-created customizable and appends it to the display order of its type.
    private Void saveCreatedEventInfo(ValidatedEntity remoteResult, NamedPatientCustomizable npc, DaoManager2 daoManager) {
        // The server's copy goes through receive like pulled data, so it is stored UNMODIFIED. An
        // unsupported type is stored but not added to any display order.
        this.receive((NamedPatientCustomizable) remoteResult.getEntity(),
                (SyncableDao) daoManager.getDAO(((NamedPatientCustomizable) remoteResult.getEntity()).getClass()));

        NamedPatientCustomizableOrderDAO orderDao = (NamedPatientCustomizableOrderDAO) daoManager.getDAO(NamedPatientCustomizableOrder.class);
        if (NamedPatientCustomizableType.isSupported(npc.getClass())) {
            NamedPatientCustomizableType type = NamedPatientCustomizableType.forClass(npc.getClass());
            addInOrder(type, ((NamedPatientCustomizable) remoteResult.getEntity()).getServerId(), orderDao);
        }
        return null;
    }




    /**
     * Transactional body of createOrUpdate. For a migraine the previous stored version is read
     * before saving, so analytics receives the before and after pair, with null before for a new
     * event; the first-use dates of its medications are then updated. Saving a medication
     * reschedules the reminder.
     */
    private Syncable createOrUpdateInTransaction(Syncable syncable, DaoManager2 daoManager) {
        SyncableDao dao = daoManager.getDAO(syncable.getClass());
        MigraineEvent previousEvent = syncable instanceof MigraineEvent && syncable.getClientId() != null
                ? (MigraineEvent) dao.find(syncable.getClientId()) : null;
        Syncable output = createOrUpdate(syncable, dao);
        if (output instanceof MigraineEvent) {
            MigraineEvent event = (MigraineEvent) output;
            Analytics.logMigraineEventChanges(MigraineEventUtilsKtKt.toAnalyticsMigraineEvent(previousEvent),
                    MigraineEventUtilsKtKt.toAnalyticsMigraineEvent(event),
                    AnalyticsTrackingType.BRAZE);
            setMedicationFirstuseDate(event, (MedicationDAO) daoManager.getDAO(Medication.class));
        }
        if (output instanceof Medication) {
            cancelAndScheduleMedicationReminder();
        }
        return output;
    }

    /**
     * Soft-deletes a health event with the offset time; the next upload removes it on the server.
     */
    private Void markHealthEventDestroyed(HealthEvent healthEvent, DaoManager2 daoManager) {
        HealthEventDao healthEventDao = (HealthEventDao) daoManager.getDAO(HealthEvent.class);
        healthEvent.setSyncState(SyncState.DESTROYED);
        healthEvent.setLastModifiedTime(getCurrentTimeWithSyncOffset());
        healthEventDao.update(healthEvent);
        return null;
    }

    /**
     * Reads the advertising id and stores it under advertisingId, which advertisingId() returns; a
     * failure is reported and leaves the previous value in place.
     */
    private void loadAdvertisingId() {
        CountDownLatch latch = new CountDownLatch(1);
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

    /**
     * Merges pulled logs of one type under the same receive rules as any other record.
     */
    private Object receiveLogsInTransaction(Class logType, BaseLogsResponse logsResponse, DaoManager2 daoManager) {
        SyncableDao logDao = (SyncableDao) daoManager.getDAO(logType);
        receive(logsResponse.getHealthLogs(), logDao);
        return null;
    }

    /**
     * Applies a partial pull. With includeProfile, the patient and all customizables are merged
     * first; migraines always follow, and sleeps only on request. linkDependencies resolves
     * migraine relations against customizables stored in this same transaction, so a customizable
     * merged after the migraines would leave their relations to it dropped.
     */
    private Void storeSyncResultInTransaction(boolean includeProfile, SyncResult result, boolean includeSleepEvents, DaoManager2 daoManager) {

        if (includeProfile) {
            SyncableDao<Patient> patientDao = daoManager.getDAO(Patient.class);
            receive(result.patient, patientDao);

            SyncableDao<Medication> medicationDao = daoManager.getDAO(Medication.class);
            receive(result.medications, medicationDao);
            // New or changed medications reschedule the reminder.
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
            updateSettingSleepHabit(sleepHabitDao);

            SyncableDao<HealthEvent> healthEventDao = daoManager.getDAO(HealthEvent.class);
            receive(result.healthEvents, healthEventDao);

            // When flagged, the display order of every customizable type is fetched from the
            // server inside the transaction and merged; the flag is then cleared.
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

        List<MigraineEvent> events = linkDependencies(result.migraineEvents, daoManager);

        SyncableDao<MigraineEvent> migraineEventDao = daoManager.getDAO(MigraineEvent.class);
        receive(events, migraineEventDao);

        if (includeSleepEvents) {
            SyncableDao<SleepEvent> sleepEventDao = daoManager.getDAO(SleepEvent.class);
            receive(result.sleepEvents, sleepEventDao);
        }
        return null;
    }

    /**
     * Only named customizable types are cleaned before upload; other types pass through untouched.
     */
    private Void preProcessIfNamedCustomizable(Class logType, DaoManager2 daoManager) {
        if (NamedPatientCustomizable.class.isAssignableFrom(logType)) {
            preProcessNamedPatientCustomizable(logType, daoManager);
        }
        return null;
    }

    /**
     * Body of a scheduled upload. The flag is cleared first, so a sync request made while this run
     * executes schedules another run; uploading happens only while logged in.
     */
    private void runScheduledSync(boolean showSyncFailure) {
        isSyncScheduled = false;
        if (currentLoginRequirement() == LoginRequirement.NONE) {
            syncAll(showSyncFailure);
        }
    }

    /**
     * Applies a full pull in one transaction: patient and customizables first, then migraines
     * linked to them, then sleeps, daily triggers, display orders, sleep habit and health events.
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

        // NEED_UPDATE_CREATION_TIME_PREF is removed only after every record has passed through
        // receive, which reads it.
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
     * Runs on syncExecutor: pulls changes since lastSyncTime, applies them in one transaction,
     * fills missing key names, then stores the server's sync time and the clock offset. Exceptions
     * are returned rather than thrown, so syncServerData can decide whether to rethrow; null means
     * success.
     */
    private RuntimeException performServerSync(long patientId, long lastSyncTime) throws Exception {
        try {
            SyncResult result = client.sync(patientId, lastSyncTime);

            DaoUtils.runInTransaction(db.getTransactionManager(),
                    daoManager -> applySyncResultInTransaction(this, result, (DaoManager2) daoManager));

            setNpcKeyNamesIfNeeded();

            SettingsRepository.Editor prefsEditor = settings.edit();
            prefsEditor.putLong("lastSyncTime", result.syncTime);
            // Offset example: a local time of 1,003,000 when the server reported 1,000,000 gives
            // 3000, which getCurrentTimeWithSyncOffset later subtracts.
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

    /**
     * Runs on a background executor, where an exception would otherwise go unseen; failures are
     * reported.
     */
    private void registerRemoteNotificationsSafely() {
        try {
            registerRemoteNotifications();
        } catch (Exception e) {
            Messages.getString("MigraineService.error.syncError");
            MainApplication.reportException(TAG, e);
        }
    }

    /**
     * Sends the current Device and app version to the server in the background. An invalid reply
     * becomes a RuntimeException that the generic catch reports.
     */
    private void updateDeviceDetailsSafely() {
        try {
            Device device = deviceInfoFetcher.buildDevice();
            ValidatedEntity result =
                    client.updateDeviceDetails(device.getDeviceId(), MainApplication.getAppVersionName(), MainApplication.getAppVersionCode(), device);
            Logger.d("updateDeviceDetails: result -> %s", result);
            if (!result.isValid()) {
                throw new RuntimeException("Failed to update device details because:\n" + result.getAllErrorMessages());
            }
        } catch (ForbiddenException e) {
            String msg = e.getMessage();
            if (msg != null) {
                // A refusal message naming a device id is parsed for it: 16 is the length of the
                // text device with id followed by a space and an opening quote, so for the message
                // device with id 'abc' is not allowed, the id abc is extracted and saved as this
                // device's id.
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

    /**
     * Queues an edited display order for upload with the offset time.
     */
    private Void markOrderUpdated(NamedPatientCustomizableOrder order, DaoManager2 daoManager) {
        NamedPatientCustomizableOrderDAO namedPatientCustomizableOrderDAO = (NamedPatientCustomizableOrderDAO) daoManager.getDAO(NamedPatientCustomizableOrder.class);
        order.setSyncState(SyncState.UPDATED);
        order.setLastModifiedTime(getCurrentTimeWithSyncOffset());
        namedPatientCustomizableOrderDAO.update(order);
        return null;
    }

    /**
     * Saves the habit, then mirrors the first non-destroyed habit into settings, which
     * findSleepHabit reads.
     */
    private SleepHabit updateSleepHabitInTransaction(SleepHabit sleepHabit, DaoManager2 daoManager) {
        SyncableDao<SleepHabit> sleepHabitDao = daoManager.getDAO(SleepHabit.class);
        SleepHabit output = createOrUpdate(sleepHabit, sleepHabitDao);
        updateSettingSleepHabit(sleepHabitDao);
        return output;
    }

    /**
     * Rebinds the relations of each pulled, non-destroyed migraine to local customizables by
     * server id, replacing every relation set in place, and updates medication first-use dates.
     * Relations whose customizable is unknown locally are dropped. Destroyed events are skipped
     * because receive only deletes them.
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

    /**
     * Stores a successful login. If someone had logged in before on this install (requirement not
     * LOGIN_OR_SIGNUP) and the returned user id differs from the stored one, the whole database is
     * cleared. Example: stored patientId 7, requirement LOGIN and a login returning 9 gives a
     * wipe; a first login gives none.
     */
    private void loginLocally(LoginResult loginResult, LoginRequirement previousLoginRequirement) {

        long userId = loginResult.getUser().getId();

        if (previousLoginRequirement != LoginRequirement.LOGIN_OR_SIGNUP && userId != getUserId()) { // User changed
            Analytics.sendEventToAnalytics(MainApplication.getContext(), "migraine-service-user-change-detection");
            MainApplication.getDatabaseHelper().clearDatabase();
        }

        // Backed-up shared preference files of this user are restored before the login fields are
        // written; both sync times are reset to 0, so the next pull is a full one.
        SharedPrefsBackup.restoreAllSharedPrefsFiles(MainApplication.getContext(), userId);

        long expiresAtMillis = loginResult.getExpiresAtMillis();

        SettingsRepository.Editor prefsEditor = settings.edit();
        prefsEditor.putString("login.requirement", LoginRequirement.NONE.name());
        prefsEditor.putString("login.authToken", loginResult.getAuthenticationToken());
        prefsEditor.putLong("login.tokenExpiration", expiresAtMillis);
        prefsEditor.putLong("patientId", userId);
        prefsEditor.putLong("lastSyncTime", 0);
        prefsEditor.putLong("lastSuccessSyncTime", 0);
        prefsEditor.remove("recentSyncTime");
        prefsEditor.apply();

    }

    public static SleepHabit applySleepHabitUpdate(MigraineServiceImpl impl, SleepHabit input, DaoManager2 daoManager) {
        return impl.updateSleepHabitInTransaction(input, daoManager);
    }

    /**
     * Optimistic write after an upload: the server's copy replaces the local row only if the row's
     * last-modified time still equals the one that was sent. Otherwise nothing is written and the
     * row keeps its pending state.
     */
    public static Void updateIfUnmodified(Syncable entity, ValidatedEntity response, DaoManager2 daoManager) {

        Class<? extends Syncable> entityType = entity.getClass();
        Dao2 dao = daoManager.getDAO(entityType);
        Syncable storedEntity = (Syncable) dao.find(entity.getClientId());
        if (storedEntity.getLastModifiedTime().equals(entity.getLastModifiedTime())) {
            dao.update((Syncable) response.getEntity());
        }

        return null;
    }

    public static Void applyStoreSyncResult(MigraineServiceImpl impl, boolean includeProfile, SyncResult input, boolean includeSleep, DaoManager2 daoManager) {
        return impl.storeSyncResultInTransaction(includeProfile, input, includeSleep, daoManager);
    }

    /**
     * Runs the DAO's cleanup of unaccepted customizables and of those not related to the stored
     * user id, before that class is uploaded.
     */
    private void preProcessNamedPatientCustomizable(Class logType, DaoManager2 daoManager) {
        NamedPatientCustomizableBaseDAO dao = (NamedPatientCustomizableBaseDAO) daoManager.getDAO(logType);
        dao.cleanUnacceptedNamedPatientCustomizables();
        dao.deleteAllNotRelatedForCurrentUser(getUserId());
    }

    /**
     * Medications taken in the event get the day start of its start time as first-use date through
     * the DAO; the event needs a start time and an intake multimap.
     */
    private void setMedicationFirstuseDate(MigraineEvent event, MedicationDAO medicationDao) {
        medicationDao.updateMedicationFirstUseDate(CollectionHelper.extractClientIds(MedicationIntake.getMedications(event.getMedicationIntakes().values())),
                DateUtils2.getDayHeadWithTimezoneOffset(event.getStartTime()));
    }

    /**
     * Uploads pending entities of every syncable class in array order. It is synchronized, so a
     * scheduled and an immediate run cannot interleave. A thrown failure, such as a network error,
     * stops the loop and goes to handleSyncException; entities the server refused are collected
     * across classes and reported together.
     */
    private synchronized void syncAll(boolean showSyncFailure) {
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

        // Each unaccepted entity is logged as JSON, and an analytics event is sent when any of
        // them is an event; the combined SyncFailedException is thrown unless silent. A non-silent
        // earlier failure throws before this block is reached.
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
            crashlytics.log("Unaccepted Entities during sync");
            for (Syncable entity : unacceptedEntities) {
                crashlytics.log(JsonUtils2.convertToJson(entity));
            }
            if (eventEntityIncluded) {
                Analytics.sendEventToAnalytics("migraine-service-sync", "overlapping-error", "overlapping_error_action", "overlapping-events-detected");
            }
            handleSyncException(ex, showSyncFailure);
        }
    }

    /**
     * Uploads one entity according to its sync state and returns it, or the server's version after
     * a merge conflict.
     */
    private <T extends Syncable<T>> T syncEntity(T entity, Patient userProfile) {
        SyncState syncState = entity.getSyncState();
        if (syncState == SyncState.UNACCEPTED) {
            // A previously refused entity is retried: as NEW without server id, as UPDATED with
            // one.
            if (entity.getServerId() == 0) {
                syncState = SyncState.NEW;
            } else {
                syncState = SyncState.UPDATED;
            }
            entity.setSyncState(syncState);
            Objects.toString(syncState);
        }
        // A NEW entity that already has a server id is updated rather than created a second time.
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
            // Server refusal or missing record. A merge conflict takes the server's version
            // through receive and returns it; anything else is reported and the entity marked
            // UNACCEPTED, unless it was being deleted, so sync(Class, Patient) collects it. A
            // failure here rolls back and rethrows, and other exceptions propagate to the caller.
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

    /**
     * After an update upload, the server's copy replaces the row only if it was not edited during
     * the request; otherwise the newer local edits are kept, given the server id and left UPDATED
     * for the next upload. A refresh broadcast goes out in both cases.
     */
    public static Void storeSyncedEntity(Syncable entity, ValidatedEntity response, DaoManager2 daoManager) {

        Class<? extends Syncable> entityType = entity.getClass();
        Dao2 dao = daoManager.getDAO(entityType);
        Syncable storedEntity = (Syncable) dao.find(entity.getClientId());
        if (storedEntity.getLastModifiedTime().equals(entity.getLastModifiedTime())) {
            dao.update((Syncable) response.getEntity());
        } else {
            // user made more modifications
            storedEntity.setServerId(((Syncable) response.getEntity()).getServerId());
            storedEntity.setSyncState(SyncState.UPDATED);
            dao.update(storedEntity);
        }

        Intent intent = new Intent("com.garbenor.migraineapp.refresh.sync");
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(MainApplication.getContext(), intent);

        return null;
    }

    /**
     * Removes the row outright, unlike the soft deletes elsewhere, and broadcasts a refresh.
     */
    public static Void destroySyncedEntity(Syncable entity, DaoManager2 daoManager) {
        ((Dao2) daoManager.getDAO(entity.getClass())).destroy(entity);

        Intent intent = new Intent("com.garbenor.migraineapp.refresh.sync");
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(MainApplication.getContext(), intent);

        return null;
    }



    /**
     * Removes events and daily triggers older than fifteen months. The HashSet gives no fixed type
     * order.
     */
    @Override
    public void checkAndTrimDatabase() {
        try {
            Set<Class> typesToTrim = new HashSet<Class>();
            typesToTrim.add(MigraineEvent.class);
            typesToTrim.add(HealthEvent.class);
            typesToTrim.add(SleepEvent.class);
            typesToTrim.add(DailyPainTrigger.class);

            for(Class type: typesToTrim) {
                try {
                    List items = getItemsToTrim(type);

                    // For migraine, sleep and health events, a non-empty batch raises the matching
                    // trim flag before deletion; daily triggers raise none.
                    if (!items.isEmpty()) {
                        if (type.equals(MigraineEvent.class)) {
                            TrimFlags.setMigraineEventTrimmed(true);
                        } else if (type.equals(SleepEvent.class)) {
                            TrimFlags.setSleepEventTrimmed(true);
                        } else if (type.equals(HealthEvent.class)) {
                            TrimFlags.setHealthEventTrimmed(true);
                        }
                    }

                    // Each item is destroyed in its own transaction, committed in finally even
                    // after a failure; failures at item or type level are reported and skipped.
                    for (Object item : items) {
                        try {
                            DaoManager2 daoManager = db.getTransactionManager().beginTransaction();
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
     * Copies the first non-destroyed habit into the sleepHabit settings. With no habit the
     * settings stay unchanged, and a null user id is stored as -1.
     */
    private void updateSettingSleepHabit(SyncableDao sleepHabitDao) {
        List<SleepHabit> sleepHabits = sleepHabitDao.findAllNotDestroyed();
        if (sleepHabits.isEmpty()) {
            return;
        }

        SleepHabit sleepHabit = sleepHabits.get(0);
        SettingsRepository.Editor editor = settings.edit();
        editor.putString("sleepHabit.id", sleepHabit.getClientId());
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
     * Upload step for UPDATED entities: a null reply does nothing, a rejection throws
     * UnprocessableEntityException for syncEntity, and an accepted copy is marked UNMODIFIED and
     * stored through storeSyncedEntity.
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
        savedEntity.setSyncState(SyncState.UNMODIFIED);
        DaoUtils.runInTransaction(db.getTransactionManager(),
                daos -> storeSyncedEntity(entity, validatedEntity, (DaoManager2) daos));
    }

    /**
     * Sends one changed entity to the server. Migraines carry the profile's server id as owner;
     * sleeps, habits and customizables take the id stored in settings. Customizables dispatch on
     * exact class inside their branch, while the other branches test with instanceof.
     */
    private <T extends Syncable<T>> ValidatedEntity<T> updateRemote(T entity, Patient owner) {
        ValidatedEntity<T> results;
        long userId = getUserId();
        Class type = entity.getClass();
        if (type.equals(MigraineEvent.class)) {
            MigraineEvent migraine = (MigraineEvent) entity;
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
            // The patient is updated under the stored user id, without password fields.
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
        // An invalid result is only logged here and is still returned (null where the client
        // sends no request). Callers must check isValid() themselves.
        if (results != null && !results.isValid()) {
            crashlytics.log("updateRemote failed to update an instance of type: " + type);
            crashlytics.log(JsonUtils2.convertToJson(results));
        }
        return results;
    }

    /**
     * Bridge used by sync(Class, Patient) for its pre-upload cleanup.
     */
    public static Void runSyncTypeInTransaction(MigraineServiceImpl service, Class type, DaoManager2 daos) {
        return service.preProcessIfNamedCustomizable(type, daos);
    }

    /**
     * Removes the cached weather entry nearest to the migraine's device and start time.
     */
    public static Void deleteWeatherForMigraine(MigraineEvent migraine, DaoManager2 daos) {
        ((WeatherDao) daos.getDAO(WeatherEntity.class))
                .deleteNearestByDevice(migraine.getDeviceId(), migraine.getStartTime().getTime());
        return null;
    }

    /**
     * A new cache row takes the highest stored id plus one.
     */
    public static Void cacheWeatherInTransaction(Weather weather, DaoManager2 daos) {
        WeatherDao weatherDao = (WeatherDao) daos.getDAO(WeatherEntity.class);
        weatherDao.createWeather(weather, weatherDao.getLatestId() + 1L);
        return null;
    }

    // Returns true when the patient was newly created
    public static Boolean createOrUpdatePatientInTransaction(Patient patient, DaoManager2 daos) {
        // Creates or updates the patient by client id; the Boolean tells savePatient whether a row
        // was created.
        Dao2 patientDao = (SyncableDao) daos.getDAO(Patient.class);
        boolean exists = patientDao.exists(patient.getClientId());
        if (exists) {
            patientDao.update(patient);
        } else {
            patientDao.create(patient);
        }
        return !exists;
    }

    public static Void runUpdateNamedPatientCustomizablesOrder(MigraineServiceImpl service,
            NamedPatientCustomizableOrder order, DaoManager2 daos) {
        return service.markOrderUpdated(order, daos);
    }

    /**
     * Applies both maps in one transaction: all removals first, then additions date by date,
     * skipping any date whose name set is null or empty. The commit is followed by a scheduled
     * upload; an exception rolls back and is rethrown wrapped in RuntimeException.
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
                        // Names already stored for the date are removed from the creation set, so
                        // they are not created twice.
                        Set<DailyPainTrigger> existingTriggers = new HashSet<>(dao.findDailyTriggers(userId, date, names));

                        // Triggers already stored for that date are not created again
                        Iterator<DailyPainTrigger> newTriggerIterator = newTriggers.iterator();
                        while (newTriggerIterator.hasNext()) {
                            if (CollectionHelper.findByName(existingTriggers, newTriggerIterator.next().getName()) != null) {
                                newTriggerIterator.remove();
                            }
                        }

                        // Existing triggers for the requested names not already pending upload are
                        // marked UPDATED with a new time and reported; pending ones (NEW or
                        // UPDATED) are left alone and missing from the results. Example: adding
                        // Stress and Wine where Wine is stored unmodified creates Stress as NEW
                        // and marks Wine UPDATED, giving two results.
                        for (DailyPainTrigger existingTrigger : existingTriggers) {
                            if (existingTrigger.getSyncState() != SyncState.NEW
                                    && existingTrigger.getSyncState() != SyncState.UPDATED) {
                                existingTrigger.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                                existingTrigger.setSyncState(SyncState.UPDATED);
                                DailyPainTrigger updatedTrigger = dao.update(existingTrigger);
                                results.add(new ValidatedEntity<>(updatedTrigger));
                            }
                        }

                        for (DailyPainTrigger newTrigger : newTriggers) {
                            newTrigger.setSyncState(SyncState.NEW);
                            newTrigger.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                            newTrigger.setClientId(UUID.randomUUID().toString());
                            DailyPainTrigger createdTrigger = dao.create(newTrigger);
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

    /**
     * Empty until loadAdvertisingId has stored a value.
     */
    @Override
    public String advertisingId() {
        return settings.getString("advertisingId", "");
    }

    @Override
    public List<Long> bulkUpdateNotificationStatusByTimestamp(Long timestamp, NotificationStatus status) {
        return getNotificationService().bulkUpdateNotificationStatusByTimestamp(timestamp, status);
    }

    /**
     * Null weather from the server is not cached.
     */
    void cacheWeatherLocally(Weather weather) {
        if (weather != null) {
            DaoUtils.runInTransaction(db.getTransactionManager(),
                    daos -> cacheWeatherInTransaction(weather, (DaoManager2) daos));
        }
    }

    /**
     * The appointment reminder and the doctor visit notification are both cancelled and scheduled
     * again; the visit notification is scheduled with null arguments.
     */
    @Override
    public void cancelAndRescheduleDoctorAppointmentNotification() {
        doctorAppointmentReminderNotifier.cancelReminder();
        doctorAppointmentReminderNotifier.scheduleReminder();
        doctorVisitNotifier.cancelDoctorVisitNotification(MainApplication.requireStaticContext());
        doctorVisitNotifier.scheduleDoctorVisitNotification(null, null);
    }

    /**
     * The stored reminder time also marks that a signup reminder is scheduled; removing it lets
     * scheduleSignupReminderIfNeeded schedule a new one.
     */
    @Override
    public void cancelSignupReminderIfScheduled() {
        if (settings.contains("PREF_SIGNUP_REMINDER_TIME")) {
            signupReminderNotifier.cancelReminder();
            settings.edit().remove("PREF_SIGNUP_REMINDER_TIME").apply();
        }
    }

    /**
     * Marks the trigger caught with the current date, saves it and schedules an upload.
     */
    @Override
    public void catchTrigger(PainTrigger trigger, CatchStatus status) {
        trigger.setCatchStatus(status);
        trigger.setCatchDate(new Date());
        createOrUpdate(trigger);
        sync(true, true);
    }

    /**
     * Copies the medication intake logs of one migraine onto another. Each copy gets now as
     * creation and modification time and the new migraine as relation, with start at its start and
     * end one millisecond later, both flagged unsure, in its time zone. The first failure is
     * reported and stops the remaining copies.
     */
    @Override
    public void cloneMedicationLogs(MigraineEvent migraineToCopy, MigraineEvent savedMigraine) {
        try {
            String relationClientId = migraineToCopy.getClientId();

            List<MedicationIntakeLogEntity> logs = getLogsByMigraineId(relationClientId, MedicationIntakeLogEntity.class);

            Date now = new Date();

            String migraineEventClientId = savedMigraine.getClientId();
            Date migraineEventStartTime = savedMigraine.getStartTime();
            Date migraineEventEndTime = new Date(migraineEventStartTime.getTime() + 1L);
            int migraineEventTimeZone = savedMigraine.getTimeZone();

            for (MedicationIntakeLogEntity log : logs) {
                MedicationIntakeLogEntity clonedLog = log.clone();
                clonedLog.setCreationTime(now);
                clonedLog.setLastModifiedTime(now);

                clonedLog.setRelationClientId(migraineEventClientId);
                clonedLog.setRelationType("MIGRAINE");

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
     * Creates a new unconfirmed migraine starting now from selected parts of a stored one. The
     * source is reloaded by client id; a read failure, a missing or ongoing source, or a failed or
     * invalid save is reported and gives null.
     */
    @Override
    public MigraineEvent cloneMigraine(MigraineEvent sourceMigraine, MigraineCloningParams params) {
        String migraineEventClientId = sourceMigraine.getClientId();
        TransactionControl transactionControl = db.getTransactionManager();
        MigraineEvent migraineToCopy;

        try {
            MigraineAppReadOnlyDAOFactory dao = (MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction();
            migraineToCopy = dao.getMigraineDAO().find(migraineEventClientId);
        } catch (Exception e) {
            MainApplication.reportException(TAG, new Exception("Error while getting source event to copy with clientId: " + sourceMigraine.getClientId() + ", serverId: " + sourceMigraine.getServerId(), e));
            return null;
        } finally {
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
        newMigraineEventToCopy.setUnconfirmed(true);
        newMigraineEventToCopy.setRequiresNotification(true);

        Date now = new Date();
        newMigraineEventToCopy.setCreationTime(now);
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
            // Copied medications and relief actions all move under UNSURE, so the source's relief
            // ratings are not carried over.
            Multimap<ReliefScale, MedicationIntake> newMedicationIntakes = HashMultimap.create();
            for (MedicationIntake intake : migraineToCopy.getMedicationIntakes().values()) {
                newMedicationIntakes.put(ReliefScale.UNSURE, intake);
            }
            newMigraineEventToCopy.setMedicationIntakes(newMedicationIntakes);
        }
        if (params.getIncludeReliefActions()) {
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

        // The metadata stamp is CC, the source's creation time formatted with the
        // yyyy-MM-dd'T'HH:mm:ss'Z' pattern, an underscore and the source's server id, followed by
        // two newlines.
        String infoStamp = "CC" + DateUtilsKtKt.formatDate(migraineToCopy.getCreationTime().getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'") + "_" + migraineToCopy.getServerId();
        newMigraineEventToCopy.setMetadata(infoStamp + "\n\n");
        // The copy starts now with seconds removed, in the current time zone offset.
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
            // Intake logs are copied only when medications were included, looked up by the
            // source's client id.
            if (params.getIncludeMedications()) {
                cloneMedicationLogs(sourceMigraine, savedMigraineEvent);
            }
            return savedMigraineEvent;
        }
    }



    /**
     * Soft-deletes one log; an unknown id just commits. The upload is scheduled in finally, also
     * after a failure that was rolled back and rethrown.
     */
    @Override
    public <T extends Syncable<T>> void deleteLogById(String id, Class<T> clazz) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SyncableDao<T> dao = (SyncableDao) transactionControl.beginTransaction().getDAO(clazz);
            T entity = dao.find(id);
            if (entity != null) {
                entity.setSyncState(SyncState.DESTROYED);
                entity.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                dao.update(entity);
            }
            transactionControl.commit();
        } catch (Throwable e) {
            transactionControl.rollback();
            throw e;
        } finally {
            sync(true, true);
        }
    }

    /**
     * Stamps the log with app, device and user ids, saves it locally and schedules an upload; the
     * result is wrapped without further validation.
     */
    @Override
    public <T extends BaseLogEntity<T>> ValidatedEntity<T> createOrUpdateLog(T entity) {
        entity.setAppId(appId);
        entity.setDeviceId(deviceInfoFetcher.getDeviceId());
        entity.setUserId(getUserId());
        T result = createOrUpdate(entity);
        sync(true, true);
        return new ValidatedEntity<T>(result);
    }

    /**
     * Each create method below goes through createEventInfo, so the entity is checked for
     * duplicates, created on the server first and stored locally only once accepted.
     */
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

    /**
     * Returns the DAO's top entries for the type, limited to resultLimit, with the activeOnly and
     * recentOnly switches passed through.
     */
    @Override
    public <T extends NamedPatientCustomizable<T>> List<Map<String, Object>> findFrequentNPC(
            Class<T> clazz, boolean activeOnly, boolean recentOnly, int resultLimit) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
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
                    .findEventsStartedBefore(then, duration);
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

    /**
     * Searches PERIOD events from duration days before the date up to the date and returns the
     * latest; a duration of 5 searches the five days ending at the date.
     */
    @Override
    public HealthEvent findLastRecentMenstruationEventWithinDurationFromDate(Date date, int duration) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getHealthEventDAO()
                    .findLatestEventInRange(DateTimeUtils.addDays(date, -duration), date, HealthEventType.PERIOD);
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

    /**
     * The window covers the duration in hours ending at the date: 12 with a date at 08:00 covers
     * 20:00 of the day before to 08:00. The first sleep in the DAO's result order is returned, or
     * null when there is none.
     */
    @Override
    public SleepEvent findLastRecentSleepRecordWithInDurationFromTime(Date date, int duration) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            SleepEventRepository sleepDAO = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getSleepDAO();
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(date);
            startCalendar.add(Calendar.HOUR, -duration);

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(date);
            List<SleepEvent> sleeps = sleepDAO.findSleepsInPeriod(startCalendar.getTime(), endCalendar.getTime());
            if (sleeps == null || sleeps.size() <= 0) {
                return null;
            }
            return sleeps.get(0);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    /**
     * Menstruation events are included unless the stored profile explicitly says otherwise, and a
     * missing profile counts as including them. Each check reads the profile from the database
     * again.
     */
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
                    .findEventPage(fromDate, toDate, hasMenstruation);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    /**
     * Soft delete inside a transaction, followed by a scheduled upload.
     */
    @Override
    public void deleteHealthEvent(HealthEvent healthEvent) {
        DaoUtils.runInTransaction(db.getTransactionManager(),
                (dbController) -> deleteHealthEventInTransaction(this, healthEvent, (DaoManager2) dbController));
        sync(true, true);
    }

    /**
     * Confirms the unconfirmed sleeps that still validate; each validation may pull from the
     * server first when online. Valid sleeps are confirmed in one transaction with type BULK, and
     * invalid ones stay unconfirmed. Results: false, false when there is nothing to do or all
     * passed; true, true when any failed validation; true, false when saving failed and was rolled
     * back.
     */
    @Override
    public SleepConfirmationResult confirmUnconfirmedSleeps() {
        List<SleepEvent> unconfirmedSleeps = findUnconfirmedSleeps();
        List<SleepEvent> entitiesToUpdate = new ArrayList<SleepEvent>();
        if (unconfirmedSleeps == null || unconfirmedSleeps.size() == 0) {
            return new SleepConfirmationResult(false, false);
        } else {
            SleepConfirmationResult result = null;
            for (SleepEvent unconfirmed : unconfirmedSleeps) {
                ValidatedEntity<SleepEvent> validatedEntity = validate(unconfirmed);
                if (validatedEntity.isValid()) {
                    entitiesToUpdate.add(validatedEntity.getEntity());
                } else if (result == null) {
                    result = new SleepConfirmationResult(true, true);
                }
            }
            TransactionControl transactionControl = db.getTransactionManager();
            try {
                SleepEventRepository sleepDAO = (SleepEventRepository) transactionControl.beginTransaction().getDAO(SleepEvent.class);
                for (SleepEvent sleepEvent : entitiesToUpdate) {
                    sleepEvent.setConfirmed(true);
                    sleepEvent.setSyncState(SyncState.UPDATED);
                    sleepEvent.setLastModifiedTime(getCurrentTimeWithSyncOffset());
                    sleepEvent.setConfirmationType(ConfirmationType.BULK);
                    sleepDAO.update(sleepEvent);
                }
                transactionControl.commit();
            } catch (Exception ex) {
                MainApplication.reportException(TAG, ex);
                transactionControl.rollback();
                return new SleepConfirmationResult(true, false);
            }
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
    public List<DailyPainTrigger> findDailyTriggers(Date fromDate, Date toDate) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getDailyTriggerDAO()
                    .findDailyTriggers(fromDate, toDate);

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
                    .countEvents(hasMenstruation);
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

    /**
     * Starts an unconfirmed, ongoing migraine now with one attack type; an unknown attack type id
     * throws NotFoundException before anything is saved.
     */
    @Override
    public ValidatedEntity<MigraineEvent> createMigraineWithAttackType(String attackTypeId) throws NotFoundException {
        Map<String, AttackType> attackTypes = findNPCByClientId(AttackType.class, Collections.singleton(attackTypeId));
        if (attackTypes.get(attackTypeId) == null) {
            throw new NotFoundException("Attack type id does not exist: " + attackTypeId);
        }
        MigraineEvent event = new MigraineEvent();
        event.setDeviceId(deviceInfoFetcher.getDeviceId());
        event.setUserId(getUserId());
        event.setRequiresNotification(true);
        event.setCreationTime(new Date());
        event.setAttackTypes(Collections.singleton(new AttackTypeRelation(attackTypes.get(attackTypeId),
                System.currentTimeMillis())));
        event.setUnconfirmed(true);
        event.setLastModifiedTime(new Date());
        event.setStartTime(new Date());
        event.setSyncState(SyncState.NEW);
        event.setTimeZone(DateUtils2.getCurrentTimeZoneOffset());
        return recordMigraineEvent(event);
    }

    /**
     * Unset means LOGIN_OR_SIGNUP, the state of an install that never logged in; a stored value
     * outside the enum makes valueOf throw.
     */
    @Override
    public LoginRequirement currentLoginRequirement() {
        return LoginRequirement.valueOf(settings.getString("login.requirement", LoginRequirement.LOGIN_OR_SIGNUP.name()));
    }

    @Override
    public void deleteAccount(long userId) {
        client.deleteAccount(userId);
    }

    /**
     * Soft-deletes the migraine, then its logs, one log type per transaction, with the upload
     * scheduled by deleteAllLogsByMigraineId. For an ongoing migraine the notifier's show and
     * reminder-fired handlers run after the commit.
     */
    @Override
    public void deleteMigraineEvent(MigraineEvent event) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            MigraineEventDAO dao = (MigraineEventDAO) transactionControl.beginTransaction().getDAO(MigraineEvent.class);
            event.setSyncState(SyncState.DESTROYED);
            event.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            dao.update(event);
            transactionControl.commit();
            // An ongoing migraine still has its notifications showing.
            if (event.getEndTime() == null) {
                ongoingMigraineNotifier.showOngoingNotification(MainApplication.getContext(), event.getClientId());
                ongoingMigraineNotifier.handleReminderFired(MainApplication.getContext());
            }
            deleteAllLogsByMigraineId(event.getClientId());
        } catch (Throwable e) {
            transactionControl.rollback();
            throw e;
        }
    }

    /**
     * Soft-deletes the sleep; the upload is scheduled in finally, also after a rolled-back
     * failure.
     */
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

    /**
     * Uploads pending changes at once before asking the server for an export. A sync failure
     * without unaccepted entities is rethrown; with some, it blocks the export only when an
     * unaccepted migraine starts within from and to, inclusive. Example: with from 1000 and to
     * 2000, a refused migraine starting at 1500 aborts, one at 2500 does not.
     */
    @Override
    public MigraineListExportLinks exportMigraineReport(long from, long to, int startIndex, int endIndex,
            AttackTypeFilter filter, boolean includeFirst, boolean includeSecond) {
        try {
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
                    if (event.getStartTime().getTime() >= from && event.getStartTime().getTime() <= to) {
                        throw e;
                    }
                }
            }
        }
        ExportParameters parameters;
        // The filter decides the parameters: all types send no name, one type sends its display
        // name, none-selected sends no name and sets the flag, and any other filter is rejected.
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
        // Without a matching local migraine the server is not asked and null is returned.
        if (countMigrainesInPeriodForAttackTypeFilter(new Date(from), new Date(to), filter) == 0) {
            return null;
        }
        return client.exportMigraineListing(getUserId(), ExportType.ALL, parameters);
    }

    /**
     * The last stored migraine is sent along with the request; a NotFoundException from the server
     * gives null.
     */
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
    public List<MigraineEvent> findAllMigrainesInThePast(long limit, long offset) {
        TransactionControl transactionControl = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getMigraineDAO()
                    .findAllMigrainesInThePast(limit, offset);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }

    /**
     * Builds the filter list: All first, then each attack type in DAO order, then the type whose
     * name counts as none, and NoneSelected last. Example: stored A, None and B give All, A, B,
     * None, NoneSelected. With several such types only the last one seen is listed.
     */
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
    public List<MigraineEvent> findMigrainesInPeriod(Date from, Date to, boolean fullPopulated) {
        TransactionControl transactionControl = db.getTransactionManager();
        MigraineEventDAO migraineDAO = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction())
                .getMigraineDAO();
        try {
            return migraineDAO.findMigrainesInPeriod(from, to, fullPopulated);
        } finally {
            transactionControl.endReadOnlyTransaction();
        }
    }


    @Override
    public List<MigraineEvent> findMigrainesInPeriodForAttackTypeFilter(Date from, Date to, AttackTypeFilter attackTypeFilter) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> results = null;
        try {
            //noinspection ConstantConditions
            results = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO()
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
            result = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
                        .getNamedPatientCustomizableDAO(clientType).findByClientIds(clientType, ids);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return result;
    }

    /**
     * Server suggestions for the type and prefix in the device language, kept in server order.
     * Each is paired with true when a visible stored entity has the same name ignoring case, and
     * its name is capitalized before it is returned.
     */
    @Override
    public List<Tuple<NameFrequency, Boolean>> findNameSuggestions(String prefix, Class<? extends NamedPatientCustomizable> clazz, int limit) {
        List<NameFrequency> nameFrequencies = client.findNameSuggestions(NamedPatientCustomizableType.forClass(clazz), prefix, Locale.getDefault().getLanguage(), limit);

        List<Tuple<NameFrequency, Boolean>> suggestions = new LinkedList<Tuple<NameFrequency, Boolean>>();
        List<? extends NamedPatientCustomizable> patientCustomizables = DaoUtils.findAll(clazz, db.getTransactionManager());
        for (NameFrequency nameFrequency : nameFrequencies) {
            Tuple<NameFrequency, Boolean> tuple = new Tuple<NameFrequency, Boolean>(nameFrequency, false);
            String name = tuple.getKey().getName().toLowerCase();
            for (NamedPatientCustomizable patientCustomizable : patientCustomizables) {
                if (patientCustomizable.getName().toLowerCase().equals(name) && patientCustomizable.isVisible()) {
                    tuple.setValue(true);
                    break;
                }
            }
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
            migraines = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO().findMigrainesThatOnlyOverlapping();
        } finally {
            tran.endReadOnlyTransaction();
        }

        return migraines;
    }

    @Override
    public List<MigraineEvent> findPastMigraines(Date from, long limit, boolean fullPopulated) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            //noinspection ConstantConditions
            migraines = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO()
                    .findCompletedMigraines(from, limit, fullPopulated);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public List<MigraineEvent> findPastNonOverlappingMigraines(Date from, long limit, boolean fullPopulated) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = null;
        try {
            //noinspection ConstantConditions
            migraines = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO()
                    .findCompletedNonOverlappingMigraines(from, limit, fullPopulated);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraines;
    }

    @Override
    public List<SleepEvent> findPastSleeps(Date from, long limit) {
        TransactionControl tran = db.getTransactionManager();
        List<SleepEvent> sleepEvents = null;
        try {
            //noinspection ConstantConditions
            sleepEvents = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getSleepDAO().findSleepsSince(from, limit);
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
     * The window starts at the day head of the time minus the margin hours: a margin of 24 and
     * 10:00 on day D gives 10:00 on day D-1 before getTimestampDayHead truncates it.
     */
    @Override
    public Set<PainTrigger> findPotentialTriggers(Date time) {
        int margin = Integer.parseInt(Messages.getString("MigraineService.potentialTriggerHourMargin"));
        Date fromDate = DateUtils2.getTimestampDayHead(new Date(time.getTime() - margin * 1000L * 60 * 60));
        List<DailyPainTrigger> dailyPainTriggers = findDailyTriggers(fromDate, time);
        // No daily triggers gives null. Otherwise each is matched by name to a stored trigger, and
        // a name without a match adds null to the set.
        if (dailyPainTriggers.isEmpty()) return null;

        TransactionControl tran = db.getTransactionManager();
        List<PainTrigger> defaultTriggers = null;
        try {
            defaultTriggers = ((SyncableDao) tran.beginReadOnlyTransaction()
                    .getDAO(PainTrigger.class))
                    .findAllNotDestroyed();
        } finally {
            tran.endReadOnlyTransaction();
        }

        Set<PainTrigger> triggers = new HashSet<PainTrigger>();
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
     * Risk needs a location; without one no request is made and null is returned.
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
            sleep = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getSleepDAO().find(clientId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return sleep;
    }

    /**
     * Rebuilds the habit from settings rather than the database. Until a habit has been mirrored
     * the defaults apply: sleep at 22:00, wake at 08:00, automatic detection on, user id -1, no
     * client id and this device's id.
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
            sleepEvents = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getSleepDAO().findSleepsInPeriod(from, to);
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
            migraines = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO().findUnacceptedMigraines();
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
            sleepEvents = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getSleepDAO().findUnconfirmedSleeps();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return sleepEvents;
    }

    Weather findWeatherLocally(Coordinate coordinate, long offsetTimestamp) {
        TransactionControl transactionControl = db.getTransactionManager();
        final Weather weather;
        try {
            weather = ((MigraineAppReadOnlyDAOFactory) transactionControl.beginReadOnlyTransaction()).getWeatherDAO().getNearestByLocation(coordinate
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
     * Offline gives null without a request. Online, the latest Android and iOS versions and the
     * minimum supported Android version are stored only when positive, so a zero from the server
     * keeps the previous values.
     */
    @Override
    public AppStatus getAppStatus() {
        AppStatus appStatus = null;
        if (deviceInfoFetcher.isOnline()) {
            appStatus = client.getAppStatus();
            long latestAndroidVersion = appStatus.getLatestAndroidVersion();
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
        return (List) ReportType.TOP_AURA_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    /**
     * No stored user, or any failure of the request, gives null.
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
            event = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getHealthEventDAO().findEarliestEvent();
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
            migraine = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO().findFirstMigraine();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    @Override
    public List<Tuple<String, Double>> getHighlyLikelyTriggers(Date fromDate, Date toDate) {
        TransactionControl tran = db.getTransactionManager();
        List<Tuple<String, Double>> highlyLikelyTriggers = null;
        try {
            highlyLikelyTriggers = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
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
            migraine = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO().findLastMigraine();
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
            migraine = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction()).getMigraineDAO().findLastOngoingMigraine();
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    @Override
    public List<Tuple<String, Double>> getLeastLikelyTriggers(Date fromDate, Date toDate) {
        TransactionControl tran = db.getTransactionManager();
        List<Tuple<String, Double>> leastLikelyTriggers = null;
        try {
            leastLikelyTriggers = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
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
            logEntity = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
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
            logEntities = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
                    .getLogDao(type)
                    .findAllLogsByMigraineId(migraineId);
        } finally {
            tran.endReadOnlyTransaction();
        }

        return logEntities;
    }

    @Override
    public List<MedicationIntake> getMedicationDosageSummaryReport(List<MigraineEvent> migraineEvents) {
        return (List) ReportType.MEDICATION_DOSAGE_REPORT.builder.build(migraineEvents, Long.MIN_VALUE, Long.MAX_VALUE, 0, 0);
    }

    /**
     * Built anew on each call from the current token, user id and device id, so every notification
     * call follows the latest login.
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
     * the transaction's DAO manager untyped and must treat it as a DaoManager2.
     */
    @Override
    public List<Medication> getMedicationsWithReminders() {
        return (List) DaoUtils.runInTransaction(db.getTransactionManager(),
                daoManager -> findMedicationsWithReminders((DaoManager2) daoManager));
    }

    @Override
    public MenstrualCycleReport getMenstrualCycleReport(List<MigraineEvent> migraineEvents) {
        return (MenstrualCycleReport) ReportType.MENSTRUAL_CYCLE_REPORT.builder.build(migraineEvents,
                Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    @Override
    public MigraineEvent getMigraineByClientId(String clientId) {
        if (clientId == null) return null;

        TransactionControl tran = db.getTransactionManager();
        MigraineEvent migraine = null;
        try {
            //noinspection ConstantConditions
            migraine = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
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
            migraine = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
                    .getMigraineDAO().findByServerId(serverId);
        } finally {
            tran.endReadOnlyTransaction();
        }
        return migraine;
    }

    /**
     * Time since which the user has been migraine-free: the end of the last stored migraine, 0
     * while that migraine is ongoing, or the stored patient's signup date when no migraine exists.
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
                Patient user = (Patient) ((SyncableDao) dao.getDAO(Patient.class)).findByServerId(getUserId());
                return user.getSignupDate().getTime();
            }
        } finally {
            tran.endReadOnlyTransaction();
        }
    }

    @Override
    public Tuple<Date, List<MedicationIntake>> getNextMedicationReminder(final Date now) {
        return (Tuple) DaoUtils.runInTransaction(db.getTransactionManager(),
                daoManager -> findFirstMedicationReminder(now, (DaoManager2) daoManager));
    }

    @Override
    public long getNotificationCount(boolean unreadOnly) {
        return getNotificationService().getNotificationCount(getUserId(), appId, unreadOnly);
    }

    @Override
    public List<Notification> getNotifications(boolean unreadOnly, int offset, int maxFetchCount) {
        return getNotificationService().getNotifications(getUserId(), appId, unreadOnly, offset, maxFetchCount);
    }

    @Override
    public List<MigraineEvent> getOverlappingMigraineRecords(int limit) {
        TransactionControl tran = db.getTransactionManager();
        List<MigraineEvent> migraines = new ArrayList<MigraineEvent>();
        try {
            migraines.addAll(((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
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
            migraines = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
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
                daoManager -> findPastMedications(date, (DaoManager2) daoManager));
    }

    @Override
    public PressureAlert getPressureAlert() {
        int hour = settings.getInt("pressure.alert.reminder.hour_pref", DEFAULT_PRESSURE_ALERT_REMINDER_HOUR);
        int minute = settings.getInt("pressure.alert.reminder.minute_pref", DEFAULT_PRESSURE_ALERT_REMINDER_MINUTE);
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
     * A stored reminder time wins; otherwise the reminder is set seven days from now.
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
     * Sleeps in the period are read first; the report then uses the habit mirrored in settings.
     */
    @Override
    public SleepDurationReport getSleepDurationReport(Date from, Date to) {
        TransactionControl tran = db.getTransactionManager();
        List<SleepEvent> sleepEvents = null;
        try {
            sleepEvents = ((MigraineAppReadOnlyDAOFactory) tran.beginReadOnlyTransaction())
                    .getSleepDAO().findSleepsInPeriod(from, to);
        } finally {
            tran.endReadOnlyTransaction();
        }

        SleepDurationReportBuilder builder = new SleepDurationReportBuilder();
        return builder.buildReport(sleepEvents, findSleepHabit());
    }




    @Override
    public SleepMigraineCorrelationReport getSleepMigraineCorrelationReport(
            List<MigraineEvent> migraines, Date startDate, Date endDate) {
        TransactionControl tx = db.getTransactionManager();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction();
            List<SleepEvent> sleeps = daoFactory.getSleepDAO().findSleepsInPeriod(startDate, endDate);
            return new SleepMigraineCorrelationReportBuilder().build(sleeps, migraines, endDate.getTime());
        } finally {
            tx.endReadOnlyTransaction();
        }
    }

    @Override
    public SubscriptionData getSubscriptionCarouselByTypeAndSourceName(String channelType, String sourceName, String code) {
        List<SubscriptionData> carousels = client.getSubscriptionCarousel(sourceName, Locale.getDefault().getLanguage(), channelType, code);
        return carousels.get(0);
    }

    @Override
    public SummaryStatisticsReport getSummaryStatisticsReport(
            List<MigraineEvent> migraines,
            long startTime,
            long endTime) {
        // This builder receives the real range and the default time zone's offset at each end,
        // which can differ across a daylight saving change.
        return (SummaryStatisticsReport) ReportType.SUMMARY_STATISTICS_REPORT.builder.build(
                migraines, startTime, endTime, TimeZone.getDefault().getOffset(startTime), TimeZone.getDefault().getOffset(endTime));
    }

    @Override
    public List<Tuple<Symptom, Integer>> getSymptomSummaryReport(List<MigraineEvent> migraines) {
        TransactionControl tx = db.getTransactionManager();
        try {
            tx.beginReadOnlyTransaction();
            return (List<Tuple<Symptom, Integer>>) ReportType.TOP_SYMPTOMS_REPORT.builder
                    .build(migraines, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
        } finally {
            tx.endReadOnlyTransaction();
        }
    }

    @Override
    public TimeSummaryReport getTimeSummaryReport(List<MigraineEvent> migraines) {
        return (TimeSummaryReport) ReportType.TIME_SUMMARY_REPORT.builder
                .build(migraines, Long.MIN_VALUE, Long.MIN_VALUE, 0, 0);
    }

    /**
     * Compares two windows around the start of the medication day. With offset 30 and medication
     * day D, the before window runs from D-30 at 00:00 to the last millisecond before D, and the
     * after window from D at 00:00 to the last millisecond before D+30, cut at now when that lies
     * in the future.
     */
    @Override
    public PeriodSummaryReport[] getTreatmentComparison(Date medicationDate, int offsetInDays, AttackTypeFilter filter) {
        Calendar referenceCal = Calendar.getInstance();
        referenceCal.setTime(medicationDate);

        Date referenceDate = DateUtils2.getStartTimeOfDayForADate(referenceCal).getTime();
        Date startTimeBefore = DateUtils2.getDateOffsettedByDays(referenceDate, -offsetInDays);
        Date endTimeBefore = new Date(referenceDate.getTime() - 1);

        Date startTimeAfter = referenceDate;
        Date endTimeAfter = new Date(DateUtils2.getDateOffsettedByDays(referenceDate, offsetInDays).getTime() - 1);
        if (endTimeAfter.getTime() > new Date().getTime()) {
            endTimeAfter = new Date();
        }

        PeriodSummaryReport[] reports = new PeriodSummaryReport[2];
        List<MigraineEvent> migrainesBefore = findCompleteMigrainesInPeriodForAttackTypeFilter(startTimeBefore, endTimeBefore, filter);
        List<MigraineEvent> migrainesAfter = findCompleteMigrainesInPeriodForAttackTypeFilter(startTimeAfter, endTimeAfter, filter);
        reports[0] = new PeriodSummaryReportBuilder().build(migrainesBefore, startTimeBefore.getTime(), endTimeBefore.getTime(), TimeZone.getDefault().getOffset(startTimeBefore.getTime()), TimeZone.getDefault().getOffset(endTimeBefore.getTime()));
        reports[1] = new PeriodSummaryReportBuilder().build(migrainesAfter, startTimeAfter.getTime(), endTimeAfter.getTime(), TimeZone.getDefault().getOffset(startTimeAfter.getTime()), TimeZone.getDefault().getOffset(endTimeAfter.getTime()));
        // Index 0 holds the report before the medication day, index 1 the one from that day on.
        return reports;
    }

    /**
     * Likelihood over the whole history, from epoch zero to now.
     */
    @Override
    public double getTriggerLikelihood(String name) {
        TransactionControl tx = db.getTransactionManager();
        try {
            return ((MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction()).getDailyTriggerDAO()
                    .getTriggerLikelihood(name, new Date(0), new Date());
        } finally {
            tx.endReadOnlyTransaction();
        }
    }

    /**
     * -1 means no user is stored; many methods use this value as the owner id.
     */
    @Override
    public long getUserId() {
        return settings.getLong("patientId", -1L);
    }

    /**
     * Loads the stored patient for the stored user id. With no user and an application context the
     * error handler runs and the lookup still happens; without a context an IllegalStateException
     * is thrown. A missing patient is reported and null returned, so callers must allow null.
     */
    @Override
    public Patient getUserProfile() {
        long id = getUserId();
        if (id == -1) {
            Context ctx = MainApplication.getContext();
            if (ctx != null) {
                ErrorHandler.handleError(ctx, new NotAuthorizedException(), "MigraineService.login.msg");
            } else {
                throw new IllegalStateException(Messages.getString("MigraineService.login.msg"));
            }
        }
        Patient patient = DaoUtils.findByServerId(getUserId(), Patient.class, db.getTransactionManager());
        if (patient == null) {
            MainApplication.reportException(TAG, new UnprocessableEntityException("Cannot find patient object with id " + id + " in local database"));
        }
        return patient;
    }

    /**
     * Keyed by step type in the order the profile lists them; a later setting of the same type
     * replaces an earlier one.
     */
    @Override
    public Map<WizardStepType, WizardStepSetting> getWizardStepSettings() {
        List<WizardStepSetting> settings = getUserProfile().getWizardStepSetting();
        Map<WizardStepType, WizardStepSetting> settingsMap = new LinkedHashMap<WizardStepType, WizardStepSetting>();
        if (settings != null) {
            for (WizardStepSetting setting : settings) {
                settingsMap.put(setting.getType(), setting);
            }
        }
        return settingsMap;
    }

    /**
     * An authorization failure logs the user out locally, which stops later uploads because sync0
     * requires the NONE requirement. Other failures are wrapped in SyncFailedException unless they
     * already are one, then reported, and thrown unless silent; a silent caller gets the exception
     * as return value.
     */
    public SyncFailedException handleSyncException(Throwable e, boolean silent) {
        if (e instanceof NotAuthorizedException) {
            SettingsRepository.Editor editor = settings.edit();
            logout(editor, true);
            editor.apply();
        }
        SyncFailedException syncFailed = e instanceof SyncFailedException
                ? (SyncFailedException) e
                : new SyncFailedException(e);
        Messages.getString("MigraineService.error.syncError");
        MainApplication.reportException(TAG, syncFailed);

        if (!silent) {
            throw syncFailed;
        }
        return syncFailed;
    }

    @Override
    public <T extends NamedPatientCustomizable<T>> void hideNamedPatientCustomizable(T namedPatientCustomizable) {
        changeNamedPatientCustomizableVisiblity(namedPatientCustomizable, Boolean.FALSE);
    }

    /**
     * Any failure during the lookup counts as not overlapped; isMigraineOverlapping below lets its
     * failures propagate.
     */
    @Override
    public boolean isMigraineOverlapped(String migraineId) {
        TransactionControl tx = db.getTransactionManager();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction();

            return !daoFactory.getMigraineDAO().findMigrainesThatOverlappingOriginal(migraineId).isEmpty();

        } catch (Exception e){
            e.printStackTrace();
            return false;
        } finally {
            tx.endReadOnlyTransaction();
        }
    }

    @Override
    public boolean isMigraineOverlapping(String migraineId) {
        TransactionControl tx = db.getTransactionManager();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction();

            return !daoFactory.getMigraineDAO().findMigrainesTheOverlappedByThis(migraineId).isEmpty();

        } finally {
            tx.endReadOnlyTransaction();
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
    public List<MigraineEvent> loadNextPageForListing(Date prevStartDate, long limit) {
        TransactionControl tx = db.getTransactionManager();
        try {
            MigraineAppReadOnlyDAOFactory daoFactory = (MigraineAppReadOnlyDAOFactory) tx.beginReadOnlyTransaction();

            return daoFactory.getMigraineDAO().loadNextPageForListing(prevStartDate, limit);

        } finally {
            tx.endReadOnlyTransaction();
        }
    }

    @Override
    public void markNotificationAsRead(long notificationId) {
        getNotificationService().markRead(notificationId);
    }

    /**
     * Uses the raw zone offset, which ignores daylight saving; without a location no request is
     * made and null is returned.
     */
    @Override
    public Map<Long, Pressure> pressureForecast(Coordinate location, Date fromDate, Date toDate) {
        if (location != null) {
            int tzOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            return client.pressureForecast(location.getLatitude(), location.getLongitude(),
                    fromDate.getTime(), toDate.getTime(), tzOffset);
        }
        return null;
    }

    @Override
    public <T extends BaseLogEntity<T>> void receiveLogs(BaseLogsResponse<T> res, Class<T> clazz) {
        DaoUtils.runInTransaction(db.getTransactionManager(), mgr -> receiveLogsTransactionCallback(this, clazz, res, (DaoManager2) mgr));
    }

    @Override
    public ValidatedEntity<HealthEvent> recordHealthEvent(HealthEvent event) {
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

    /**
     * Sets the coordinate and records the migraine, then drops the cached weather nearest to its
     * device and start time. If the event's device id differs from this device's, it is stamped
     * with this device's id and recorded a second time.
     */
    @Override
    public ValidatedEntity<MigraineEvent> recordMigraineLocation(MigraineEvent event, double latitude, double longitude) {
        event.setCoordinate(new Coordinate(latitude, longitude));
        recordMigraineEvent(event);

        DaoUtils.runInTransaction(db.getTransactionManager(), mgr -> deleteWeatherForMigraine(event, (DaoManager2) mgr));
        if (!event.getDeviceId().equals(deviceInfoFetcher.getDeviceId())) {
            event.setDeviceId(deviceInfoFetcher.getDeviceId());
            return recordMigraineEvent(event);
        } else {
            return new ValidatedEntity<>(event);
        }
    }

    /**
     * Stamps app, device and user ids, then validates with the overlap check, which may pull from
     * the server first. Only a valid sleep is saved and triggers an upload, scheduled in finally
     * even if saving throws.
     */
    @Override
    public ValidatedEntity<SleepEvent> recordSleepEvent(SleepEvent sleepEvent) {
        sleepEvent.setAppId(this.appId);
        sleepEvent.setDeviceId(deviceInfoFetcher.getDeviceId());
        sleepEvent.setUserId(getUserId());
        ValidatedEntity<SleepEvent> validation = null;
        try {
            validation = validate(sleepEvent);
            if (!validation.isValid()) {
                return validation;
            }
            SleepEvent newEntity = createOrUpdate(sleepEvent);
            return new ValidatedEntity<>(newEntity);
        } finally {
            if (validation != null && validation.isValid()) {
                sync(true, true);
            }
        }
    }

    /**
     * A failed service registration is ignored; the token from gcmToken() is then handed to
     * BrazeManager and the SendBird service either way.
     */
    @Override
    public void registerRemoteNotifications() {
        try {
            getNotificationService().register();
        } catch (Exception ex) {
        }
        String token = gcmToken();
        BrazeManager.getInstance().getBraze().setRegisteredPushToken(token);
        SendBirdServiceFactory.getSendBirdService().registerPushTokenToSendBird(token, null);
    }

    /**
     * Sends the device's 24-hour setting and the current zone offset in milliseconds, daylight
     * saving included.
     */
    @Override
    public void resetPassword(String email) {
        boolean is24Hr = DateFormat.is24HourFormat(MainApplication.getContext());
        int offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        ResetPasswordParameters parameters = new ResetPasswordParameters(email, is24Hr, offsetMs);
        client.reset(parameters, appId);
    }

    /**
     * With a profile, stores it. With null, fetches the stored user's profile from the server,
     * sets its server id, and uses the id as client id when none is set. Returns true when a new
     * row was created.
     */
    public boolean savePatient(Patient patientProfile) {
        if (patientProfile == null) {
            long id = getUserId();
            patientProfile = client.findPatient(id);
            patientProfile.setServerId(id);
            if (StringUtils.isNullOrEmpty(patientProfile.getClientId())) {
                patientProfile.setClientId(String.valueOf(id));
            }
        }
        Patient newProfile = patientProfile;
        return (Boolean) DaoUtils.runInTransaction(db.getTransactionManager(), mgr -> createOrUpdatePatientInTransaction(newProfile, (DaoManager2) mgr));
    }

    /**
     * The reminder is scheduled once, with the stored time serving as the marker; once logged in,
     * it is cancelled.
     */
    @Override
    public void scheduleSignupReminderIfNeeded() {
        // schedule the signup reminder while a login is still required, otherwise cancel it if previously set
        if (currentLoginRequirement() != LoginRequirement.NONE) {
            long scheduledJobId = settings.getLong("PREF_SIGNUP_REMINDER_TIME", 0);
            // update reminder if first run or unset
            if (scheduledJobId == 0) {
                ReminderTime reminderTime = getSignupReminder();
                signupReminderNotifier.scheduleReminder(reminderTime);
                settings
                        .edit()
                        .putLong("PREF_SIGNUP_REMINDER_TIME", reminderTime.getTimeMillis())
                        .apply();
            }
        } else {
            cancelSignupReminderIfScheduled();
        }
    }

    /**
     * One-time pass whose flag defaults to needed. After a pull it fills missing key names of the
     * listed types in one transaction, then clears the flag so later pulls skip it.
     */
    void setNpcKeyNamesIfNeeded() {
        if (settings.getBoolean("PREF_NEED_SET_NPC_KEY_NAME", true)) {
            List<Class<? extends NamedPatientCustomizable>> npcClasses = new ArrayList<Class<? extends NamedPatientCustomizable>>() {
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
            final Date now = new Date();
            DaoUtils.runInTransaction(db.getTransactionManager(), mgr -> updateKeyNames(npcClasses, now, (DaoManager2) mgr));
            settings.edit()
                    .putBoolean("PREF_NEED_SET_NPC_KEY_NAME", false)
                    .apply();
        }
    }

    @Override
    public void storeSyncResult(SyncResult sync, boolean includeProfile, boolean includeSleepEvents) {
        DaoUtils.runInTransaction(db.getTransactionManager(),
                mgr -> applyStoreSyncResult(this, includeProfile, sync, includeSleepEvents, (DaoManager2) mgr));
    }

    /**
     * Returns false without work when syncing is blocked or no user is logged in. In scheduled
     * mode, a request while a scheduled run is still pending returns true without scheduling
     * again; three requests within ten seconds produce one run. A request arriving while a run
     * executes schedules a new one, which then waits on the synchronized syncAll.
     */
    boolean sync0(boolean force, boolean throwException) {
        if (deviceInfoFetcher.isSyncBlocked()) {
            return false;
        }
        // do not sync if not logged in
        if (currentLoginRequirement() != LoginRequirement.NONE) {
            return false;
        }

        if (throwException) {
            if (futureSync == null || futureSync.isDone()) {
                isSyncScheduled = false;
            }

            if (futureSync != null && !futureSync.isDone() && isSyncScheduled) {
                return true;
            } else {
                // run the sync in the background after 10 seconds
                futureSync = syncExecutor.schedule(() -> {
                    runScheduledSync(force);
                }, SYNC_DELAY_IN_SECONDS, TimeUnit.SECONDS);
                isSyncScheduled = true;
            }
        } else {
            // Immediate mode runs syncAll on the calling thread.
            syncAll(force);
        }
        return true;
    }

    /**
     * Clears the catch status but leaves the catch date, then saves and schedules an upload.
     */
    @Override
    public void uncatchTrigger(PainTrigger trigger) {
        trigger.setCatchStatus(null);
        createOrUpdate(trigger);
        sync(true, true);
    }

    @Override
    public void updateDeviceDetails() {
        MigraineService.EXECUTOR.execute(this::updateDeviceDetailsSafely);
    }

    /**
     * An invalid treatment returns a fresh wrapper around it carrying the attribute errors. A
     * valid one is saved, which reschedules medication reminders, and an upload is scheduled.
     */
    @Override
    public ValidatedEntity<Medication> updateMedicationTreatment(Medication treatment) {
        ValidatedEntity<Medication> validated = treatment.validate();
        if (!validated.isValid()) {
            ValidatedEntity<Medication> invalid = new ValidatedEntity<>(treatment);
            invalid.setAttributeErrors(validated.getAttributeErrors());
            return invalid;
        }
        Medication sentEntity = createOrUpdate(treatment);
        sync(true, true);
        return new ValidatedEntity<>(sentEntity);
    }

    /**
     * Replaces the stored order for the list's type with the list's server ids in list order. The
     * type comes from the first element, and unsupported types are ignored. No upload is scheduled
     * here; the UPDATED order goes up with the next sync.
     */
    @Override
    public <T extends NamedPatientCustomizable<T>> void updateNamedPatientCustomizablesOrder(
            List<T> namedPatientCustomizables) {
        Class<?> clazz = namedPatientCustomizables.get(0).getClass();
        if (!NamedPatientCustomizableType.isSupported(clazz)) {
            return;
        }
        NamedPatientCustomizableOrder order = findOrder(NamedPatientCustomizableType.forClass(clazz));
        order.getNamedPatientCustomizableIds().clear();
        for (T namedPatientCustomizable : namedPatientCustomizables) {
            order.getNamedPatientCustomizableIds().add(namedPatientCustomizable.getServerId());
        }

        DaoUtils.runInTransaction(db.getTransactionManager(), mgr -> runUpdateNamedPatientCustomizablesOrder(this, order, (DaoManager2) mgr));
    }

    /**
     * The profile holds an opt-out flag, so the argument is inverted before the full remote
     * update.
     */
    @Override
    public ValidatedEntity<Patient> updateOptInResearch(boolean researchOptIn) {
        Patient patient = getUserProfile();
        patient.setResearchOptOut(!researchOptIn);

        return updatePatient(patient);
    }

    /**
     * Stores the profile, customizables and last migraine without sleeps; a null reply stores
     * nothing.
     */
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
        patient.setMarketingOptOut(!receiveMarketingRequests);

        return updatePatient(patient);
    }
    /**
     * A null alert is ignored. The hour and minute are stored only when the alert is enabled, so
     * disabling keeps the last time. Disabling calls scheduleAlert; enabling calls showAlert with
     * the new alert.
     */
    @Override
    public void updatePressureAlert(PressureAlert alert) {

        if (alert == null) {
            return;
        }

        SettingsRepository.Editor editor = settings.edit();

        if (alert.isEnabled()) {
            editor.putInt("pressure.alert.reminder.hour_pref", alert.getHour())
            .putInt("pressure.alert.reminder.minute_pref", alert.getMinute());
        }

        editor.putBoolean("pressure.alert.reminder.enabled_pref", alert.isEnabled())
        .apply();

        if (!alert.isEnabled()) {

            pressureAlertNotifier.scheduleAlert();

        } else {

            pressureAlertNotifier.showAlert(alert);

        }
    }

    @Override
    public MigraineEvent updateShareableStatus(long migraineId, long groupId) {
        return client.updateShareableStatus(migraineId, groupId);
    }

    /**
     * Invalid habits are reported and returned unsaved. The stored habit's client id is reused
     * when its mirrored user id matches the current user, so the existing row is updated; a
     * failure while saving is reported and gives null.
     */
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
            updatedHabit = (SleepHabit) DaoUtils.runInTransaction(db.getTransactionManager(),
                    mgr -> applySleepHabitUpdate(this, sleepHabit, (DaoManager2) mgr));
            validated = new ValidatedEntity<>(updatedHabit);
        } catch (Exception e) {
            MainApplication.reportException("SleepHabitUpdate", e);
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
        if (setting != null) {
            setting.setHidden(hidden);
            updateWizardStepSetting(wizardStepSetting);
        }
    }

    /**
     * The server stores the settings first. Its returned list is written to the profile, which is
     * saved locally as UPDATED without a scheduled upload. A ForbiddenException is unwrapped as in
     * updatePatient.
     */
    @Override
    public void updateWizardStepSetting(Map<WizardStepType, WizardStepSetting> wizardStepSetting) {
        Patient patient = getUserProfile();
        ArrayList<WizardStepSetting> settings = new ArrayList<WizardStepSetting>(wizardStepSetting.values());
        try {
            WizardStepSettingParameters parameters = new WizardStepSettingParameters(settings);
            WizardStepSettingParameters returned = client.updateWizardStepSetting(patient.getServerId(), parameters);
            patient.setWizardStepSetting(returned.getWizardStepSetting());
            patient.setSyncState(SyncState.UPDATED);
            patient.setLastModifiedTime(getCurrentTimeWithSyncOffset());
            savePatient(patient);
        } catch (ForbiddenException e) {
            Throwable originalException = e.getCauseSummary().unwrapOriginalException();
            if (originalException instanceof RuntimeException) {
                throw (RuntimeException) originalException;
            }
            throw e;
        }
    }

    /**
     * Same offset rule as pressureForecast: raw zone offset, and null without a location.
     */
    @Override
    public Map<Long, Weather> weatherForecast(Coordinate location, Date fromDate, Date toDate) {
        if (location != null) {
            int tzOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            return client.weatherForecast(location.getLatitude(), location.getLongitude(),
                    fromDate.getTime(), toDate.getTime(), tzOffset);
        }
        return null;
    }

}
