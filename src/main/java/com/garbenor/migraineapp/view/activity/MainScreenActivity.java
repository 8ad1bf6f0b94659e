/*
 * Main home screen that hosts the navigation drawer, a toolbar with a notification badge and the
 * Me tab, and acts on extras in the intents that launch it. The static factories build those
 * intents. onCreate binds the layout, starts a full or incremental sync, schedules a profile load
 * and handles one-shot extras, while onNewIntent handles a new export or pressure-card extra.
 * onStart consumes pending chat joins stored in default preferences. onResume re-registers
 * broadcast receivers, checks login, refreshes status, sleep scheduling and the notification
 * count, and shows the what's-new and question dialogs. The firstTimeIntentConsumed flag is saved
 * across recreation and set at the end of each onResume, so one-shot extras are not acted on
 * again.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import core.app.common.chat.JoinManager;
import core.app.common.chat.JoinOperation;
import core.app.common.chat.JoinTask;
import core.app.common.databinding.MainScreenBinding;
import core.app.common.dialog.listener.ThreeActionDialogListener;
import core.app.common.dialog.listener.YesNoDialogListener;

import com.facebook.appevents.AppEventsLogger;
import com.garbenor.android.common.broadcast.BroadcastRegistry;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.braze.BrazeUserManager;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.tracking.TrackingSession;
import com.garbenor.migraineapp.util.AppStatusHelper;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.MigrainesExportHelper;
import com.garbenor.migraineapp.util.ProgressDialogHelper;
import com.garbenor.migraineapp.util.SyncCoordinator;
import com.garbenor.migraineapp.util.SyncHelper;
import com.garbenor.migraineapp.view.fragment.HomeNavigationDrawerFragment;
import com.garbenor.migraineapp.view.fragment.MeTabFragment;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.migraineapp.view.widget.BadgeView;
import com.garbenor.migraineapp.view.widget.HLBadgeView;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.garbenor.service.sleep.SleepDetectionScheduler;

import java.util.Locale;

import services.common.ConnectionException;
import services.common.LoginRequirement;
import services.migraine.Patient;
import services.migraine.buddy.BuddyRequest;

import utils.StringUtils;

public class MainScreenActivity extends BaseActivity {

  /**
   * Looked up from the layout in findNavigationDrawer. setUpDrawer dereferences it, so that lookup
   * must run first.
   */
  private HomeNavigationDrawerFragment navigationDrawerFragment;

  /**
   * Created lazily by updateNotificationBadge on first use and attached to the toolbar bell, then
   * reused for every later count.
   */
  private BadgeView badgeView;

  private static final String TAG = MainScreenActivity.class.getName();
  private static final String FIRST_TIME_INTENT_CONSUME_STATE = "FIRST_TIME_INTENT_CONSUME_STATE";
  /**
   * While false, intent extras such as the export, pressure-card and event-not-exist requests are
   * acted on. onNewIntent clears it, and the saved instance state carries it across recreation so
   * a rotated screen does not replay them.
   */
  private boolean firstTimeIntentConsumed = false;

  /**
   * Builds the text as a salutation, a blank line, then the text_whats_new resource. Returns null
   * when that resource is blank, which makes showWhatsNewIfUpdated skip the dialog. The salutation
   * uses the patient's first name through title_name_string when the profile has loaded and the
   * name is not blank; otherwise it uses the generic greeting resource.
   */
  private String getWhatsNewMessage() {
    String messageFormat = MainScreenActivity.this.getResources()
        .getString(R.string.text_whats_new);

    if (StringUtils.isBlank(messageFormat.trim())) {
      return null;
    }
    String userName;
    if (this.patient != null && !StringUtils.isBlank(this.patient.getFirstName())) {
      userName = String.format(
          Locale.getDefault(),
          getString(R.string.title_name_string),
          this.patient.getFirstName());
    } else {
      userName = getString(R.string.whats_new_greeting);
    }
    String salutation = String.format(getString(R.string.text_whats_new_salutation), userName);

    return String.format("%s\n\n%s", salutation, messageFormat);
  }

  /**
   * Removes a posted notification by id through the system NotificationManager, using the
   * application context.
   */
  private void cancelNotification(int notificationID) {
    final Context context = MainApplication.getInstance();
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationID);
  }

  public static Intent newIntent(Context context) {
    return new Intent(context, MainScreenActivity.class);
  }

  public static Intent newIntentWithPatientName(Context context, String patientName) {
    Intent intent = newIntent(context);
    intent.putExtra("patientName", patientName);
    return intent;
  }

  public static Intent newIntentWithBuddyRequest(Context context, BuddyRequest buddyRequest) {
    Intent intent = newIntent(context);
    intent.putExtra("BUNDLE_BUDDY_REQUEST", buddyRequest);
    return intent;
  }

  /**
   * Extras set by these factories use the same keys that the handlers below read, so changing a
   * key here requires the matching change there.
   */
  public static Intent newIntentForExportDialog(Context context) {
    Intent intent = newIntent(context);
    intent.putExtra("open_export_dialog", true);
    return intent;
  }

  public static Intent newIntentForEventNotExistDialog(Context context) {
    Intent intent = newIntent(context);
    intent.putExtra("EXTRA_SHOW_EVENT_NOT_EXIST_DIALOG", true);
    return intent;
  }

  /**
   * Consumes chat joins left in default preferences for a bot, a channel or a buddy, and starts
   * each one through JoinManager. Each key is removed before its join starts, so a request runs at
   * most once even if it fails; -1 and null mark an absent request. Each started operation shows a
   * progress dialog when it executes and dismisses it on completion or error. Called from onStart,
   * so it runs each time the screen starts.
   */
  private void processJoiningPreferences() {
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(MainScreenActivity.this);

    long joiningBotId = sharedPreferences.getLong("joining_bot_id", -1);
    sharedPreferences.edit().remove("joining_bot_id").apply();
    sharedPreferences.edit().remove("buddy_invitation_sender_name").apply();

    // Example: if joining_bot_id 42 was stored, 42 is read, the key is removed and joinBot runs.
    // On the next onStart the read returns -1 and nothing happens.
    if (joiningBotId != -1) {
      JoinTask joinTask = JoinManager.getInstance().joinBot(this, joiningBotId, null, true);
      // When no task is returned, no listener is attached and no progress dialog is shown.
      if (joinTask != null) {
        joinTask.addListener(new JoinOperation.Listener() {
          @Override
          public void onCompleted(JoinOperation operation) {
            ProgressDialogHelper.dismiss(MainScreenActivity.this);
          }

          @Override
          public void onError(Exception exception, JoinOperation operation) {
            ProgressDialogHelper.dismiss(MainScreenActivity.this);
          }

          @Override
          public void onExecute(JoinOperation operation) {
            String message = getString(R.string.buddy_invitation_processing);
            ProgressDialogHelper.show(message, MainScreenActivity.this);
          }
        });
      }
    }

    String joiningChannelUrl = sharedPreferences.getString("joining_channel_url", null);
    // Read alongside the URL and passed to joinChannel; it defaults to false when absent.
    boolean isPublic = sharedPreferences.getBoolean("joining_channel_is_open", false);
    sharedPreferences.edit().remove("joining_channel_url").apply();
    sharedPreferences.edit().remove("buddy_invitation_sender_name").apply();
    if (joiningChannelUrl != null) {
      JoinTask joinTask = JoinManager.getInstance().joinChannel(
          this, joiningChannelUrl, isPublic, true);
      if (joinTask != null) {
        joinTask.addListener(new JoinOperation.Listener() {
          @Override
          public void onCompleted(JoinOperation operation) {
            ProgressDialogHelper.dismiss(MainScreenActivity.this);
          }

          @Override
          public void onError(Exception exception, JoinOperation operation) {
            ProgressDialogHelper.dismiss(MainScreenActivity.this);
          }

          @Override
          public void onExecute(JoinOperation operation) {
            String message = getString(R.string.buddy_invitation_processing);
            ProgressDialogHelper.show(message, MainScreenActivity.this);
          }
        });
      }
    }

    long joiningBuddyId = sharedPreferences.getLong("joining_buddy_id", -1);
    sharedPreferences.edit().remove("joining_buddy_id").apply();
    sharedPreferences.edit().remove("buddy_invitation_sender_name").apply();
    if (joiningBuddyId != -1) {
      JoinOperation joinOperation = JoinManager.getInstance().joinBuddy(
          this, joiningBuddyId, true);
      if (joinOperation != null) {
        joinOperation.addListener(new JoinOperation.Listener() {
          @Override
          public void onCompleted(JoinOperation operation) {
            ProgressDialogHelper.dismiss(MainScreenActivity.this);
          }

          @Override
          public void onError(Exception exception, JoinOperation operation) {
            ProgressDialogHelper.dismiss(MainScreenActivity.this);
          }

          @Override
          public void onExecute(JoinOperation operation) {
            String message = getString(R.string.buddy_invitation_processing);
            ProgressDialogHelper.show(message, MainScreenActivity.this);
          }
        });
      }
    }
  }

  private Dialog whatsNewDialog;

  /**
   * Shows the what's-new dialog once per version upgrade. On first run only the current
   * versionCode is stored, so a fresh install sees nothing. Example: with 40 stored, a current
   * version of 41 and the screen visible, the message is built, 41 is stored and the dialog
   * appears. The next onResume compares 41 > 41 and skips.
   */
  private void showWhatsNewIfUpdated() {
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      long currentVersion = packageInfo.versionCode;
      SettingsRepository settingsRepository = SettingsRepositoryFactory.getInstance();

      // if this is the first time the app is run on this device, then we don't show the dialog
      if (settingsRepository.contains("SHARED_PREF_PREV_VERSION")) {

        long prevVersion = settingsRepository
            .getLong("SHARED_PREF_PREV_VERSION", 0);

        if (currentVersion > prevVersion && isVisible()) {
          // Guards against opening a second copy while one is still showing.
          if (whatsNewDialog == null || !whatsNewDialog.isShowing()) {
            String message = getWhatsNewMessage();

            // The new version is saved before the dialog is shown, and even when the message is
            // null or empty. A blank resource or a dialog dismissed by onPause is therefore not
            // retried for this version.
            settingsRepository
                .edit()
                .putLong("SHARED_PREF_PREV_VERSION", currentVersion)
                .apply();
            if (message != null && !message.isEmpty()) {
              ThreeActionDialogListener dialogListener = new ThreeActionDialogListener() {
                @Override
                public void onPositiveClick() {
                  // No-op
                }

                @Override
                public void onNegativeClick() {
                  // No-op
                }

                @Override
                public void onNeutralClick() {
                  // No-op
                }
              };

              whatsNewDialog = DialogUtils.showMessageDialog(
                  this,
                  getString(R.string.title_whats_new),
                  getString(R.string.text_ok),
                  null,
                  null,
                  message,
                  19,
                  false,
                  true, dialogListener);
            }
          }
        }
      } else {
        settingsRepository
            .edit()
            .putLong("SHARED_PREF_PREV_VERSION", currentVersion)
            .apply();
      }
    } catch (PackageManager.NameNotFoundException ex) {
      // A lookup failure for the app's own package is only logged, and no dialog is shown.
      MainApplication.logError(TAG, ex);
    }
  }

  /**
   * Set by loadUserProfileDelayed and null until that fetch succeeds; getWhatsNewMessage falls
   * back to a generic greeting while it is null.
   */
  private Patient patient;
  /**
   * Kept so onPause can dismiss the dialog before the window goes away.
   */
  private Dialog questionDialog;
  private MainScreenBinding binding;

  /**
   * Set by either dialog button. Because getIntent still carries the question extras, this flag is
   * what stops the dialog from reappearing on later resumes.
   */
  private boolean questionAnswered;

  /**
   * Registered globally for push messages in onResume and unregistered in onPause, so the badge
   * updates only while the screen is resumed.
   */
  private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshNotificationCount();
    }
  };

  /**
   * Registered on the local registry for notification actions, with the same resume and pause
   * pairing.
   */
  private final BroadcastReceiver notificationActionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshNotificationCount();
    }
  };

  /**
   * Fired locally after a sync refresh. It re-checks app status, reschedules sleep detection and
   * refreshes the badge.
   */
  private final BroadcastReceiver refreshSyncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AppStatusHelper.refreshAppStatus(MainScreenActivity.this);
      refreshSleepHabit();
      refreshNotificationCount();
    }
  };

  /**
   * Asks the Me tab to reload its cards if that fragment is present in the layout.
   */
  private void refreshMeTabFragment() {
    MeTabFragment meTabFragment = (MeTabFragment) getSupportFragmentManager()
        .findFragmentById(R.id.me_tab_fragment);
    if (meTabFragment != null) {
      meTabFragment.refreshCards();
    }
  }

  /**
   * Opens the export mail flow only while the current intent is still unconsumed. After the first
   * onResume, or after recreation, the same extra is ignored.
   */
  private void handleExportDialogIntent(Intent intent) {
    if (!firstTimeIntentConsumed) {
      boolean shouldOpenExportDialog = intent.getBooleanExtra("open_export_dialog", false);
      if (shouldOpenExportDialog) {
        AnalyticsTracker.trackEvent(this, "doctor-appointment-reminder-click-notification");
        MigrainesExportHelper.showExportMail(this);
      }
    }
  }

  /**
   * Installs the binding's toolbar as the action bar with only custom views shown, wires the bell
   * and creates the badge at zero. All of this is skipped if no action bar results.
   */
  private void setUpToolbar() {
    setSupportActionBar(binding.toolbarLayout.toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

      binding.toolbarLayout.notificationBell.setOnClickListener(this::onNotificationBellClicked);

      updateNotificationBadge(0);
    }
  }

  private void findNavigationDrawer() {
    navigationDrawerFragment = (HomeNavigationDrawerFragment) getSupportFragmentManager()
        .findFragmentById(R.id.navigation_drawer);
  }

  /**
   * A pending question needs all three extras: the question text, the notification id and the
   * disable-preference key. The analytics event extras are optional.
   */
  private boolean hasPendingQuestion() {
    if (questionAnswered) {
      return false;
    }
    Intent intent = getIntent();
    return intent != null && intent.hasExtra("dialog_question_text")
        && intent.hasExtra("notification_to_cancel_id")
        && intent.hasExtra("notification_disable_pref");
  }

  private void onNotificationBellClicked(View view) {
    AnalyticsTracker.trackEvent(this, "main-screen-click-notification-bell");
    Intent intent = NotificationActivity.newIntent(this);
    launch(intent);
  }

  /**
   * Both sync callbacks call the same refresh after the coordinator finishes; they differ only in
   * which coordinator entry point passes them.
   */
  private void runInitialSync() {
    SyncHelper.refreshAfterSync(this);
  }

  private void runSync() {
    SyncHelper.refreshAfterSync(this);
  }

  /**
   * Fetches the count off the main thread on the service executor, without a progress dialog, and
   * pushes it to the toolbar badge. Connection failures leave the badge unchanged, and other
   * errors fall back to the base class handling.
   */
  private void refreshNotificationCount() {
    ServiceAsyncTask<Void, Long> runSync = new ServiceAsyncTask<Void, Long>(this) {
      @Override
      protected Long doInBackground(Void... voids) {
        return MigraineServiceFactory.getMigraineService().getNotificationCount(true);
      }

      @Override
      protected void onSuccess(Long count) {
        updateNotificationBadge(count.intValue());
      }

      @Override
      public void onError(Exception exception) {
        if (exception instanceof ConnectionException) {
          // Do nothing, we just won't show the new notification count.
        } else {
          super.onError(exception);
        }
      }
    };
    runSync.setShowProgressDialog(false);
    runSync.executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * A stored lastSyncTime of 0, which is also the result when no value was ever written, selects
   * the initial sync. Any other value starts a regular sync.
   */
  private void startSyncIfNeeded() {
    SettingsRepository settingsRepository = SettingsRepositoryFactory.getInstance();
    long last_updated_time = settingsRepository.getLong("lastSyncTime", 0);

    if (last_updated_time == 0) {
      SyncCoordinator.startInitialSync(this, true, this::runInitialSync);
    } else {
      SyncCoordinator.startSync(this, true, false, this::runSync);
    }
  }

  /**
   * The profile fetch starts 1000 ms later on a Handler bound to the main looper. Its result is kept
   * for this screen and updates analytics and messaging user data.
   */
  private void loadUserProfileDelayed() {
    ServiceAsyncTask<Void, Patient> getProfileTask = new ServiceAsyncTask<Void, Patient>(this) {
      @Override
      protected Patient doInBackground(Void... voids) {
        return MigraineServiceFactory.getMigraineService().getUserProfile();
      }

      @Override
      protected void onSuccess(Patient patient) {
        // Stored for getWhatsNewMessage. A what's-new dialog built before this callback runs uses
        // the generic greeting instead of the name.
        MainScreenActivity.this.patient = patient;
        AnalyticsTracker.setUserProfile(patient);
        TrackingSession.refreshUserProperties();
        BrazeUserManager.updateUser();
      }

      @Override
      public void onError(Exception exception) {
        MainApplication.logError(TAG, exception);
      }
    };

    int PROFILE_LOAD_DELAY = 1000;
    new Handler().postDelayed(
        () -> getProfileTask.executeOnExecutor(MigraineService.EXECUTOR),
        PROFILE_LOAD_DELAY
    );
  }

  private static final String SCROLL_TO_PRESSURE_CARD = "scroll_to_pressure_card";

  public static Intent newIntentForPressureCard(Context context) {
    Intent intent = newIntent(context);
    intent.putExtra(SCROLL_TO_PRESSURE_CARD, true);
    return intent;
  }

  /**
   * Runs only when the launch intent carries the pressure-card key.
   */
  private void scrollToPressureCardIfRequested() {
    if (getIntent().hasExtra(SCROLL_TO_PRESSURE_CARD)) {
      handlePressureCardIntent(getIntent());
    }
  }

  /**
   * Acts only while the intent is unconsumed and the flag is true. It does nothing if the Me tab
   * fragment is not in the layout.
   */
  private void handlePressureCardIntent(Intent intent) {
    if (!firstTimeIntentConsumed &&
        intent.getBooleanExtra(SCROLL_TO_PRESSURE_CARD, false)) {
      MeTabFragment meTabFragment = (MeTabFragment) getSupportFragmentManager()
          .findFragmentById(R.id.me_tab_fragment);
      if (meTabFragment != null) {
        meTabFragment.scrollToPressureCard();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The binding must be inflated first because the toolbar and drawer setup read its views, and
    // findNavigationDrawer must precede setUpDrawer. The saved flag is restored before the intent
    // handlers run, so after recreation a consumed intent is not replayed.
    super.onCreate(savedInstanceState);

    binding = MainScreenBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    if (savedInstanceState != null) {
      firstTimeIntentConsumed = savedInstanceState.getBoolean(FIRST_TIME_INTENT_CONSUME_STATE);
    }
    // Initialize UI
    findNavigationDrawer();
    setUpToolbar();
    setUpDrawer();
    startSyncIfNeeded();
    loadUserProfileDelayed();
    showEventNotExistDialogIfRequested();
    handleExportDialogIfRequested();
    scrollToPressureCardIfRequested();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the activity intent so later getIntent calls, such as the question dialog check,
    // see the new extras. Clearing the flag lets the new extras be acted on. Only one of export
    // and pressure card is handled per new intent, and export takes precedence.
    setIntent(intent);
    firstTimeIntentConsumed = false;
    if (intent.hasExtra("open_export_dialog")) {
      handleExportDialogIntent(intent);
    } else if (intent.hasExtra(SCROLL_TO_PRESSURE_CARD)) {
      handlePressureCardIntent(intent);
    }
  }

  @Override
  public void onPause() {
    // Unregister broadcast receivers
    BroadcastRegistry.global().unregister(this, pushReceiver);
    BroadcastRegistry.local().unregister(this, notificationActionReceiver);
    BroadcastRegistry.local().unregister(this, refreshSyncReceiver);

    if (whatsNewDialog != null && whatsNewDialog.isShowing()) {
      whatsNewDialog.dismiss();
    }

    if (questionDialog != null && questionDialog.isShowing()) {
      questionDialog.dismiss();
    }

    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the same key that onCreate reads, so both paths give the same value on recreation.
    firstTimeIntentConsumed = savedInstanceState.getBoolean(FIRST_TIME_INTENT_CONSUME_STATE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    AppEventsLogger.activateApp(this.getApplication());

    // Register broadcast receivers
    BroadcastRegistry.global().register(this, this.pushReceiver, new IntentFilter(
        "com.google.android.c2dm.intent.RECEIVE"));
    BroadcastRegistry.local().register(this, this.notificationActionReceiver, new IntentFilter(
        "com.garbenor.intent.NOTIFICATION_ACTION"));
    BroadcastRegistry.local().register(this, refreshSyncReceiver, new IntentFilter(
        "com.garbenor.migraineapp.refresh.sync"));

    // Send the user back to the launcher if a new login is required
    MigraineService service = MigraineServiceFactory.getMigraineService();
    if (service.currentLoginRequirement() != LoginRequirement.NONE) {
      launchActivity(this, LauncherActivity.class);
      Toast.makeText(this, R.string.relogin_toast_message, Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    AppStatusHelper.checkAppStatus(this);
    refreshSleepHabit();
    showWhatsNewIfUpdated();
    refreshNotificationCount();
    showQuestionDialogIfNeeded();
    refreshMeTabFragment();
    // Marks the current intent as handled; onNewIntent resets the flag for the next intent.
    firstTimeIntentConsumed = true;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outState) {
    super.onSaveInstanceState(savedInstanceState, outState);
    // Both save variants store the consumed flag under the same key.
    savedInstanceState.putBoolean(FIRST_TIME_INTENT_CONSUME_STATE, firstTimeIntentConsumed);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Pending joins are checked on every start, not only on creation.
    processJoiningPreferences();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean(FIRST_TIME_INTENT_CONSUME_STATE, firstTimeIntentConsumed);
  }

  private static final String EXTRA_SHOW_EVENT_NOT_EXIST_DIALOG =
          "EXTRA_SHOW_EVENT_NOT_EXIST_DIALOG";

  private void showEventNotExistDialogIfRequested() {
    // Shows an alert with only an OK button when the intent asks for it and has not yet been
    // consumed.
    if (!firstTimeIntentConsumed &&
            getIntent().getBooleanExtra(EXTRA_SHOW_EVENT_NOT_EXIST_DIALOG, false)) {
      DialogUtils.showAlertDialog(this,
              null,
              getString(R.string.text_ok),
              null,
              getString(R.string.entry_not_exists_error_message),
              false,
              null,
              false);
    }
  }

  private void handleExportDialogIfRequested() {
    // Unlike onNewIntent, the onCreate path can run both the export and pressure-card handlers for
    // one intent.
    if (getIntent().hasExtra("open_export_dialog")) {
      handleExportDialogIntent(getIntent());
    }
  }

  /**
   * With a pending question, Yes sets the disable preference to true, cancels the notification and
   * logs the yes event; No only marks the question answered and logs the no event. Without a
   * pending question, a notification id extra alone still cancels that notification, and -1 means
   * there is none.
   */
  private void showQuestionDialogIfNeeded() {
    Intent intent = getIntent();
    if (hasPendingQuestion()) {
      String question = intent.getStringExtra("dialog_question_text");
      // The default 0 never applies here, because hasPendingQuestion requires this extra.
      final int notificationID = intent.getIntExtra("notification_to_cancel_id", 0);
      final String disablePref = intent.getStringExtra("notification_disable_pref");
      final String yesEvent = intent.getStringExtra("notification_an_event_yes");
      final String noEvent = intent.getStringExtra("notification_an_event_no");

      YesNoDialogListener listener = new YesNoDialogListener() {

        @Override
        public void onYesClick() {
          setPreferenceFlag(disablePref);
          cancelNotification(notificationID);
          questionAnswered = true;
          if (yesEvent != null) {
            AnalyticsTracker.trackEvent(MainScreenActivity.this, yesEvent);
          }
        }

        @Override
        public void onNoClick() {
          questionAnswered = true;
          if (noEvent != null) {
            AnalyticsTracker.trackEvent(MainScreenActivity.this, noEvent);
          }
        }
      };

      questionDialog = DialogUtils.showConfirmDialog(
          this, getString(R.string.text_confirm_lowercase),
          getString(R.string.text_yes),
          getString(R.string.text_no),
          question, false, listener);
    } else {
      int notificationID = intent.getIntExtra("notification_to_cancel_id", -1);

      if (notificationID != -1) {
        cancelNotification(notificationID);
      }
    }
  }

  /**
   * Looks up the sleep habit in the background and hands it to SleepDetectionScheduler. A failure
   * is only logged.
   */
  private void refreshSleepHabit() {
    ServiceAsyncTask<Void, Void> sleepHabitTask = new ServiceAsyncTask<Void, Void>(this) {
      @Override
      protected Void doInBackground(Void... voids) {
        MigraineService service = MigraineServiceFactory.getMigraineService();
        SleepDetectionScheduler.schedule(service.findSleepHabit());
        return null;
      }

      @Override
      protected void onSuccess(Void v) {
        // Ignored
      }

      @Override
      public void onError(Exception exception) {
        MainApplication.logError(TAG, exception);
      }
    };
    sleepHabitTask.executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * newCount goes straight to the badge, including the zero that setUpToolbar passes before any
   * fetch completes.
   */
  private void updateNotificationBadge(int newCount) {
    if (badgeView == null) {
      badgeView = new HLBadgeView(this);
      badgeView.attachTo(binding.toolbarLayout.notificationBell);
    }

    badgeView.setHLBadgeValue(newCount);
  }

  /**
   * Writes true under the given key in default preferences, asynchronously through apply.
   */
  private void setPreferenceFlag(String preferenceKey) {
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(MainScreenActivity.this);
    SharedPreferences.Editor edit = sharedPreferences.edit();
    edit.putBoolean(preferenceKey, true);
    edit.apply();
  }

  /**
   * Sets up the navigation drawer.
   */
  private void setUpDrawer() {
    navigationDrawerFragment.setupDrawer(
        R.id.navigation_drawer,
        (DrawerLayout) findViewById(R.id.drawer_layout),
        binding.toolbarLayout.toolbar);
  }
}
