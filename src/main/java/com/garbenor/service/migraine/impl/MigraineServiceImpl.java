package com.garbenor.service.migraine.impl;
import cache.UserCache;
import com.google.firebase.crashlytics.h_2;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.android.common.dao.DaoManager2;
import com.garbenor.android.common.dao.DaoUtils;
import com.garbenor.android.common.dao.SyncableDao;
import com.garbenor.android.common.dao.TransactionManagerProvider;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.braze.CardListStore;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.notifications.DoctorAppointmentReminderNotifier;
import com.garbenor.migraineapp.notifications.DoctorVisitNotifier;
import com.garbenor.migraineapp.notifications.MedicationLogListener;
import com.garbenor.migraineapp.notifications.MedicationReminderNotifier;
import com.garbenor.migraineapp.notifications.OngoingMigraineNotifier;
import com.garbenor.migraineapp.notifications.PressureAlertNotifier;
import com.garbenor.migraineapp.notifications.SignupReminderNotifier;
import com.garbenor.migraineapp.util.MigraineEventRelationUpdater;
import com.garbenor.service.geolocation.dao.LocationSource;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.dao.MigraineEventDAO;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import services.common.AccessToken;
import services.common.Coordinate;
import services.common.DuplicateEntityException;
import services.common.InvalidTokenException;
import services.common.LoginResult;
import services.common.NamedUserCustomizable;
import services.common.SyncState;
import services.common.Syncable;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.event.Event;
import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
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
import services.migraine.Symptom;
import services.migraine.health.history.HealthEvent;
import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;
import services.migraine.healthlog.ReliefEntryLogEntity;
import services.migraine.healthlog.SymptomVariationLogEntity;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.parameters.CreatePatientParameters;
import services.migraine.parameters.LoginParameters;
import services.migraine.rest.client.jsoncards.JsonCardsServiceClient;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

import logging.Logger;
import app.sleep.SleepEventRepository;
import utils.CollectionHelper;
import utils.Matchers;
import utils.StringUtils;

public class MigraineServiceImpl implements MigraineService {
  private static final String TAG = MigraineServiceImpl.class.getName();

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

  private static final String SLEEP_HABIT_AUTO_DETECTION_KEY = "sleepHabit.autoDetection";
  private static final String SLEEP_HABIT_AWAKE_HOUR_KEY = "sleepHabit.awakeHour";
  private static final String SLEEP_HABIT_AWAKE_MINUTE_KEY = "sleepHabit.awakeMinute";
  private static final String SLEEP_HABIT_DEVICE_ID_KEY = "sleepHabit.deviceId";
  private static final String SLEEP_HABIT_ID_KEY = "sleepHabit.id";
  private static final String SLEEP_HABIT_SLEEP_HOUR_KEY = "sleepHabit.sleepHour";
  private static final String SLEEP_HABIT_SLEEP_MINUTE_KEY = "sleepHabit.sleepMinute";
  private static final String SLEEP_HABIT_USER_ID_KEY = "sleepHabit.userId";

  public static final String PRESSURE_ALERT_REMINDER_HOUR_PREF = "pressure.alert.reminder.hour_pref";
  public static final String PRESSURE_ALERT_REMINDER_MINUTE_PREF = "pressure.alert.reminder.minute_pref";
  public static final String PRESSURE_ALERT_REMINDER_ENABLED_PREF = "pressure.alert.reminder.enabled_pref";
  /**
   * The pressure alert reminder defaults to 9:00.
   */
  public static final int DEFAULT_PRESSURE_ALERT_REMINDER_HOUR = 9;
  public static final int DEFAULT_PRESSURE_ALERT_REMINDER_MINUTE = 0;

  private final ScheduledExecutorService syncExecutor = Executors.newScheduledThreadPool(2);
  private ScheduledFuture<?> futureSync;
  private volatile boolean isSyncScheduled;
  private final static int SYNC_DELAY_IN_SECONDS = 10;

  private final String appId;
  public final TransactionManagerProvider db;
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
  private final h_2 crashlytics;

  public MigraineServiceImpl() {
    this(null, null, null, null, null);
  }

  /**
   * Create or update runs inside a single transaction from the shared transaction manager.
   */
  private <T extends Syncable<T>> T createOrUpdate(final T t) {
    return (T) DaoUtils.runInTransaction(db.getTransactionManager(),
        daos -> createOrUpdateInTransaction(this, t, (DaoManager2) daos));
  }

  /**
   * A null input gives null rather than an empty set. Relations whose lookup throws
   * IllegalArgumentException are left out, so the result can be smaller than the input.
   */
  private <T extends BaseNPCRelation<U, T>,
      U extends NamedPatientCustomizable<U>> Set<T> findByServerId(
      final SyncableDao<T> dao, Collection<T> rels) {
    if (rels == null) {
      return null;
    }
    Set<T> result = new HashSet<T>();
    for (T rel : rels) {
      try {
        result.add(findByServerId(dao, rel));
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * An empty name adds one error. Only a non-empty name is checked against every stored entity of
   * the same class for duplicates. Medications and preventive medications use their own matchers.
   * Other types match by name, ignoring case.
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
        ve.addError("", String.format(Messages.getString(DUPLICATE_NAME_MSG), name, t.getClass()));
      }
    }
    return ve;
  }

  @Override
  public Patient createPatient(String email, Patient p, String password, boolean marketingOptIn, String lithiumAuthenticationToken)
      throws InvalidTokenException, DuplicateEntityException {
    try {
      formatPatientName(p);
      CreatePatientParameters params =
          new CreatePatientParameters(email, p, password, deviceInfoFetcher.buildDevice(), appId);
      // The request carries an opt-out flag, so it is the inverse of the opt-in argument.
      params.setMarketingOptOut(!marketingOptIn);
      Patient createdPatient = client.createPatient(params, lithiumAuthenticationToken);
      login(p.getEmail(), password, createdPatient, false);
      return createdPatient;
    } catch (UnprocessableEntityException qee) {
      // A rejected request rethrows the original cause when it is unchecked. Otherwise the wrapper
      // is rethrown as it is.
      Throwable cause = qee.getCauseSummary().unwrapOriginalException();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      throw qee;
    }
  }

  @Override
  public Weather findWeather(MigraineEvent e) {
    Coordinate c = e.getCoordinate();
    Date start = e.getStartTime();
    // Weather lookup needs both a coordinate and a start time. If either is missing the result is
    // null.
    if (start != null && c != null) {
      return findWeather(c, start.getTime());
    } else {
      return null;
    }
  }

  @Override
  public LoginResult login(String email, String password) {
    return doLogin(
        new LoginParameters(email, password, appId, MainApplication.getAppVersion(),
            MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId()),
        null, true);
  }

  @Override
  public LoginResult loginWithAccessToken(AccessToken accessToken) {
    return doLogin(
        new LoginParameters(accessToken, appId, MainApplication.getAppVersion(),
            MainApplication.getAppVersionCode(), deviceInfoFetcher.getDeviceId()),
        null, true);
  }

  @Override
  public void logout(boolean logoutRemote) {
    // A failed remote logout is only reported. Local logout still goes ahead.
    if (logoutRemote) {
      try {
        client.logout();
      } catch (Exception e) {
        MainApplication.reportException(TAG, e);
      }
    }
    SettingsRepository.Editor editor = settings.edit();
    logout(editor, true);
    // Settings are cleared and applied before cached cards, the user cache and the reminders are
    // reset.
    editor.apply();

    CardListStore.getInstance().deleteStoredCards();
    UserCache.getInstance().clear();

    pressureAlertNotifier.scheduleAlert();
    medicationReminderNotifier.cancelReminder();
    doctorAppointmentReminderNotifier.cancelReminder();
  }



  private static final Class<?>[] SYNCABLE_CLASSES =
      new Class[] {Medication.class, PainReliefAction.class, PainTrigger.class,
          DailyPainTrigger.class, PatientActivity.class, PatientAura.class, PatientLocation.class,
          Symptom.class, AttackType.class, MigraineEvent.class, NamedPatientCustomizableOrder.class,
          Patient.class, SleepHabit.class, SleepEvent.class, PainIntensityLogEntity.class, HealthEvent.class,
          SymptomVariationLogEntity.class, MedicationIntakeLogEntity.class, ReliefEntryLogEntity.class,
          PreventiveMedicationEntity.class};

  private static final Class<?>[] HEALTH_LOG_CLASSES =
      new Class[] {SymptomVariationLogEntity.class, MedicationIntakeLogEntity.class, ReliefEntryLogEntity.class,
          PainIntensityLogEntity.class};

  /**
   * Merges one pulled entity into the local store, matched by client id or, when the pulled copy
   * has none, by a non-zero server id. Null input is ignored.
   */
  public <T extends Syncable<T>> void receive(T t, SyncableDao<T> dao) {
    if (t == null) {
      return;
    }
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

    // This only runs when the pulled copy carries no client id and is newer than any local match.
    // A matched local row lends its client id so the pulled data lands on the same row.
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
      // No client id could be found, so one is generated. The row stays UPDATED, and updateLM is
      // cleared so the state is not reset to UNMODIFIED. That keeps the row marked to be sent back
      // to the server.
      if (StringUtils.isNullOrEmpty(key)) {
        key = UUID.randomUUID().toString();
        t.setClientId(key);
        t.setSyncState(SyncState.UPDATED);
        updateLM = false;
      }
    }

    // Destroyed entities always return here, whether or not a local row existed. They are never
    // created locally.
    if (t.getSyncState() == SyncState.DESTROYED) {
      if (dao.exists(key)) {
        // Deleting a migraine that is still ongoing (no end time) fires the ongoing-migraine
        // reminder handling first.
        if (t instanceof MigraineEvent && ((MigraineEvent) t).getEndTime() == null) {
          ongoingMigraineNotifier.handleReminderFired(MainApplication.requireStaticContext());
        }
        dao.destroy(t);
        // The intake listener is told only after the local row is gone.
        if (t instanceof MedicationIntakeLogEntity) {
          medicationTimerNotifier.onMedicationTaken((MedicationIntakeLogEntity) t);
        }
      }
      return;
    }

    // The pulled data already matches the server, so it is stored as UNMODIFIED. A generated
    // client id skips this step.
    if (updateLM) {
      t.setSyncState(SyncState.UNMODIFIED);
    }

    if (!dao.exists(key)) {
      boolean isNew = true;
      if (t instanceof Event) {
        // See if parallel event of same time-range exists
        final Event event = (Event) t;
        // Duplicate check for an ongoing event recorded by this device. Any event in the period
        // under a different client id makes the pulled one redundant. The pulled one is then
        // destroyed remotely and not stored.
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
        // This runs even when the check above has already set isNew to false.
        if (event instanceof SleepEvent && dao instanceof SleepEventRepository) {
          SleepEventRepository sleepRepository = (SleepEventRepository) dao;
          List<SleepEvent> events = sleepRepository.findSleepsInPeriod(event.getStartTime(), event.getEndTime());
          if (!events.isEmpty()) {
            if (getSleepEventPriority((SleepEvent) event) > getHighestPriorityOfSleepEvents(events)) {
              // the pulled sleep has a greater priority value than every local one, so the local ones are destroyed
              for (SleepEvent sleepEvent : events) {
                Logger.d("Destroy local sleep with id: %s", sleepEvent.getClientId());
                // Local losers are soft-deleted with a sync-offset timestamp rather than removed,
                // so the deletion is still pushed to the server.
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

      if (isNew) {
        // This is an exact class match, so subclasses of MigraineEvent do not dismiss the
        // notification here.
        if (t.getClass() == MigraineEvent.class) {
          ongoingMigraineNotifier.dismissOngoingNotification(((MigraineEvent) t).getClientId());
        }
        // A pulled event without a device id is stamped with this device's id before it is stored.
        if (t instanceof Event && StringUtils.isNullOrEmpty(((Event) t).getDeviceId())) {
          ((Event) t).setDeviceId(deviceInfoFetcher.getDeviceId());
        }
        dao.create(t);
      }
    } else {
      T oldT = dao.find(t.getClientId());

      // The comparison is strict. When both timestamps are equal the pulled copy wins and
      // overwrites the local one.
      if (oldT.getLastModifiedTime() != null
          && oldT.getLastModifiedTime().after(t.getLastModifiedTime())) {
        // A local deletion that is newer than the pulled copy is kept as it stands, so the pulled
        // copy cannot bring the row back.
        if (oldT.getSyncState() == SyncState.DESTROYED) {
          return;
        }
        // Only when the preference is set does an UNACCEPTED local event take the server's
        // creation time. Every other field stays local.
        if (settings.getBoolean("NEED_UPDATE_CREATION_TIME_PREF", false)) {
          if (oldT.getSyncState() == SyncState.UNACCEPTED && t instanceof Event) {
            ((Event) oldT).setCreationTime(((Event) t).getCreationTime());
          }
        }
        // The newer local copy stays and is marked UPDATED so it is pushed again. It takes the
        // server id so the next push targets the existing server record.
        oldT.setSyncState(SyncState.UPDATED);
        oldT.setServerId(t.getServerId());
        dao.update(oldT);
      } else {
        if (oldT.getClass() == MigraineEvent.class) {
          // This assumes the pulled entity is also a MigraineEvent. A migraine that has gone from
          // ongoing to ended fires the reminder handling. Any other change dismisses the ongoing
          // notification.
          if (((MigraineEvent) oldT).getEndTime() == null
              && ((MigraineEvent) t).getEndTime() != null) {
            ongoingMigraineNotifier.handleReminderFired(MainApplication.requireStaticContext());
          } else {
            ongoingMigraineNotifier.dismissOngoingNotification(t.getClientId());
          }
        }
        if (t instanceof NamedPatientCustomizable) {
          if (oldT instanceof NamedPatientCustomizable) {
            NamedPatientCustomizable pc = (NamedPatientCustomizable) t;
            NamedPatientCustomizable oldPc = (NamedPatientCustomizable) oldT;
            // An empty pulled name does not erase the local one. The local name is copied in
            // before the update.
            if (StringUtils.isNullOrEmpty(pc.getName())) {
              pc.setName(oldPc.getName());
            }
          }
        }
        dao.update(t);
      }
    }
  }

  @Override
  public ValidatedEntity<MigraineEvent> recordMigraineEvent(MigraineEvent migraineEvent) {
    ValidatedEntity<MigraineEvent> entity = validate(migraineEvent);
    if (!entity.isValid()) {
      return entity;
    } else {
      // An event is treated as new when it has no client id or no stored row under that id.
      MigraineEvent oldMigraine =
          !StringUtils.isNullOrEmpty(migraineEvent.getClientId()) ?
              DaoUtils.find(migraineEvent.getClientId(), MigraineEvent.class, db.getTransactionManager()) : null;
      // new migraine created
      if (oldMigraine == null) {
        migraineEvent.setDeviceId(deviceInfoFetcher.getDeviceId());
        migraineEvent.setAppId(appId);
      } else {
        // An edit keeps the device and app ids of the stored event, so its origin does not change.
        migraineEvent.setDeviceId(oldMigraine.getDeviceId());
        migraineEvent.setAppId(oldMigraine.getAppId());
      }
      MigraineEventRelationUpdater.updateSelectionTimePlaceholders(oldMigraine, migraineEvent);

      try {
        MigraineEvent me = createOrUpdate(migraineEvent);
        // No end time dismisses the ongoing notification for this event. An end time fires the
        // reminder handling and then shows the notification again.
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
        if (entity.isValid()) {}
      }
    }
  }




  @Override
  public boolean sync(boolean now, boolean strict) {
        return sync0(now, strict);
    }

  @Override
  public void syncServerData() {
    // When the preference is absent, creation times are not updated.
    boolean needUpdateCreationTime = settings.getBoolean("NEED_UPDATE_CREATION_TIME_PREF", false);
    this.syncServerData(needUpdateCreationTime);
  }

  @Override
  public ValidatedEntity<Patient> updatePatient(Patient p) {
    return updatePatient(p, null, null);
  }
}
