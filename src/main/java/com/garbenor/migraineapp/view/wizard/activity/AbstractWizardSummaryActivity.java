/*
 * Shows one MigraineEvent as a column of tappable sections and sends each tap either to an edit
 * step started for a result, or to a weather, pressure or menstruation flow. The edit steps hand
 * back a copy of the event, and onActivityResult moves only the fields that step edits into the
 * shared event field before redrawing the affected sections. Subclasses supply the event through
 * loadEventFromBundle or loadEventByClientId; both end in bindEvent, which snapshots originalEvent
 * and draws every section. Weather, pressure, saving and deleting run as background tasks on
 * MigraineService.EXECUTOR and read or change that same event field. Two receivers, registered in
 * onResume and removed in onPause, reload weather and pressure when the device comes back online
 * and re-read the event after a sync.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Sets;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.CustomTypefaceSpan;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.WizardStepNames;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.DaysFormatter;
import com.garbenor.migraineapp.util.PressureUtil;
import com.garbenor.migraineapp.util.SnackbarUtil;
import com.garbenor.migraineapp.util.LocationPermissions;
import com.garbenor.migraineapp.util.UrlLauncher;
import com.garbenor.migraineapp.view.activity.healthevent.HealthEventRecordActivity;
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity;
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity;
import com.garbenor.migraineapp.view.activity.BaseActivity;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.migraineapp.view.widget.WeatherView;
import com.garbenor.migraineapp.view.wizard.helper.ReliefWizardChecker;
import com.garbenor.migraineapp.view.wizard.helper.SymptomWizardChecker;
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider;
import com.garbenor.service.migraine.MenstruationHelperKt;
import com.garbenor.service.migraine.Messages;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.SleepHelperKt;
import com.garbenor.service.migraine.impl.TranslationUtils;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import analytics.Analytics;
import analytics.EventLogger;
import app.listener.AnimatedDialogListener;
import broadcast.BroadcastManagers;
import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import migraine.wizard.MigraineWizard;

import java.text.DateFormat;

import org.json.JSONException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import services.common.Coordinate;
import services.common.MeasurementSystem;
import services.common.Pressure;
import services.common.Tuple;
import services.common.ValidatedEntity;
import services.common.Weather;
import services.event.Event;
import services.migraine.MedicationIntake;
import services.migraine.MenstrualCycleStatus;
import services.migraine.MigraineEvent;
import services.migraine.MigraineSleepInfo;
import com.garbenor.service.migraine.PainPosition;
import services.migraine.health.history.HealthEventType;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.migrainerel.SymptomRelation;
import services.migraine.pressure.PressureModel;
import services.migraine.pressure.PressureVariationType;
import services.migraine.util.NamedPatientCustomizableNameUtil;
import services.migraine.wizard.WizardStepType;

import utils.StringUtils;

/**
 * The Migraine Summary Step for Migraine Wizard.
 */
public abstract class AbstractWizardSummaryActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Summary screen of the migraine wizard. It shows every recorded field of one MigraineEvent,
   * opens the matching step for editing, and saves or deletes the event. It has two modes. When
   * wizardStarted is true, all writes go through the MigraineWizard singleton. Otherwise the event
   * is recorded directly through MigraineService.
   */
  public static final String TAG = AbstractWizardSummaryActivity.class.getName();
  /**
   * Five minutes in milliseconds, 300000.
   */
  private static final long MAX_LOCATION_FETCHING_TIME = TimeUnit.MINUTES.toMillis(5);

  // views
  private LinearLayout nextButton;
  /**
   * Relabelled as the delete action in bindViews; its click opens the delete confirmation dialog.
   */
  private LinearLayout bottomLeftButton;
  /**
   * The four duration cells all route to request code 11, so a tap anywhere in the duration row
   * opens the same period step.
   */
  private LinearLayout durationLeft;
  private LinearLayout durationStart;
  private LinearLayout durationEnd;
  private LinearLayout durationDuration;
  private TextView durationText = null;
  private TextView startTimeText;
  private TextView startDateText;
  private TextView endTimeText;
  private TextView endDateText;

  /**
   * The content inside the scroll view; checkScrollable compares its height with the scroll view
   * to decide whether the down arrow is needed.
   */
  private LinearLayout summaryContent;

  /**
   * Each section is a pair: the left frame carries the filled or empty background, and the right
   * container holds the text. onClick routes both halves to the same edit step.
   */
  private View painLocationLeft;
  private LinearLayout painLocationRight;
  private View intensityLeft;
  private LinearLayout intensityRight;
  private View triggersLeft;
  private LinearLayout triggersRight;
  private View reliefActionLeft;
  private LinearLayout reliefActionRight;
  private View medicationLeft;
  private LinearLayout medicationRight;
  private View locationLeft;
  private LinearLayout locationRight;
  private View auraLeft;
  private LinearLayout auraRight;
  private View symptomsLeft;
  private LinearLayout symptomsRight;
  private LinearLayout bothersomeSymptomRight;
  /**
   * Turned orange by applyFieldState when no bothersome symptom is set, and gray-blue once one is.
   */
  private TextView betaBadge;
  /**
   * Wraps the whole bothersome-symptom section; refreshField(7) hides it when SymptomWizardChecker
   * reports the step as disabled for this event.
   */
  private View bothersomeLayout;
  private View bothersomeSymptomLeft;
  private View affectActivitiesLeft;
  private LinearLayout affectActivitiesRight;
  private View menstrualCycleLeft;
  /**
   * Hidden by bindEvent until the background profile check finishes, and shown only if that check
   * does not return false.
   */
  private View menstrualCycleRoot;
  private LinearLayout menstrualCycleRight;
  /**
   * Holds the four helpfulness rows. It is hidden when the event has neither relief actions nor
   * medication intakes, and reliefsEmptyText is shown in its place.
   */
  private LinearLayout scaleLayout;
  private LinearLayout helpfulLayout;
  private LinearLayout somewhatHelpfulLayout;
  private LinearLayout notHelpfulLayout;
  private LinearLayout notSureLayout;
  private TextView reliefsEmptyText;
  private View reliefLeft;
  private LinearLayout reliefRight;
  private View notesLeft;
  private LinearLayout notesRight;
  private LinearLayout weatherLeft;
  private LinearLayout weatherRight;

  /**
   * One editable indicator shared by all four helpfulness rows, so whichever row applies its state
   * last decides how the indicator looks.
   */
  private TextView reliefsIndicator;
  private View reliefsSplit;

  private TextView helpfulText;
  private TextView somewhatHelpfulText;
  private TextView notHelpfulText;
  private TextView notSureText;
  private View attackTypesLeft;
  private LinearLayout attackTypesRight;
  private View priorSleepLeft;
  private LinearLayout priorSleepRight;

  /**
   * Pressure section root, shown or hidden by updatePressure according to the pressure feature
   * flag.
   */
  private LinearLayout pressureSummary;
  private View pressureLeft;
  private LinearLayout pressureRight;
  /**
   * The fetching spinner layout and pressureVariationText are shown one at a time:
   * showPressureFetching shows the spinner, while showPressure and showPressureMessage show the
   * text.
   */
  private LinearLayout pressureFetchingLayout;
  private TextView pressureVariationText;

  private WeatherView weatherView;

  // Dialogs
  private Dialog deleteDialog = null;
  /**
   * Held so onDestroy can dismiss the dialog if it is still showing when the activity goes away.
   */
  private Dialog confirmDialog = null;

  // event
  protected MigraineEvent event;
  /**
   * Clone of event taken in bindEvent. Outside the wizard, saveMigraine passes it to EventLogger
   * together with the edited event so the changes between the two can be logged.
   */
  protected MigraineEvent originalEvent;

  /**
   * Read once from the WIZARD_STARTED intent extra, defaulting to false. It decides whether saves,
   * deletes, back presses and dirty marking go through MigraineWizard or straight through
   * MigraineService.
   */
  protected boolean wizardStarted;
  /**
   * Last online state seen by connectivityReceiver.
   */
  private boolean connected;

  /**
   * Acts only when the device is online and an event is bound. It reloads weather only while the
   * weather view is showing a message rather than data, and it always re-resolves pressure through
   * updatePressure.
   */
  private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isNewConnected = DeviceInfo.getDeviceInfoFetcher(AbstractWizardSummaryActivity.this).isOnline();
      if (isNewConnected) {
        if (event != null) {
          if (weatherView.isShowingMessage()) {
            loadWeather(event.getCoordinate());
          }
          updatePressure();
        }
      }
      connected = isNewConnected;
    }
  };

  /**
   * Last weather task started. It is cleared after weather is shown, or after an error other than
   * NotPersistedException. It stays set when the lookup returns no weather, and a later bind that
   * finds it set skips starting a new load.
   */
  private ServiceAsyncTask<Void, Weather> weatherTask;

  private View menstruationLeft;
  private LinearLayout menstruationRight;
  private LinearLayout menstruationRoot;

  /**
   * Re-reads the event by client id after a local sync broadcast, with resetMap true so the screen
   * is rebound. It does nothing when the screen is not visible or no event is loaded yet.
   */
  private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (!isVisible() || event == null) {
        return;
      }
      loadEventByClientId(event.getClientId(), true);
    }
  };
  /**
   * Starts false. onResume flips it whenever the live subscription state differs, so a subscribed
   * user's first resume turns it to true and refreshes the menstruation and pressure sections
   * once.
   */
  private boolean subscriber;
  private ImageView downSlideArrow;
  private ScrollView summaryScrollView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // No event is bound here. Sections show data only after a subclass calls loadEventFromBundle
    // or loadEventByClientId, which both lead to bindEvent.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_summary_wizard_step);

    DeviceInfo.getDeviceInfoFetcher(this).isOnline();

    // Must be read before any save, delete or back press, since all of those branch on this flag.
    wizardStarted = getIntent().getBooleanExtra("WIZARD_STARTED", false);

    bindViews();
    setClickListeners();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // In wizard mode the event is written through MigraineWizard, so only the standalone event goes
    // into the saved state.
    if (!wizardStarted) {
      outState.putSerializable("MIGRAINE_EVENT", event);
    }
    // The consumed-intent flag is saved in both modes, so after recreation the subclass can tell
    // whether it already handled its launch intent.
    outState.putBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT", hasConsumedIntent());
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Only the standalone event is restored here, and nothing is redrawn; rebinding is left to
    // loadEventFromBundle or loadEventByClientId.
    super.onRestoreInstanceState(savedInstanceState);
    if (!wizardStarted) {
      event = (MigraineEvent) savedInstanceState.getSerializable("MIGRAINE_EVENT");
    }
    restoreConsumedIntent(savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT"));
  }

  /**
   * Receives the flag saved in onSaveInstanceState; it pairs with hasConsumedIntent, which
   * supplies the value to save.
   */
  protected abstract void restoreConsumedIntent(boolean extracted);

  protected abstract boolean hasConsumedIntent();

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both dialogs are dismissed so neither stays attached to a destroyed activity.
    if (deleteDialog != null && deleteDialog.isShowing()) {
      deleteDialog.dismiss();
    }
    if (confirmDialog != null && confirmDialog.isShowing()) {
      confirmDialog.dismiss();
    }
  }

  @Override
  public void onPause() {
    // Unregistering here, and registering again in onResume, keeps both receivers active only
    // while the screen is in the foreground.
    BroadcastManagers.getLocalBroadcastManager().unregister(this, syncReceiver);
    BroadcastManagers.getGlobalBroadcastManager().unregister(this, connectivityReceiver);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Uses the live subscription state rather than the cached field. The sections are refreshed
    // only when the state changed since the last resume.
    boolean isSubscribeRightNow = SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed();
    if (isSubscribeRightNow != subscriber) {
      subscriber = !subscriber;
      updateMenstruationSection();
      updatePressure();
    }
    // Receivers are registered after the refresh above. Connectivity uses the system broadcast;
    // the sync refresh uses the app's local broadcast action.
    BroadcastManagers.getGlobalBroadcastManager().register(this, connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    BroadcastManagers.getLocalBroadcastManager().register(this, syncReceiver, new IntentFilter("com.garbenor.migraineapp.refresh.sync"));
  }

  @Override
  public void onClick(View v) {
    // Maps each tapped view id to a request code. Those same codes are used by openEditStep to
    // choose the step and by onActivityResult to choose which fields to copy back.
    int id = v.getId();
    if (id == R.id.linear_next) {
      onNextClicked();
    } else if (id == R.id.linear_bottom_left_side_button) {
      onDeleteClicked();
    } else if (id == R.id.linear_duration_left
        || id == R.id.linear_duration_start
        || id == R.id.linear_duration_end
        || id == R.id.linear_duration_duration) {
      // Request code 11 opens the migraine period step, which edits start time, end time, time
      // zones and the unsure flags.
      openEditStep(11);
    } else if (id == R.id.linear_pain_location_left
        || id == R.id.linear_pain_location_right) {
      openEditStep(12);
    } else if (id == R.id.linear_intensity_left
        || id == R.id.linear_intensity_right) {
      openEditStep(13);
    } else if (id == R.id.linear_triggers_left
        || id == R.id.linear_triggers_right) {
      openEditStep(1);
    } else if (id == R.id.linear_relief_action
        || id == R.id.linear_relief_action_right) {
      openEditStep(2);
    } else if (id == R.id.linear_medication
        || id == R.id.linear_medication_right) {
      openEditStep(3);
    } else if (id == R.id.linear_location_left
        || id == R.id.linear_location_right) {
      openEditStep(4);
    } else if (id == R.id.linear_aura_left
        || id == R.id.linear_aura_right) {
      openEditStep(5);
    } else if (id == R.id.linear_symptoms_left
        || id == R.id.linear_symptoms_right) {
      openEditStep(6);
    } else if (id == R.id.linear_bothersome_symptom_left
        || id == R.id.linear_bothsersome_symptom_right) {
      openEditStep(7);
    } else if (id == R.id.linear_affect_activities_left
        || id == R.id.linear_affect_activities_right) {
      openEditStep(8);
    } else if (id == R.id.linear_menstrual_cycle_left
        || id == R.id.linear_menstrual_cycle_right) {
      openEditStep(10);
    } else if (id == R.id.linear_relief_left
        || id == R.id.linear_relief_right) {
      openEditStep(9);
    } else if (id == R.id.linear_notes_left
        || id == R.id.linear_notes_right) {
      openEditStep(14);
    } else if (id == R.id.linear_weather_left
        || id == R.id.linear_weather_right) {
      // Weather taps do not open an edit step; they go through the location permission and picker
      // flow in onWeatherClicked.
      onWeatherClicked();
    } else if (id == R.id.frame_pressure_left
        || id == R.id.linear_pressure_right) {
      // Pressure taps either open the subscription page or fall through to the same location flow
      // as weather.
      onPressureClicked();
    } else if (id == R.id.linear_attack_types_left
        || id == R.id.linear_attack_types_right) {
      openEditStep(16);
    } else if (id == R.id.linear_prior_sleep_left
        || id == R.id.linear_prior_sleep_right) {
      openEditStep(18);
    } else if (id == R.id.frame_menstruation_left
        || id == R.id.linear_menstruation_right) {
      // Menstruation taps either open the subscription page or reach edit code 19, depending on
      // subscription and whether a period event is linked.
      onMenstruationClicked();
    } else if (id == R.id.down_slide_arrow) {
      // Posted so the scroll runs after any pending layout pass.
      summaryScrollView.post(() -> scrollToBottom());
    }
  }

  @Override
  public void finish() {
    // When this screen is the only activity in its task, the main screen is started first, so
    // finishing does not leave the app.
    if (isTaskRoot()) {
      launch(MainScreenActivity.createStartIntent(this));
    }
    super.finish();
  }

  private void bindViews() {
    // title
    TextView titleText = findViewById(R.id.text_view_title);
    // Titles take their text from WizardStepNames by step type, so each summary label matches the
    // heading of the step it opens.
    titleText.setTypeface(AsapFont.BOLD.getTypeFace());

    // next
    TextView nextText = findViewById(R.id.text_view_next);
    nextText.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView nextSubText = findViewById(R.id.text_view_next_sub);
    nextSubText.setTypeface(AsapFont.BOLD.getTypeFace());
    nextButton = findViewById(R.id.linear_next);
    bottomLeftButton = findViewById(R.id.linear_bottom_left_side_button);
    TextView bottomLeftText = findViewById(R.id.tv_bottem_left_side_button);
    ImageView bottomLeftIcon = findViewById(R.id.imageview_bottem_left_side_button);

    // summary content
    summaryContent = findViewById(R.id.linear_summary_content);

    // summary
    durationLeft = findViewById(R.id.linear_duration_left);
    durationStart = findViewById(R.id.linear_duration_start);
    durationEnd = findViewById(R.id.linear_duration_end);
    durationDuration = findViewById(R.id.linear_duration_duration);

    painLocationLeft = findViewById(R.id.linear_pain_location_left);
    painLocationRight = findViewById(R.id.linear_pain_location_right);
    intensityLeft = findViewById(R.id.linear_intensity_left);
    intensityRight = findViewById(R.id.linear_intensity_right);
    triggersLeft = findViewById(R.id.linear_triggers_left);
    triggersRight = findViewById(R.id.linear_triggers_right);
    reliefActionLeft = findViewById(R.id.linear_relief_action);
    reliefActionRight = findViewById(R.id.linear_relief_action_right);
    medicationLeft = findViewById(R.id.linear_medication);
    medicationRight = findViewById(R.id.linear_medication_right);
    locationLeft = findViewById(R.id.linear_location_left);
    locationRight = findViewById(R.id.linear_location_right);
    auraLeft = findViewById(R.id.linear_aura_left);
    auraRight = findViewById(R.id.linear_aura_right);
    symptomsLeft = findViewById(R.id.linear_symptoms_left);
    symptomsRight = findViewById(R.id.linear_symptoms_right);
    bothersomeLayout = findViewById(R.id.layout_summary_bothersome);
    bothersomeSymptomLeft = findViewById(R.id.linear_bothersome_symptom_left);
    betaBadge = findViewById(R.id.text_view_beta);
    bothersomeSymptomRight = findViewById(R.id.linear_bothsersome_symptom_right);
    affectActivitiesLeft = findViewById(R.id.linear_affect_activities_left);
    affectActivitiesRight = findViewById(R.id.linear_affect_activities_right);
    menstrualCycleLeft = findViewById(R.id.linear_menstrual_cycle_left);
    menstrualCycleRight = findViewById(R.id.linear_menstrual_cycle_right);
    menstrualCycleRoot = findViewById(R.id.linear_menstrual_cycle_root);
    scaleLayout = findViewById(R.id.linear_scale);
    reliefLeft = findViewById(R.id.linear_relief_left);
    reliefRight = findViewById(R.id.linear_relief_right);
    helpfulLayout = findViewById(R.id.linear_helpful);
    somewhatHelpfulLayout = findViewById(R.id.linear_somewhat_helpful);
    notHelpfulLayout = findViewById(R.id.linear_not_helpful);
    notSureLayout = findViewById(R.id.linear_not_sure);
    reliefsIndicator = findViewById(R.id.reliefs_text_view_editable_indicator);
    reliefsSplit = findViewById(R.id.split_reliefs);
    notesLeft = findViewById(R.id.linear_notes_left);
    notesRight = findViewById(R.id.linear_notes_right);
    weatherLeft = findViewById(R.id.linear_weather_left);
    weatherRight = findViewById(R.id.linear_weather_right);
    attackTypesLeft = findViewById(R.id.linear_attack_types_left);
    attackTypesRight = findViewById(R.id.linear_attack_types_right);
    priorSleepLeft = findViewById(R.id.linear_prior_sleep_left);
    priorSleepRight = findViewById(R.id.linear_prior_sleep_right);

    // pressure
    pressureSummary = findViewById(R.id.linear_summary_pressure);
    pressureLeft = findViewById(R.id.frame_pressure_left);
    pressureRight = findViewById(R.id.linear_pressure_right);
    pressureFetchingLayout = findViewById(R.id.linear_pressure_fetching);
    pressureVariationText = findViewById(R.id.text_view_pressure_variation);
    TextView pressureFetchingText = findViewById(R.id.text_view_pressure_fetching);

    //menstruation
    menstruationLeft = findViewById(R.id.frame_menstruation_left);
    menstruationRight = findViewById(R.id.linear_menstruation_right);
    menstruationRoot = findViewById(R.id.linear_menstruation_root);

    // The menstruation frame always starts with the filled background; no code in this class
    // switches it to the empty style.
    menstruationLeft.setBackgroundResource(R.drawable.bg_dark_button);

    TextView durationTitle = findViewById(R.id.tv_summary_duration);
    durationTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.DURATION, this));
    durationTitle.setTypeface(AsapFont.BOLD.getTypeFace());

    TextView tvStart = findViewById(R.id.tv_start);
    tvStart.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView tvEnd = findViewById(R.id.tv_end);
    tvEnd.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView tvDuration = findViewById(R.id.tv_duration);
    tvDuration.setTypeface(AsapFont.BOLD.getTypeFace());

    TextView painLocationTitle = findViewById(R.id.tv_summary_pain_location);
    painLocationTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.PAIN_LOCATION, this));
    painLocationTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView intensityTitle = findViewById(R.id.tv_summary_intensity);
    intensityTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.PAIN_INTENSITY, this));
    intensityTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView triggersTitle = findViewById(R.id.tv_summary_triggers);
    triggersTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.TRIGGERS, this));
    triggersTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView reliefActionTitle = findViewById(R.id.text_summary_relief_action);
    reliefActionTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.RELIEFS, this));
    reliefActionTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView medicationTitle = findViewById(R.id.tv_summary_medication);
    medicationTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.MEDICATION, this));
    medicationTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView affectActivitiesTitle = findViewById(R.id.tv_summary_affect_activities);
    affectActivitiesTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.AFFECTED_ACTIVITIES, this));
    affectActivitiesTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView symptomsTitle = findViewById(R.id.tv_summary_symptoms);
    symptomsTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.SYMPTOMS, this));
    symptomsTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView bothersomeSymptomTitle = findViewById(R.id.tv_summary_bothersome_symptom);
    bothersomeSymptomTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.BOTHERSOME_SYMPTOM, this));
    bothersomeSymptomTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView attackTypesTitle = findViewById(R.id.tv_summary_attack_types);
    attackTypesTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.ATTACK_TYPE, this));
    attackTypesTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView auraTitle = findViewById(R.id.tv_view_aura);
    auraTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.AURA, this));
    auraTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView locationTitle = findViewById(R.id.tv_summary_location);
    locationTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.LOCATION, this));
    locationTitle.setTypeface(AsapFont.BOLD.getTypeFace());
    TextView notesTitle = findViewById(R.id.text_view_notes);
    notesTitle.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.NOTES, this));
    notesTitle.setTypeface(AsapFont.BOLD.getTypeFace());

    // the text
    startTimeText = findViewById(R.id.text_view_start_time);
    startTimeText.setTypeface(AsapFont.REGULAR.getTypeFace());
    startDateText = findViewById(R.id.text_view_start_date);
    startDateText.setTypeface(AsapFont.REGULAR.getTypeFace());
    endTimeText = findViewById(R.id.text_view_end_time);
    endTimeText.setTypeface(AsapFont.REGULAR.getTypeFace());
    endDateText = findViewById(R.id.text_view_end_date);
    endDateText.setTypeface(AsapFont.REGULAR.getTypeFace());
    durationText = findViewById(R.id.text_view_duration);
    durationText.setTypeface(AsapFont.REGULAR.getTypeFace());
    reliefsEmptyText = findViewById(R.id.text_view_reliefs_empty_content);
    reliefsEmptyText.setTypeface(AsapFont.REGULAR.getTypeFace());
    helpfulText = findViewById(R.id.text_view_helpful);
    helpfulText.setText(WizardStepNames.getWizardStepNameForType(WizardStepType.HELPFUL_SCALE, this));
    helpfulText.setTypeface(AsapFont.REGULAR.getTypeFace());
    somewhatHelpfulText = findViewById(R.id.text_view_somewhat_helpful);
    somewhatHelpfulText.setTypeface(AsapFont.REGULAR.getTypeFace());
    notHelpfulText = findViewById(R.id.text_view_not_helpful);
    notHelpfulText.setTypeface(AsapFont.REGULAR.getTypeFace());
    notSureText = findViewById(R.id.text_view_not_sure);
    notSureText.setTypeface(AsapFont.REGULAR.getTypeFace());

    TextView tvSummaryPriorSleep = findViewById(R.id.tv_summary_prior_sleep);
    tvSummaryPriorSleep.setTypeface(AsapFont.BOLD.getTypeFace());
    weatherView = findViewById(R.id.weather_view);

    // strings
    getString(R.string.text_summary);
    String title = getString(R.string.text_summary_title);

    // The duration frame is marked selected from the start, which gives it the selected drawable
    // state.
    durationLeft.setSelected(true);

    nextSubText.setVisibility(View.GONE);
    nextText.setText(getString(R.string.text_confirm));
    titleText.setText(title);
    bottomLeftText.setText(getString(R.string.text_delete_migraine));
    bottomLeftText.setTypeface(AsapFont.BOLD.getTypeFace());
    bottomLeftText.setTextSize(14);
    bottomLeftIcon.setImageResource(R.drawable.icn_ab_delete);
    LinearLayout linear = findViewById(R.id.linear_next);
    // A weight of 3 on the confirm button widens it within the bottom bar next to the delete
    // button.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linear.getLayoutParams();
    layoutParams.weight = 3f;
    downSlideArrow = findViewById(R.id.down_slide_arrow);
    // The arrow starts hidden and is checked after a 500 ms delay, once layout has measured the
    // scroll view and its content.
    downSlideArrow.setVisibility(View.GONE);
    summaryScrollView = findViewById(R.id.summary_scroll_view);
    summaryScrollView.postDelayed(() -> checkScrollable(), 500);
  }

  /**
   * Shows the arrow and installs the scroll listener only when the content is taller than the
   * visible area. Short summaries never get the listener, so the arrow stays hidden for good.
   */
  private void checkScrollable() {
    if (summaryScrollView.getHeight() < summaryContent.getHeight()) {
      downSlideArrow.setVisibility(View.VISIBLE);
      summaryScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateScrollArrow());
    }
  }

  private void updateScrollArrow() {
    // Distance in pixels between the bottom of the content and the bottom of the visible area.
    // With content bottom 2000, viewport height 800 and scrollY 1200, diff is 0 and the arrow
    // hides; at scrollY 1000 it is 200 and the arrow shows.
    int diff = (summaryContent.getBottom()
        - (summaryScrollView.getHeight() + summaryScrollView.getScrollY()));
    if (diff == 0) {
      downSlideArrow.setVisibility(View.GONE);
      downSlideArrow.setAnimation(null);
    } else {
      // The reveal animation is attached only when the arrow goes from hidden to shown, so it does
      // not restart on every scroll tick.
      if (downSlideArrow.getVisibility() == View.GONE) {
        downSlideArrow.setAnimation(createRevealAnimation());
        downSlideArrow.setVisibility(View.VISIBLE);
      }
    }
  }

  private void scrollToBottom() {
    // Integer.MAX_VALUE works as "the end" because the scroll view clamps the target to its
    // maximum scroll position.
    summaryScrollView.smoothScrollTo(0, Integer.MAX_VALUE);
  }

  /**
   * Registers this activity as the listener for every section half, the confirm and delete
   * buttons, the scroll arrow and the pressure and menstruation cells; onClick tells them apart by
   * view id.
   */
  private void setClickListeners() {
    nextButton.setOnClickListener(this);
    bottomLeftButton.setOnClickListener(this);
    durationLeft.setOnClickListener(this);
    durationStart.setOnClickListener(this);
    durationEnd.setOnClickListener(this);
    durationDuration.setOnClickListener(this);

    painLocationLeft.setOnClickListener(this);
    painLocationRight.setOnClickListener(this);
    intensityLeft.setOnClickListener(this);
    intensityRight.setOnClickListener(this);
    triggersLeft.setOnClickListener(this);
    triggersRight.setOnClickListener(this);
    reliefActionLeft.setOnClickListener(this);
    reliefActionRight.setOnClickListener(this);
    medicationLeft.setOnClickListener(this);
    medicationRight.setOnClickListener(this);
    locationLeft.setOnClickListener(this);
    locationRight.setOnClickListener(this);
    auraLeft.setOnClickListener(this);
    auraRight.setOnClickListener(this);
    symptomsLeft.setOnClickListener(this);
    symptomsRight.setOnClickListener(this);
    bothersomeSymptomLeft.setOnClickListener(this);
    bothersomeSymptomRight.setOnClickListener(this);
    affectActivitiesLeft.setOnClickListener(this);
    affectActivitiesRight.setOnClickListener(this);
    menstrualCycleLeft.setOnClickListener(this);
    menstrualCycleRight.setOnClickListener(this);
    reliefLeft.setOnClickListener(this);
    reliefRight.setOnClickListener(this);
    notesLeft.setOnClickListener(this);
    notesRight.setOnClickListener(this);
    weatherLeft.setOnClickListener(this);
    weatherRight.setOnClickListener(this);
    attackTypesLeft.setOnClickListener(this);
    attackTypesRight.setOnClickListener(this);
    priorSleepLeft.setOnClickListener(this);
    priorSleepRight.setOnClickListener(this);
    downSlideArrow.setOnClickListener(this);

    pressureLeft.setOnClickListener(this);
    pressureRight.setOnClickListener(this);
    menstruationLeft.setOnClickListener(this);
    menstruationRight.setOnClickListener(this);
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  private void refreshField(int field) {
    List<String> content = new ArrayList<String>();
    TextView textView = null;
    View frame = null;
    // The intensity view first switches to its graphic and filled state, and only the default
    // branch below reverts to the empty text placeholder.
    if (field == 13) {
      LinearLayout linearIntensityContent = findViewById(R.id.linear_intensity_content);
      TextView intensityDes = findViewById(R.id.text_view_intensity);
      TextView indicator = ((LinearLayout) intensityDes.getParent()).findViewById(R.id.text_view_editable_indicator);
      intensityDes.setVisibility(View.GONE);
      linearIntensityContent.setVisibility(View.VISIBLE);
      markFilled(indicator);
      intensityLeft.setBackgroundResource(R.drawable.bg_dark_button);

      // -1 when no intensity has been entered
      int intensity = (event.getPainIntensityRelationValue() != null)
          ? event.getPainIntensityRelationValue()
          : -1;
      // Values 0 to 10 each select the matching intensity drawable; for example, 7 selects level
      // 7. Any other value, including the -1 used for a missing intensity, restores the
      // placeholder text and the empty style.
      switch (intensity) {
        case 0:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_0);
          break;
        case 1:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_1);
          break;
        case 2:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_2);
          break;
        case 3:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_3);
          break;
        case 4:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_4);
          break;
        case 5:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_5);
          break;
        case 6:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_6);
          break;
        case 7:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_7);
          break;
        case 8:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_8);
          break;
        case 9:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_9);
          break;
        case 10:
          linearIntensityContent.setBackgroundResource(R.drawable.ic_intensity_level_10);
          break;
        default:
          intensityDes.setVisibility(View.VISIBLE);
          linearIntensityContent.setVisibility(View.GONE);
          markEmpty(indicator);
          intensityDes.setTextAppearance(this, R.style.default_textview_summary_content_not_entered);
          intensityLeft.setBackgroundResource(R.drawable.bg_skip_button);
          intensityDes.setTypeface(AsapFont.REGULAR.getTypeFace());
          break;
      }
      return;
    } else if (field == 1) {
      content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(event.getTriggers());
      textView = findViewById(R.id.text_view_triggers);
      frame = triggersLeft;
    } else if (field == 2) {
      // Relief actions are stored as a map, so only the values are collected into a set before
      // names are looked up.
      content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(Sets.newHashSet(event.getPainReliefActions().values()));
      textView = findViewById(R.id.text_view_relief_action);
      frame = reliefActionLeft;
    } else if (field == 3) {
      // Medication intakes are described with their full localized description instead of just a
      // name.
      content = describeIntakes(Sets.newHashSet(event.getMedicationIntakes().values()));
      textView = findViewById(R.id.text_view_medication);
      frame = medicationLeft;
    } else if (field == 4) {
      // A single optional location gives a list with zero or one entry; an empty list produces the
      // placeholder.
      if (event.getLocation() != null) {
        content.add(NamedPatientCustomizableNameUtil.getLocaledNpcName(event.getLocation()));
      }
      textView = findViewById(R.id.text_view_location);
      frame = locationLeft;
    } else if (field == 5) {
      content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(event.getAuras());
      textView = findViewById(R.id.text_view_aura);
      frame = auraLeft;
    } else if (field == 6) {
      content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(event.getSymptoms());
      textView = findViewById(R.id.text_view_symptoms);
      frame = symptomsLeft;
    } else if (field == 7) {
      // When the checker disables the step, the section is hidden and textView stays null, so the
      // method returns without touching the text.
      if (new SymptomWizardChecker(this).isStepEnabled(event)) {
        bothersomeLayout.setVisibility(View.VISIBLE);
        Set<SymptomRelation> bothersomes = new HashSet<>();
        if (event.getBothersomeSymptom() != null) {
          bothersomes.add(event.getBothersomeSymptom());
        }
        content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(bothersomes);
        textView = findViewById(R.id.text_view_bothersome_symptom);
        frame = bothersomeSymptomLeft;
      } else {
        bothersomeLayout.setVisibility(View.GONE);
      }
    } else if (field == 16) {
      content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(event.getAttackTypes());
      textView = findViewById(R.id.text_view_attack_types);
      frame = attackTypesLeft;
    } else if (field == 8) {
      content = NamedPatientCustomizableNameUtil.getLocaledNpcNames(event.getAffectedActivities());
      textView = findViewById(R.id.text_view_affect_activities);
      frame = affectActivitiesLeft;
    } else if (field == 10) {
      // YES, SOON and NO each map to a localized word. Any other status, or none, leaves content
      // empty so the placeholder is shown.
      if (event.getMenstrualCycleStatusRelationValue() != null) {
        if (event.getMenstrualCycleStatusRelationValue() == MenstrualCycleStatus.YES) {
          content.add(getResources().getString(R.string.text_yes));
        } else if (event.getMenstrualCycleStatusRelationValue() == MenstrualCycleStatus.SOON) {
          content.add(getResources().getString(R.string.text_soon));
        } else if (event.getMenstrualCycleStatusRelationValue() == MenstrualCycleStatus.NO) {
          content.add(getResources().getString(R.string.text_no));
        }
      }
      textView = findViewById(R.id.text_view_menstrual_cycle);
      frame = menstrualCycleLeft;
    } else if (field == 9) {
      // When the relief scale step is enabled, the section, its right half and the divider are
      // shown. Null maps on the event are treated as empty collections.
      if (new ReliefWizardChecker(this).isStepEnabled(event)) {
        reliefLeft.setVisibility(View.VISIBLE);
        reliefRight.setVisibility(View.VISIBLE);
        reliefsSplit.setVisibility(View.VISIBLE);
        Collection<PainReliefActionRelation> reliefs = (event.getPainReliefActions() != null)
            ? Sets.newHashSet(event.getPainReliefActions().values())
            : new HashSet<>();
        Collection<MedicationIntake> intakes = (event.getMedicationIntakes() != null)
            ? Sets.newHashSet(event.getMedicationIntakes().values())
            : new HashSet<>();
        // With neither reliefs nor intakes, the scale rows are hidden and the empty text gets the
        // placeholder style through applyFieldState.
        if (reliefs.isEmpty() && intakes.isEmpty()) {
          scaleLayout.setVisibility(View.GONE);
          reliefsEmptyText.setVisibility(View.VISIBLE);
          applyFieldState("", reliefsEmptyText, reliefLeft, reliefsIndicator);
        } else {
          scaleLayout.setVisibility(View.VISIBLE);
          reliefsEmptyText.setVisibility(View.GONE);
          // Each non-empty row reapplies its state to reliefLeft and the shared indicator. The
          // frame therefore ends in the filled style unless any unsure entry exists, in which case
          // applyFieldState keeps it in the skip style.
          showListSummary(getHelpfulSummaries(), helpfulLayout, helpfulText);
          showListSummary(getSomewhatHelpfulSummaries(), somewhatHelpfulLayout, somewhatHelpfulText);
          showListSummary(getUnhelpfulSummaries(), notHelpfulLayout, notHelpfulText);
          showListSummary(getUnsureSummaries(), notSureLayout, notSureText);
        }
      } else {
        reliefLeft.setVisibility(View.GONE);
        reliefRight.setVisibility(View.GONE);
        reliefsSplit.setVisibility(View.GONE);
      }
      return;
    } else if (field == 12) {
      // Pain positions are localized with the device's default locale.
      content = PainPosition.getLocalizedNames(event.getPainPositionRelationValueSet(), Locale.getDefault());
      textView = findViewById(R.id.text_view_pain_location);
      frame = painLocationLeft;
    } else if (field == 14) {
      if (event.getUserNotes() != null) {
        content.add(event.getUserNotes());
      }
      textView = findViewById(R.id.text_view_notes);
      frame = notesLeft;
    } else if (field == 18) {
      // formatSleep returns null when no prior sleep is attached, which leaves content empty and
      // shows the prior-sleep placeholder.
      String sleepSummary = formatSleep(event.getPriorSleep());
      if (sleepSummary != null) {
        content.add(sleepSummary);
      }
      textView = findViewById(R.id.text_view_prior_sleep);
      frame = priorSleepLeft;
    }

    if (textView == null) {
      return;
    }

    textView.setTypeface(AsapFont.REGULAR.getTypeFace());

    // Joins the strings with comma and space and no trailing separator; for example, the list A,
    // B, C becomes "A, B, C". A null list yields an empty string, which selects the placeholder.
    StringBuilder builder = new StringBuilder();
    if (content != null) {
      for (int i = 0, size = content.size(); i < size; i++) {
        builder.append(content.get(i));
        if (i < size - 1) {
          builder.append(", ");
        }
      }
    }

    updateFieldText(builder.toString(), textView, frame);
  }

  private void updateFieldText(String value, TextView descriptionView, View frame) {
    // The indicator is looked up as a sibling inside the description's parent, so every section
    // layout must contain a view with this id next to its text.
    TextView indicator =
        ((LinearLayout) descriptionView.getParent()).findViewById(R.id.text_view_editable_indicator);
    applyFieldState(value, descriptionView, frame, indicator);
  }

  /**
   * An empty value picks a placeholder by which frame is passed in: notes, bothersome symptom and
   * prior sleep have their own prompts, and every other frame shows the generic "click to edit".
   * The frame, indicator and text then take the empty styles. A non-empty value takes the filled
   * styles, with the bothersome badge and relief-scale exceptions handled below.
   */
  private void applyFieldState(
      String value, TextView descriptionView, View frame, TextView indicator) {
    if (value.equalsIgnoreCase("")) {
      if (frame == notesLeft) {
        value = getString(R.string.text_notes_click_to_add);
      } else if (frame == bothersomeSymptomLeft) {
        value = getString(R.string.text_bothersome_symptom_title);
        betaBadge.setTextColor(getResources().getColor(R.color.orange));
      } else if (frame == priorSleepLeft) {
        value = getString(R.string.text_prior_sleep_click_to_add);
      } else {
        value = getString(R.string.text_click_here_to_edit);
      }
      descriptionView.setTextAppearance(this, R.style.default_textview_summary_content_not_entered);
      frame.setBackgroundResource(R.drawable.bg_skip_button);
      markEmpty(indicator);
    } else {
      descriptionView.setTextAppearance(this, R.style.default_textview_summary_content);
      frame.setBackgroundResource(R.drawable.bg_dark_button);
      markFilled(indicator);
      if (frame == bothersomeSymptomLeft) {
        betaBadge.setTextColor(getResources().getColor(R.color.gray_blue));
      } else if (frame == reliefLeft && getUnsureSummaries().size() > 0) {
        frame.setBackgroundResource(R.drawable.bg_skip_button);
        markEmpty(indicator);
      }
    }
    descriptionView.setTypeface(AsapFont.REGULAR.getTypeFace());
    descriptionView.setText(value);
  }

  /**
   * The typeface is set before the text appearance; both indicator helpers differ only in the
   * appearance style.
   */
  private void markFilled(TextView indicator) {
    indicator.setTypeface(AsapFont.REGULAR.getTypeFace());
    indicator.setTextAppearance(this, R.style.default_textview_summary_content_indicator);
  }

  private void markEmpty(TextView indicator) {
    indicator.setTypeface(AsapFont.REGULAR.getTypeFace());
    indicator.setTextAppearance(this, R.style.default_textview_summary_content_indicator_not_entered);
  }

  private String describeIntake(MedicationIntake intake) {
    return intake.getFullDescription(Locale.getDefault());
  }

  /**
   * Keeps the iteration order of the collection passed in. Callers pass HashSets, so the order of
   * the joined text is not fixed.
   */
  private List<String> describeIntakes(Collection<MedicationIntake> intakes) {
    List<String> descriptions = new ArrayList<>();
    for (MedicationIntake intake : intakes) {
      descriptions.add(describeIntake(intake));
    }
    return descriptions;
  }

  private void onNextClicked() {
    saveMigraine();
  }

  @SuppressLint("StaticFieldLeak")
  private void saveMigraine() {
    ServiceAsyncTask<Void, Map.Entry<ValidatedEntity<MigraineEvent>, Boolean>> task =
        new ServiceAsyncTask<Void, Map.Entry<ValidatedEntity<MigraineEvent>, Boolean>>(this) {
          private void onSaved(Boolean showRecordedDialog) {
            PreferenceManager.getDefaultSharedPreferences(AbstractWizardSummaryActivity.this).edit().apply();
            // When the rating reminder dialog is shown, the activity stays open behind it;
            // otherwise a success toast is shown and the screen finishes.
            if (showRecordedDialog) {
              try {
                confirmDialog = DialogUtils.showRatingReminderDialog(AbstractWizardSummaryActivity.this);
              } catch (JSONException e) {
                MainApplication.reportException(TAG, e);
              }
            } else {
              Toast.makeText(
                  AbstractWizardSummaryActivity.this, AbstractWizardSummaryActivity.this.getString(R.string.msg_record_migraine_success), Toast.LENGTH_SHORT)
                  .show();
              AbstractWizardSummaryActivity.this.finish();
            }
          }

          @Override
          protected Map.Entry<ValidatedEntity<MigraineEvent>, Boolean> doInBackground2(Void... params) throws JSONException {
            AnalyticsTracker.logEvent(AbstractWizardSummaryActivity.this, "wizard-summary-screen-click-confirm");
            if (event.getAttackTypes() == null || event.getAttackTypes().isEmpty()) {
              AnalyticsTracker.logEvent(AbstractWizardSummaryActivity.this, "wizard-summary-record-attack-without-attack-types");
            }
            // Cleared before either write path, so the stored event is recorded as confirmed.
            event.setUnconfirmed(false);
            ValidatedEntity<MigraineEvent> result;
            if (wizardStarted) {
              // The wizard is marked dirty before finish(false), so the final wizard state is
              // written even when no step changed anything.
              MigraineWizard.getWizard().markDirty();
              result = MigraineWizard.getWizard().finish(false);
            } else {
              result = MigraineServiceFactory.getMigraineService().recordMigraineEvent(event);
              EventLogger.getInstance().logMigraineChanges(originalEvent, event);
            }
            // The && short-circuits, so the rating reminder check is never made for an invalid
            // result.
            boolean showRecordedDialog = result.isValid()
                && DialogUtils.shouldShowRatingReminderDialog(AbstractWizardSummaryActivity.this, result.getEntity());
            return new AbstractMap.SimpleEntry<>(result, showRecordedDialog);
          }

          @Override
          protected void onSuccess(Map.Entry<ValidatedEntity<MigraineEvent>, Boolean> entry) {
            ValidatedEntity<MigraineEvent> result = entry.getKey();
            if (result.isValid()) {
              onSaved(entry.getValue());
            } else {
              String allErrorMessages = result.getAllErrorMessages();
              String translatedText = TranslationUtils.getTranslatedTextForMigraine(result);
              // Overlap is detected by searching the combined error text for the error key; an
              // overlap shows a snackbar, and any other validation error shows a toast.
              if (allErrorMessages.contains("error.durationOverlap")) {
                SnackbarUtil.showMigraineOverlappingSnackBar(AbstractWizardSummaryActivity.this, result.getEntity(), translatedText);
              } else {
                Toast.makeText(AbstractWizardSummaryActivity.this, translatedText, Toast.LENGTH_SHORT).show();
              }
            }
          }

          @Override
          public void onError(Exception exception) {
            if (exception instanceof NotPersistedException) {
              MainApplication.logException(TAG, exception);
              // NotPersistedException leads to a reload with resetMap false. That reload only
              // checks whether the event still exists and finishes through finishWithEvent if it
              // does not; it does not rebind.
              loadEventByClientId(event.getClientId(), false);
            } else {
              super.onError(exception);
              // Any other failure is passed to the default handling and then closes the screen.
              AbstractWizardSummaryActivity.this.finish();
            }
          }
        };
    task.setShowProgressDialog(true);
    task.setUseNewProgressDialogStyle(true);
    task.executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * Logs the tap and shows a confirmation dialog. Only the positive button starts the delete, and
   * the go-back button only logs.
   */
  private void onDeleteClicked() {
    AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-click-delete-migraine");

    String title = getString(R.string.text_delete_migraine_header);
    String message = getString(R.string.text_delete_migraine_desc);
    String doLbl = getString(R.string.text_delete);
    String undoLbl = getString(R.string.text_go_back);

    // The dialog's close button does nothing more than close it.
    deleteDialog = DialogUtils.showAnimatedDialog(
        this,
        title,
        message,
        doLbl,
        undoLbl,
        null,
        true,
        new AnimatedDialogListener() {
          @Override
          public void onPositiveClick() {
            AnalyticsTracker.logEvent(AbstractWizardSummaryActivity.this, "wizard-summary-delete-migraine-dialog-click-confirm");
            new ServiceAsyncTask<Void, Void>(AbstractWizardSummaryActivity.this) {
              @Override
              protected Void doInBackground2(Void... params) {
                // In wizard mode the wizard session is cancelled instead of calling
                // deleteMigraineEvent; outside it, the event is deleted through MigraineService.
                // Both paths then show the same toast and finish.
                if (wizardStarted) {
                  MigraineWizard.getWizard().cancel();
                } else {
                  MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                  migraineService.deleteMigraineEvent(event);
                }
                return null;
              }

              @Override
              protected void onSuccess(Void result) {
                Toast.makeText(
                    AbstractWizardSummaryActivity.this, AbstractWizardSummaryActivity.this.getString(R.string.msg_delete_migraine_success), Toast.LENGTH_SHORT)
                    .show();
                AbstractWizardSummaryActivity.this.finish();
              }
            }.executeOnExecutor(MigraineService.EXECUTOR);
          }

          @Override
          public void onCloseClick() {
          }

          @Override
          public void onNegativeClick() {
            AnalyticsTracker.logEvent(AbstractWizardSummaryActivity.this, "wizard-summary-delete-migraine-dialog-click-go-back");
          }
        },
        null);
  }

  private void onMenstruationClicked() {
    // Only a non-subscriber with no linked period event gets the subscription page. A subscriber,
    // or any event that already has a period linked, goes to edit code 19.
    if (!subscriber && event.getPeriodEventServerId() == null) {
      AnalyticsTracker.sendEvent(
          TAG,
          "ui_action",
          getString(R.string.analytics_action_button_press),
          "summary-click-menstruation-NONSUBSCRIBER",
          0L);
      Analytics.logEventWithProperties("summary-click-menstruation-NONSUBSCRIBER", null, AnalyticsTrackingType.BRAZE);
      UrlLauncher.openUrl(
          this,
          Uri.parse(getString(R.string.subscription_menstruation_summary_url)),
          "",
          "",
          false);
    } else {
      openEditStep(19);
    }
  }

  private void onPressureClicked() {
    // Uses the live subscription state rather than the subscriber field. A non-subscriber whose
    // event has no stored pressure is sent to the subscription page.
    if (event.getPressure() == null && !SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed()) {
      AnalyticsTracker.sendEvent(
          TAG,
          "ui_action",
          getString(R.string.analytics_action_button_press),
          "summary-click-pressure-variation-NONSUBSCRIBER",
          0L);
      UrlLauncher.openUrl(
          this,
          Uri.parse(getString(R.string.subscription_pressure_variation_summary_url)),
          "",
          "",
          false);
    } else {
      String action;
      // The logged action records why the user tapped: no coordinate gives NOLOCATION, stored
      // pressure gives the plain action, and a coordinate without pressure gives UPDATELOCATION.
      if (event.getCoordinate() == null) {
        action = "summary-click-pressure-variation-NOLOCATION";
      } else if (event.getPressure() != null) {
        action = "summary-click-pressure-variation";
      } else {
        action = "summary-click-pressure-variation-UPDATELOCATION";
      }

      AnalyticsTracker.sendEvent(
          TAG,
          "ui_action",
          getString(R.string.analytics_action_button_press),
          action,
          0L);

      Analytics.logEventWithProperties(action, null, AnalyticsTrackingType.BRAZE);
      onWeatherClicked();
    }
  }

  private void onWeatherClicked() {
    // Permission request code 1 is matched in onRequestPermissionsResult, which reloads weather
    // once permission is granted. Without a prompt, a help dialog is shown first, and its OK
    // button opens the location picker.
    if (LocationPermissions.shouldAskForLocationPermission(this)) {
      LocationPermissions.requestLocationPermission(this, 1);
    } else {
      AnalyticsTracker.logEvent(AbstractWizardSummaryActivity.this, "summary_weather_dialog_shown");
      DialogUtils.showAnimatedDialog(
          this,
          null,
          getString(R.string.message_location_picker_help),
          getString(R.string.text_ok),
          null,
          null,
          true,
          new AnimatedDialogListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onPositiveClick() {
              // The picker receives the event start in epoch milliseconds and the current
              // coordinate; its result comes back as request 15 and is handled by recordLocation.
              Intent intent = LocationPickerWeatherActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getStartTime().getTime(), event.getCoordinate());
              launchForResult(intent, 15);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onCloseClick() {
            }
          },
          null);
    }
  }

  @SuppressWarnings("deprecation")
  protected void openEditStep(int requestCode) {
    switch (requestCode) {
      case 1:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-triggers");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(PainTriggersWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 1);
        break;
      case 6:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-symptoms");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, OptionsWizardStepActivity.class, new SymptomsStepContext.Factory(), event.getClientId()), 6);
        break;
      case 4:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-location");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, OptionsWizardStepActivity.class, new LocationStepContext.Factory(), event.getClientId()), 4);
        break;
      case 5:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-aura");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, OptionsWizardStepActivity.class, new AuraStepContext.Factory(), event.getClientId()), 5);
        break;
      case 2:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-reliefs");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, OptionsWizardStepActivity.class, new AppliedReliefActionsStepContext.Factory(), event.getClientId()), 2);
        break;
      case 3:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-medications");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(MedicationWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 3);
        break;
      case 7:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-bothersome_symptom");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, NoActionOptionsWizardStepActivity.class, new BothersomeSymptomStepContext.Factory(), event.getClientId()), 7);
        break;
      case 8:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-affected-activities");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, OptionsWizardStepActivity.class, new AffectedActivitiesStepContext.Factory(), event.getClientId()), 8);
        break;
      case 10:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-menstrual-cycle");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, NoActionOptionsWizardStepActivity.class, new MenstrualCycleStepContext.Factory(), event.getClientId()), 10);
        break;
      case 19:
        Intent intent;
        // With a linked period, the existing period record is opened by its client id; otherwise a
        // new period record is started.
        if (event.getPeriodEventServerId() != null) {
          AnalyticsTracker.sendEvent(
              TAG,
              "ui_action",
              getString(R.string.analytics_action_button_press),
              "summary-click-menstruation-UPDATEEVENT",
              0L);
          Analytics.logEventWithProperties("summary-click-menstruation-UPDATEEVENT", null, AnalyticsTrackingType.BRAZE);
          intent = HealthEventRecordActivity
              .createIntent(
                  this,
                  event.getPeriodEventClientId(),
                  HealthEventType.PERIOD);
        } else {
          AnalyticsTracker.sendEvent(
              TAG,
              "ui_action",
              getString(R.string.analytics_action_button_press),
              "summary-click-menstruation-NOEVENT",
              0L);
          Analytics.logEventWithProperties("summary-click-menstruation-NOEVENT", null, AnalyticsTrackingType.BRAZE);
          intent = HealthEventRecordActivity.createIntent(this, HealthEventType.PERIOD);
        }
        launchForResult(intent, 19);
        break;
      case 9:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-relief-scale");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(ReliefScaleWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 9);
        break;
      case 11:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-duration");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(MigrainePeriodWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 11);
        break;
      case 12:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-pain-location");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(PainLocationWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 12);
        break;
      case 13:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-pain-intensity");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(MigraineIntensityWizardStepActivity.Launcher.createIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 13);
        break;
      case 14:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-notes");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(UserNotesWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, event.getClientId()), 14);
        break;
      case 16:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-attack-types");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        launchForResult(OptionsWizardStepActivity.createStartIntent(AbstractWizardSummaryActivity.this, OptionsWizardStepActivity.class, new AttackTypeStepContext.Factory(), event.getClientId()), 16);
        break;
      case 18:
        AnalyticsTracker.logEvent(this, "wizard-summary-edit-notes");
        AnalyticsTracker.logEvent(this, "wizard-summary-record-attack-edit-migraine");
        Intent intentSleep;
        // An attached prior sleep is opened by its client id. Otherwise a new daily record starts
        // one day before the migraine start, computed in GMT; for example, a 08:00 GMT start gives
        // 08:00 GMT on the previous day.
        if (event.getPriorSleep() != null) {
          intentSleep = DailyRecordActivity.createStartIntent(this, event.getPriorSleep().getClientId());
        } else {
          Calendar sleepStartCalender = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
          sleepStartCalender.setTime(event.getStartTime());
          sleepStartCalender.add(Calendar.DAY_OF_YEAR, -1);
          intentSleep = DailyRecordActivity.createStartIntent(this, sleepStartCalender);
        }
        launchForResult(intentSleep, 18);
        break;
      default:
        break;
    }
  }

  /**
   * Start and end are each formatted with the event's own start or end time-zone calendar, not the
   * device zone. The short date format follows the device locale.
   */
  private void updateTimes() {
    if (event.getStartTime() != null) {
      Calendar calendarStart = event.getEventStartTimeZoneCalendar();
      DateFormat formatStartDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
      formatStartDate.setCalendar(calendarStart);
      String startDate = formatStartDate.format(calendarStart.getTime());
      String startTime = DateTimeUtils.formatTime(calendarStart);

      String startTimeHtml = String.format(getString(R.string.text_summary_time), startTime);
      startTimeText.setText(Html.fromHtml(startTimeHtml));
      startDateText.setText(startDate);
    } else {
      startTimeText.setText(null);
      startDateText.setText(null);
    }
    TextView tvEndTime = findViewById(R.id.tv_end);
    if (event.getEndTime() != null) {
      Calendar calendarEnd = event.getEventEndTimeZoneCalendar();
      DateFormat formatEndDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
      formatEndDate.setCalendar(calendarEnd);
      String endDate = formatEndDate.format(calendarEnd.getTime());
      String endTime = DateTimeUtils.formatTime(calendarEnd);
      String endTimeHtml = String.format(getString(R.string.text_summary_time), endTime);
      endTimeText.setText(Html.fromHtml(endTimeHtml));
      endDateText.setText(endDate);

      // The duration is split into a day count plus the remaining hours and minutes. For example,
      // 95,400,000 ms gives 1590 minutes, so min is 30, hours is 26 % 24 = 2 and days is 1.
      long duration = event.getEndTime().getTime() - event.getStartTime().getTime();
      long min = (duration / 60000) % 60;
      long hours = (duration / (3600000)) % 24;
      long days = duration / (86400000);

      String durationHtml;
      // Under one day shows hours and minutes; 1 to 9 days shows days and hours with the minutes
      // dropped; 10 days or more shows days only. Negative durations land in the first branch,
      // because Java division truncates toward zero: -90 minutes gives hours -1 and min -30.
      if (days < 1) {
        durationHtml = String.format(getString(R.string.text_summary_duration_time),
            String.format(getString(R.string.two_times_big_number_html), hours),
            String.format(getString(R.string.two_times_big_number_html), min));
      } else if (days >= 1 && days < 10) {
        durationHtml = String.format(getString(R.string.text_summary_duration_date_time),
            String.format(getString(R.string.two_times_big_number_html), days),
            String.format(getString(R.string.two_times_big_number_html), hours));
      } else {
        durationHtml = String.format(getString(R.string.text_summary_duration_day),
            String.format(getString(R.string.two_times_big_number_html), days));
      }
      durationText.setText(Html.fromHtml(durationHtml));
      // An end before the start gives a negative duration, which is drawn in orange.
      if (duration < 0) {
        durationText.setTextColor(getResources().getColor(R.color.orange));
      } else {
        durationText.setTextColor(getResources().getColor(R.color.white));
      }
      tvEndTime.setTextColor(getResources().getColor(R.color.white));
      durationEnd.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_blue));
      durationDuration.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_blue));
    } else {
      durationText.setText(null);
      endTimeText.setText(null);
      endDateText.setText(null);
      // Without an end time, the end and duration cells turn orange and their text is cleared.
      durationEnd.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
      durationDuration.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
    }
    // Every time refresh also re-attaches and redraws prior sleep and menstruation, so a duration
    // edit coming back as request 11 updates those sections too.
    updatePriorSleep();
    updateMenstruationSection();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // RESULT_OK and result code 55 are both treated as results to apply. Any other result code
    // skips the copy, apart from the 18 and 19 refreshes below.
    if (resultCode == Activity.RESULT_OK || resultCode == 55) {
      Bundle extras = data.getExtras();
      MigraineEvent e =
          (MigraineEvent) extras.getSerializable("MIGRAINE_EVENT");

      // Each case copies only the fields its step edits from the returned event, so changes made
      // elsewhere on this screen are kept. When no event comes back, the section is simply
      // redrawn.
      switch (requestCode) {
        case 15:
          // Coordinates missing from the result default to 0 before they reach recordLocation.
          recordLocation(data.getDoubleExtra("location.latitude", 0),
              data.getDoubleExtra("location.longitude", 0));
          break;
        case 4:
          if (e != null) {
            event.setLocation(e.getLocation());
          }
          refreshField(4);
          break;
        case 11:
          if (e != null) {
            event.setStartTime(e.getStartTime());
            event.setEndTime(e.getEndTime());
            event.setEndTimeZone(e.getEndTimeZone());
            event.setTimeZone(e.getTimeZone());
            event.setStartTimeUnsure(e.getStartTimeUnsure());
            event.setEndTimeUnsure(e.getEndTimeUnsure());
          }
          // Weather and pressure are reloaded after the times change; the pressure fetch is keyed
          // to the event start time.
          loadWeather(event.getCoordinate());
          updateTimes();
          loadPressure();
          break;
        case 1:
          if (e != null) {
            event.setTriggers(e.getTriggers());
          }
          refreshField(1);
          break;
        case 2:
          if (e != null) {
            event.setPainReliefActions(e.getPainReliefActions());
          }
          refreshField(2);
          // Reliefs also feed the relief scale, so field 9 is redrawn along with field 2;
          // medication below does the same.
          refreshField(9);
          break;
        case 3:
          if (e != null) {
            event.setMedicationIntakes(e.getMedicationIntakes());
          }
          refreshField(3);
          refreshField(9);
          break;
        case 9:
          if (e != null) {
            event.setPainReliefActions(e.getPainReliefActions());
            event.setMedicationIntakes(e.getMedicationIntakes());
          }
          refreshField(9);
          break;
        case 12:
          if (e != null) {
            event.setPainPositionRelations(e.getPainPositionRelations());
          }
          refreshField(12);
          break;
        case 13:
          if (e != null) {
            event.setPainIntensityRelation(e.getPainIntensityRelation());
          }
          refreshField(13);
          break;
        case 10:
          if (e != null) {
            event.setMenstrualCycleStatusRelation(e.getMenstrualCycleStatusRelation());
          }
          refreshField(10);
          break;
        case 5:
          if (e != null) {
            event.setAuras(e.getAuras());
          }
          refreshField(5);
          break;
        case 6:
          if (e != null) {
            event.setSymptoms(e.getSymptoms());
          }
          refreshField(6);
          // A symptom change can switch the bothersome step on or off, so field 7 is redrawn as
          // well.
          refreshField(7);
          break;
        case 7:
          if (e != null) {
            event.setBothersomeSymptom(e.getBothersomeSymptom());
          }
          refreshField(7);
          break;
        case 8:
          if (e != null) {
            event.setAffectedActivities(e.getAffectedActivities());
          }
          refreshField(8);
          break;
        case 14:
          if (e != null) {
            event.setUserNotes(e.getUserNotes());
          }
          refreshField(14);
          break;
        case 16:
          if (e != null) {
            event.setAttackTypes(e.getAttackTypes());
          }
          refreshField(16);
          break;
        default:
          break;
      }

      // After any applied result, the wizard is marked dirty so the change is saved with the
      // session.
      if (wizardStarted) {
        MigraineWizard.getWizard().markDirty();
      }
    }

    // Prior sleep and menstruation are reloaded after their screens close, whatever the result
    // code, because those screens do not hand back a MigraineEvent.
    if (18 == requestCode) {
      updatePriorSleep();
    }

    if (19 == requestCode) {
      updateMenstruationSection();
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  @SuppressLint("StaticFieldLeak")
  public void onBackPressed() {
    // In wizard mode the step back runs in the background. An invalid result shows a toast and
    // keeps the user here; a valid one does the default back only if the screen is still visible.
    // Outside the wizard, back goes through finish, which may open the main screen.
    if (wizardStarted) {
      new ServiceAsyncTask<Void, ValidatedEntity<MigraineEvent>>(this) {
        @Override
        protected ValidatedEntity<MigraineEvent> doInBackground2(Void... params) {
          return MigraineWizard.getWizard().goBack();
        }

        @Override
        protected void onSuccess(ValidatedEntity<MigraineEvent> result) {
          if (!result.isValid()) {
            Toast.makeText(
                AbstractWizardSummaryActivity.this,
                TranslationUtils.getTranslatedTextForMigraine(result),
                Toast.LENGTH_SHORT)
                .show();
          } else if (AbstractWizardSummaryActivity.this.isVisible()) {
            // Calls the superclass directly, so this override's wizard path is not entered a
            // second time.
            AbstractWizardSummaryActivity.super.onBackPressed();
          }
        }

        @Override
        public void onError(Exception exception) {
          // NotPersistedException is only logged, and the user stays on the summary.
          if (exception instanceof NotPersistedException) {
            MainApplication.logException(TAG, exception);
          } else {
            super.onError(exception);
          }
        }
      }.executeOnExecutor(MigraineService.EXECUTOR);
    } else {
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 1 comes from onWeatherClicked; weather is reloaded for the current coordinate once
    // permission is granted.
    if (requestCode == 1 && LocationPermissions.isLocationPermissionGranted(this)) {
      loadWeather(event.getCoordinate());
    }
  }

  /**
   * Compared with the START_SOURCE intent extra; SNACKBAR suppresses the overlap snackbar when the
   * event is reloaded.
   */
  public enum StartSource {
    SNACKBAR,
    WEBVIEW,
    OTHER;
  }

  protected void loadEventFromBundle(final Bundle savedInstanceState) {
    // A null bundle leaves the screen unbound. Otherwise the saved event is bound, and weather is
    // loaded only if no earlier weather task is still being held.
    if (savedInstanceState != null) {
      event = (MigraineEvent) savedInstanceState
          .getSerializable("MIGRAINE_EVENT");
      bindEvent();
      if (weatherTask == null) {
        loadWeather(event.getCoordinate());
      }
    }
  }

  protected void loadEventByClientId(final String clientId, final boolean resetMap) {
    // An empty client id is logged and ignored, so nothing is loaded or bound.
    if (StringUtils.isEmpty(clientId)) {
      AnalyticsTracker.logEvent(this, "wizard-summary-event-clientid-null-after-sync");
      return;
    }

    ServiceAsyncTask<String, Tuple<MigraineEvent, Boolean>> task =
        new ServiceAsyncTask<String, Tuple<MigraineEvent, Boolean>>(this) {
          @Override
          protected Tuple<MigraineEvent, Boolean> doInBackground2(String... params) {
            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
            Event migraine = migraineService.getMigraineByClientId(params[0]);
            if (migraine == null) {
              return null;
            }
            // The search includes the event itself, so more than one result means at least one
            // other migraine overlaps: two results give true, one gives false.
            boolean showOverlap =
                migraineService.findMigrainesInPeriod(migraine.getStartTime(), migraine.getEndTime(),
                    false).size() > 1;

            return new Tuple<>((MigraineEvent) migraine, showOverlap);
          }

          @Override
          protected void onSuccess(Tuple<MigraineEvent, Boolean> result) {
            // A null result means the event is gone. finishWithEvent also ends the wizard session
            // when one is running.
            if (result == null) {
              finishWithEvent("wizard-summary-event-deleted", MigraineWizard.getWizard().isRunning());
            } else {
              // With resetMap false, a successful load only confirms the event still exists and
              // leaves the screen as it is.
              if (resetMap) {
                event = result.getKey();
                bindEvent();
                if (weatherTask == null) {
                  loadWeather(event.getCoordinate());
                }
                if (result.getValue()) {
                  // Skipped when the screen was opened from the overlap snackbar, so the same
                  // warning is not shown again.
                  if (!StartSource.SNACKBAR
                      .equals(AbstractWizardSummaryActivity.this.getIntent().getSerializableExtra("START_SOURCE"))) {
                    SnackbarUtil.showMigraineOverlappingSnackBar(
                        AbstractWizardSummaryActivity.this,
                        event,
                        Messages.getString("Migraineapp.event.migraine.error.durationOverlap"));
                  }
                }
              }
            }
          }

          @Override
          public void onError(Exception exception) {
            // Load failures are only logged; the screen keeps whatever it last showed.
            MainApplication.logException(TAG, exception);
          }
        };
    task.setShowProgressDialog(true);
    task.setUseNewProgressDialogStyle(true);
    task.executeOnExecutor(MigraineService.EXECUTOR, clientId);
  }

  @SuppressLint("StaticFieldLeak")
  protected void bindEvent() {
    if (event == null) {
      launch(MainScreenActivity.createStartIntent(AbstractWizardSummaryActivity.this));
      finish();
      return;
    } else {
      // The snapshot taken at bind time is later passed to EventLogger together with the edited
      // event when saving outside the wizard.
      originalEvent = (MigraineEvent) event.clone();
      updateTimes();

      refreshField(12);
      refreshField(13);
      refreshField(1);
      refreshField(2);
      refreshField(3);
      refreshField(4);
      refreshField(5);
      refreshField(6);
      refreshField(7);
      refreshField(8);
      refreshField(9);
      refreshField(14);
      refreshField(16);
      refreshField(18);

      updatePressure();
      updateMenstruation();

      // by default, hide menstruation until it has been loaded
      menstrualCycleRoot.setVisibility(View.GONE);
      // Both menstruation sections are hidden before the check starts, so they never flash visible
      // for users whose profile says false.
      menstruationRoot.setVisibility(View.GONE);
      new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
          try {
            return MigraineServiceFactory.getMigraineService().getUserProfile().getHasMenstruation();
          } catch (Exception e) {
            MainApplication.logException(TAG, e);
            return null;
          }
        }

        @Override
        protected void onPostExecute(Boolean hasMenstruation) {
          // Shown unless the profile explicitly says false; a null result from a failed lookup
          // still shows the sections. The menstruation root also needs its feature flag.
          if (!Boolean.FALSE.equals(hasMenstruation) && AbstractWizardSummaryActivity.this.isVisible()) {
            refreshField(10);
            menstrualCycleRoot.setVisibility(View.VISIBLE);
            if (FeatureFlags.isMenstruationEnabled()) {
              menstruationRoot.setVisibility(View.VISIBLE);
            }
          }
        }
      }.executeOnExecutor(MigraineService.EXECUTOR);
    }
  }

  @SuppressLint("StaticFieldLeak")
  protected void loadWeather(final Coordinate coordinate) {
    weatherView.showLoading();
    weatherLeft.setBackgroundResource(R.drawable.bg_skip_button);
    if (weatherTask != null && weatherTask.getStatus() == AsyncTask.Status.RUNNING) {
      weatherTask.cancel(true);
    }

    weatherTask =
        new ServiceAsyncTask<Void, Weather>(this) {
          // The default message, kept when a lookup returns no weather for an older event.
          int messageRes = R.string.weather_not_available_no_location;

          @Override
          protected Weather doInBackground2(Void... params) {
            // An event without a device id gets one assigned, and that change is saved through the
            // wizard or the service before the weather lookup.
            if (event.getDeviceId() == null) {
              event.setDeviceId(DeviceInfo.getDeviceInfoFetcher(AbstractWizardSummaryActivity.this).getDeviceId());
              if (wizardStarted) {
                MigraineWizard.getWizard().markDirty();
              } else {
                MigraineServiceFactory.getMigraineService().recordMigraineEvent(event);
              }
            }

            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
            Weather weather = migraineService.findWeather(event);
            // With no weather: offline shows the offline message; otherwise, a start newer than
            // now minus the margin read from Messages shows weather_no_location. Older events keep
            // the default message.
            if (weather == null) {
              if (!DeviceInfo.getDeviceInfoFetcher(MainApplication.getInstance()).isOnline()) {
                messageRes = R.string.weather_offline;
              } else if (event.getStartTime().getTime()
                  >= System.currentTimeMillis() - Long.parseLong(Messages
                  .getString("MigraineService.maxLocationSearchTimeMargin"))) {
                messageRes = R.string.weather_no_location;
              }
            } else if (weather.getCoordinate() != null && event.getStartTime().getTime() > System
                .currentTimeMillis() - 604800000L) {
              // events from the last week
              messageRes = R.string.weather_not_available_with_location;
            }
            return weather;
          }

          @Override
          protected void onSuccess(Weather weather) {
            // A cancelled task drops its result, so a lookup replaced by a newer one cannot
            // overwrite the newer state.
            if (isCancelled()) {
              return;
            }
            if (weather == null) {
              weatherView.showMessage(messageRes);
              markEmpty((TextView) weatherRight.findViewById(R.id.text_view_editable_indicator));
            } else {
              weatherView.setWeather(weather);
              weatherLeft.setBackgroundResource(R.drawable.bg_dark_button);
              markFilled((TextView) weatherRight.findViewById(R.id.text_view_editable_indicator));
              // Cleared only when weather was shown. After an empty result the task stays held,
              // which makes later binds skip reloading.
              weatherTask = null;
            }
          }

          @Override
          public void onError(Exception exception) {
            if (isCancelled()) {
              return;
            }
            // NotPersistedException is only logged and leaves the loading state in place; other
            // errors show the offline message.
            if (exception instanceof NotPersistedException) {
              MainApplication.logException(TAG, exception);
            } else {
              super.onError(exception);
              weatherView.showMessage(R.string.weather_offline);
              weatherTask = null;
            }
          }
        };
    weatherTask.setHandleAuthorizationErrors(false);
    weatherTask.executeOnExecutor(MigraineService.EXECUTOR);
  }

  @SuppressLint("StaticFieldLeak")
  private void recordLocation(final double latitude, final double longitude) {
    weatherView.showLoading();
    if (subscriber || event.getPressure() != null) {
      showPressureFetching();
    }

    new ServiceAsyncTask<Void, Void>(this) {
      @Override
      protected Void doInBackground2(Void... params) {
        MigraineService migraineService = MigraineServiceFactory.getMigraineService();
        // The location is recorded on the event through MigraineService in both modes; weather and
        // pressure then reload from the updated coordinate.
        migraineService.recordMigraineLocation(event, latitude, longitude);
        return null;
      }

      @Override
      protected void onSuccess(Void result) {
        loadWeather(event.getCoordinate());
        loadPressure();
      }
    }.executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * Relief action names come first, then medication descriptions. Entries whose name is "none" are
   * skipped, so an event holding only such entries yields an empty list and the row is hidden.
   */
  public List<String> getHelpfulSummaries() {
    List<String> positiveValues = new ArrayList<String>();
    for (PainReliefActionRelation r : event.getHelpfulReliefActions()) {
      if (r.hasNameAsNone()) {
        continue;
      }
      String name = NamedPatientCustomizableNameUtil.getLocaledNpcName(r);
      positiveValues.add(name);
    }

    for (MedicationIntake intake : event.getHelpfulMedications()) {
      if (intake.hasNameAsNone()) {
        continue;
      }
      String name = describeIntake(intake);
      positiveValues.add(name);
    }
    return positiveValues;
  }

  /**
   * Same order and "none" filtering as getHelpfulSummaries, applied to the somewhat-helpful relief
   * actions and medications.
   */
  public List<String> getSomewhatHelpfulSummaries() {
    List<String> positiveValues = new ArrayList<String>();
    for (PainReliefActionRelation r : event.getSomeWhatHelpfulReliefActions()) {
      if (r.hasNameAsNone()) {
        continue;
      }
      String name = NamedPatientCustomizableNameUtil.getLocaledNpcName(r);
      positiveValues.add(name);
    }

    for (MedicationIntake intake : event.getSomeWhatHelpfulMedications()) {
      if (intake.hasNameAsNone()) {
        continue;
      }
      String name = describeIntake(intake);
      positiveValues.add(name);
    }
    return positiveValues;
  }

  /**
   * Same order and "none" filtering as getHelpfulSummaries, applied to the unhelpful relief
   * actions and medications.
   */
  public List<String> getUnhelpfulSummaries() {
    List<String> positiveValues = new ArrayList<String>();
    for (PainReliefActionRelation r : event.getUnhelpfulReliefActions()) {
      if (r.hasNameAsNone()) {
        continue;
      }
      String name = NamedPatientCustomizableNameUtil.getLocaledNpcName(r);
      positiveValues.add(name);
    }

    for (MedicationIntake intake : event.getUnhelpfulMedications()) {
      if (intake.hasNameAsNone()) {
        continue;
      }
      String name = describeIntake(intake);
      positiveValues.add(name);
    }

    return positiveValues;
  }

  /**
   * Same pattern as the other summaries. A non-empty result also keeps the relief-scale frame in
   * the skip style through applyFieldState.
   */
  public List<String> getUnsureSummaries() {
    List<String> positiveValues = new ArrayList<String>();
    for (PainReliefActionRelation r : event.getUnsureReliefActions()) {
      if (r.hasNameAsNone()) {
        continue;
      }
      String name = NamedPatientCustomizableNameUtil.getLocaledNpcName(r);
      positiveValues.add(name);
    }

    for (MedicationIntake intake : event.getUnsureMedications()) {
      if (intake.hasNameAsNone()) {
        continue;
      }
      String name = describeIntake(intake);
      positiveValues.add(name);
    }
    return positiveValues;
  }

  @SuppressLint("StaticFieldLeak")
  private void finishWithEvent(String analyticsScope, boolean shouldDestroySession) {
    // An empty scope skips logging only; the deleted-event dialog is still shown.
    if (!StringUtils.isEmpty(analyticsScope)) {
      AnalyticsTracker.logEvent(this, analyticsScope);
    }

    // With a session to end, the wizard is finished in the background and the deleted-event dialog
    // is shown on success and on error alike; without one, the dialog is shown right away.
    if (shouldDestroySession) {
      new ServiceAsyncTask<Void, Void>(this) {
        @Override
        protected Void doInBackground2(Void... params) {
          MigraineWizard.getWizard().finish(true);
          return null;
        }

        @Override
        protected void onSuccess(Void result) {
          DialogUtils.showConfirmDeletedSyncableErrorDialog(AbstractWizardSummaryActivity.this);
        }

        @Override
        public void onError(Exception exception) {
          DialogUtils.showConfirmDeletedSyncableErrorDialog(AbstractWizardSummaryActivity.this);

          if (exception instanceof NotPersistedException) {
            MainApplication.logException(TAG, exception);
          } else {
            super.onError(exception);
          }
        }
      }.executeOnExecutor(MigraineService.EXECUTOR);
    } else {
      DialogUtils.showConfirmDeletedSyncableErrorDialog(this);
    }
  }

  /**
   * Formats the sleep start with the device's default calendar rather than an event time zone. It
   * returns two lines, start then duration, or null when no sleep is given.
   */
  private String formatSleep(MigraineSleepInfo priorSleep) {
    if (priorSleep != null) {
      Resources resources = MainApplication.getInstance().getResources();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(priorSleep.getStartTime());
      String startAtSleep = String.format(Locale.getDefault(),
          resources.getString(R.string.text_summary_sleep_at),
          DateTimeUtils.formatDate(calendar),
          DateTimeUtils.formatTime(calendar));
      return startAtSleep + "\n" + formatSleepDuration(priorSleep.getStartTime(),
          priorSleep.getEndTime());
    }
    return null;
  }

  private void updatePressure() {
    // Does nothing before an event is bound, which matters because onResume and the connectivity
    // receiver can call it early.
    if (event == null) {
      return;
    }

    if (FeatureFlags.isPressureEnabled()) {
      pressureSummary.setVisibility(View.VISIBLE);
    } else {
      pressureSummary.setVisibility(View.GONE);
    }

    // Stored pressure is shown directly; without it, loadPressure decides whether to fetch or show
    // a message.
    if (event.getPressure() != null) {
      showPressure(event.getPressure());
    } else {
      loadPressure();
    }
  }

  /**
   * Logs a view event tagged with the cached subscriber state, then swaps the spinner for the
   * formatted text.
   */
  private void showPressure(PressureModel pressure) {
    AnalyticsTracker.sendEvent(
        TAG,
        "ui_action",
        "item_viewed",
        String.format("summary-seen-pressure-variation-%s", subscriber ? "SUBSCRIBER" : "NONSUBSCRIBER"),
        0L);
    pressureFetchingLayout.setVisibility(View.GONE);
    pressureVariationText.setText(formatPressureVariation(pressure), TextView.BufferType.SPANNABLE);
    pressureVariationText.setVisibility(View.VISIBLE);
  }

  private void showPressureFetching() {
    pressureVariationText.setVisibility(View.GONE);
    pressureFetchingLayout.setVisibility(View.VISIBLE);
    pressureVariationText.setTypeface(AsapFont.REGULAR.getTypeFace());
  }

  private void showPressureMessage(String message) {
    pressureFetchingLayout.setVisibility(View.GONE);
    pressureVariationText.setText(message);
    pressureVariationText.setVisibility(View.VISIBLE);
    pressureVariationText.setTypeface(AsapFont.ITALIC.getTypeFace());
  }

  /**
   * STRONG maps to the high label and colour, MODERATE to the moderate ones, and every other type
   * to low. The variation is converted to the unit in settings, which defaults to METRIC: metric
   * shows one decimal in millibars, so 3.46 shows as 3.5; the other system shows two decimals in
   * inches of mercury.
   */
  private Spannable formatPressureVariation(PressureModel pressure) {
    String pressureVariationTypeText;
    int variationColor;

    if (pressure.getVariationType() == PressureVariationType.PRESSURE_VARIATION_STRONG) {
      pressureVariationTypeText = getString(R.string.pressure_variation_high);
      variationColor = getResources().getColor(R.color.intensity_10);
    } else if (pressure.getVariationType() == PressureVariationType.PRESSURE_VARIATION_MODERATE) {
      pressureVariationTypeText = getString(R.string.pressure_variation_moderate);
      variationColor = getResources().getColor(R.color.intensity_3);
    } else {
      pressureVariationTypeText = getString(R.string.pressure_variation_low);
      variationColor = getResources().getColor(R.color.intensity_0);
    }

    SettingsRepository settingsRepository = SettingsRepositoryFactory.getInstance();
    MeasurementSystem systemSetting = MeasurementSystem
        .valueOf(
            settingsRepository.getString("UNIT_OF_MEASUREMENT", MeasurementSystem.METRIC.toString()));
    Pressure pressureVariation = new Pressure(pressure.getVariation().doubleValue(), pressure.getMeasurementSystem());
    if (pressureVariation.getMeasurementSystem() != systemSetting) {
      pressureVariation = pressureVariation.convertTo(systemSetting);
    }
    String value, unit;
    if (systemSetting == MeasurementSystem.METRIC) {
      value = String.format(Locale.getDefault(), "%.1f", pressureVariation.getValue());
      unit = getString(R.string.text_millibar_abbreviation);
    } else {
      value = String.format(Locale.getDefault(), "%.2f", pressureVariation.getValue());
      unit = getString(R.string.text_inhg);
    }
    String pressureVariationText = getString(R.string.pressure_variation_information,
        pressureVariationTypeText,
        value,
        unit);
    Spannable spannable = new SpannableString(pressureVariationText);
    // The spans locate the label and the number by their first occurrence in the formatted string.
    // The middle regular span runs from the end of the label to the number, so the format string
    // must put the label before the number.
    int startIndex = pressureVariationText.indexOf(pressureVariationTypeText);

    spannable.setSpan(
        new CustomTypefaceSpan(AsapFont.BOLD.getTypeFace()),
        startIndex,
        startIndex + pressureVariationTypeText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    spannable.setSpan(
        new ForegroundColorSpan(variationColor),
        startIndex,
        startIndex + pressureVariationTypeText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    spannable.setSpan(
        new CustomTypefaceSpan(AsapFont.REGULAR.getTypeFace()),
        startIndex + pressureVariationTypeText.length(),
        pressureVariationText.indexOf(value),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    spannable.setSpan(
        new CustomTypefaceSpan(AsapFont.BOLD.getTypeFace()),
        pressureVariationText.indexOf(value),
        pressureVariationText.indexOf(value) + value.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  private static String formatSleepDuration(Date start, Date end) {
    // Minutes are split into whole hours and a remainder. For example, 465 minutes gives 7 and 45.
    // For negative durations the remainder keeps the minus sign, so the absolute value is shown:
    // -90 minutes gives hrDiff -1 and absMinDiff 30.
    long duration = end.getTime() - start.getTime();

    long min = TimeUnit.MILLISECONDS.toMinutes(duration);
    long minDiff = min % 60;
    long absMinDiff = Math.abs(minDiff);
    long hrDiff = (min - minDiff) / 60;
    Resources resources = MainApplication.getInstance().getResources();
    return String.format(
        Locale.getDefault(),
        resources.getString(R.string.calendar_sleep_row_lower_text),
        hrDiff,
        absMinDiff);
  }

  /**
   * Re-attaches the prior sleep to the event before redrawing field 18; it does nothing before an
   * event is bound.
   */
  private void updatePriorSleep() {
    if (event != null) {
      SleepHelperKt.loadAndAttachSleepEvent(event);
      refreshField(18);
    }
  }

  private void updateMenstruationSection() {
    // Runs only with the feature on and either a linked period event or an active subscription,
    // checked live rather than through the cached field.
    if (event != null && FeatureFlags.isMenstruationEnabled()) {
      if (event.getPeriodEventServerId() != null || SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed()) {
        MenstruationHelperKt.loadAndAttachMenstruationEvent(event);
        updateMenstruation();
      }
    }
  }

  /**
   * Linked period data shows the formatted days and logs a view; a subscriber without data gets a
   * two-line notice with 35 formatted into the second line; everyone else sees the premium
   * description in italics.
   */
  private void updateMenstruation() {
    if (!FeatureFlags.isMenstruationEnabled()) {
      return;
    }

    TextView textViewMenstruation = findViewById(R.id.text_view_menstruation);
    textViewMenstruation.setTypeface(AsapFont.REGULAR.getTypeFace());
    if (event.getPeriodEventServerId() != null && event.getDaysOfPeriod() != null) {
      String days = DaysFormatter.format(event.getDaysOfPeriod());
      textViewMenstruation.setText(String.format(getString(R.string.menstruation_info), days));
      textViewMenstruation.setTypeface(AsapFont.REGULAR.getTypeFace());
      AnalyticsTracker.sendEvent(
          TAG,
          "ui_action",
          "item_viewed",
          String.format("summary-seen-menstruation-%s", subscriber ? "SUBSCRIBER" : "NONSUBSCRIBER"),
          0L);
    } else if (subscriber) {
      String line1 = getString(R.string.menstruation_info_unavailable_line_1);
      String line2 = String.format(getString(R.string.menstruation_info_unavailable_line_2), String.valueOf(35));
      String text = line1 + '\n' + line2;
      Spannable spannable = new SpannableString(text);

      spannable.setSpan(
          new CustomTypefaceSpan(AsapFont.BOLD.getTypeFace()),
          0,
          getString(R.string.menstruation_info_unavailable_line_1).length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      int startIndex = text.indexOf(line2);
      spannable.setSpan(
          new CustomTypefaceSpan(AsapFont.REGULAR.getTypeFace()),
          startIndex,
          startIndex + line2.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      spannable.setSpan(
          new RelativeSizeSpan(0.75f),
          startIndex,
          startIndex + line2.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      textViewMenstruation.setText(spannable, TextView.BufferType.SPANNABLE);
    } else {
      textViewMenstruation.setText(getString(R.string.premium_feature_description_menstruation));
      textViewMenstruation.setTypeface(AsapFont.ITALIC.getTypeFace());
    }
  }

  /**
   * Non-subscribers without stored pressure get the premium message. Otherwise a coordinate is
   * required to fetch pressure, and without one the no-location message is shown.
   */
  private void loadPressure() {
    if (!subscriber && event.getPressure() == null) {
      showPressureMessage(getString(R.string.premium_feature_description_pressure));
    } else if (event.getCoordinate() != null) {
      fetchPressure(event.getStartTime(), event.getCoordinate());
    } else {
      showPressureMessage(getString(R.string.pressure_not_available_no_location));
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void savePressure(PressureModel pressureModel) {
    new ServiceAsyncTask<PressureModel, ValidatedEntity<MigraineEvent>>(this) {
      @Override
      protected ValidatedEntity<MigraineEvent> doInBackground2(PressureModel... params) {
        if (event.getDeviceId() == null) {
          event.setDeviceId(DeviceInfo.getDeviceInfoFetcher(AbstractWizardSummaryActivity.this).getDeviceId());
        }
        event.setPressure(params[0]);
        return MigraineServiceFactory.getMigraineService().recordMigraineEvent(event);
      }

      @Override
      protected void onSuccess(ValidatedEntity<MigraineEvent> result) {
        // Results that arrive after the screen stopped being visible are dropped without touching
        // the views.
        if (!AbstractWizardSummaryActivity.this.isVisible()) {
          return;
        }
        // A save whose returned event carries no pressure shows the not-available message instead.
        if (result.getEntity().getPressure() != null) {
          showPressure(result.getEntity().getPressure());
        } else {
          showPressureMessage(getString(R.string.pressure_not_available_with_location));
        }
      }
    }.executeOnExecutor(MigraineService.EXECUTOR, pressureModel);
  }

  private void fetchPressure(Date time, final Coordinate coordinate) {
    // Offline shows the offline message at once, with no fetch; online shows the spinner until
    // savePressure replaces it.
    boolean isOnline = DeviceInfo.getDeviceInfoFetcher(this).isOnline();
    if (isOnline) {
      showPressureFetching();
      PressureUtil.fetchPast24HourPressure(
          AbstractWizardSummaryActivity.this,
          coordinate,
          time,
          AbstractWizardSummaryActivity.this::savePressure);
    } else {
      showPressureMessage(getString(R.string.pressure_offline));
    }
  }

  /**
   * An empty list hides the row. Otherwise the joined text is applied against reliefLeft and the
   * shared indicator, which is how each helpfulness row sets the relief frame's state.
   */
  private void showListSummary(List<String> helpful, LinearLayout pane, TextView text) {
    if (!helpful.isEmpty()) {
      pane.setVisibility(View.VISIBLE);
      String list = TextUtils.join(", ", helpful.toArray(new String[0]));
      applyFieldState(list, text, reliefLeft, reliefsIndicator);
    } else {
      pane.setVisibility(View.GONE);
    }
  }

  /**
   * Scales from 10% to full size around the centre over 300 ms and fades in over 200 ms, both
   * after a 200 ms start offset. Fill-after keeps the arrow at full size and opacity when the
   * animation ends.
   */
  private AnimationSet createRevealAnimation() {
    AnimationSet animationSet = new AnimationSet(true /* shareInterpolator */);
    AccelerateDecelerateInterpolator decelerateInterpolator =
        new AccelerateDecelerateInterpolator();
    animationSet.setInterpolator(decelerateInterpolator);
    animationSet.setFillEnabled(true);
    animationSet.setFillAfter(true);
    animationSet.setStartOffset(200);

    ScaleAnimation scaleAnimation =
        new ScaleAnimation(
            0.1f, 1.0f, 0.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(300);

    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
    alphaAnimation.setDuration(200);
    animationSet.addAnimation(scaleAnimation);
    animationSet.addAnimation(alphaAnimation);
    return animationSet;
  }
}
