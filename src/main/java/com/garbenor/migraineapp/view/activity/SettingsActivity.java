/*
 * Shows and edits the user's settings: sleep and wake times with automatic sleep detection, the
 * intense-migraine alert threshold, profile visibility, unit of measurement, a daily tracker
 * reminder, and which home-page cards appear. onCreate finds the views, binds clicks and calls
 * loadData. loadData fetches the sleep habit and the patient on MigraineService.EXECUTOR and reads
 * the other sections from SettingsRepository at once. onResume fetches the patient again to update
 * the visible-screen count. Each toggle's state is kept as the drawable id it shows (btn_yes or
 * btn_no). Every click goes through onClick, which flips that state, saves the change to the
 * repository or through the service, and updates the view.
 */
package com.garbenor.migraineapp.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;

import common.widget.time.picker.listener.TimePickerListener;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.notifications.ReminderNotifications;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.LinkMovementFactory;
import com.garbenor.migraineapp.util.TimeFormatter;
import com.garbenor.migraineapp.util.WebPageLauncher;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.service.inapppurchase.InAppPurchaseManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.garbenor.service.sleep.SleepDetectionScheduler;

import java.util.Calendar;

import java8.util.function.ToIntFunction;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.apache.commons.collections4.CollectionUtils;

import services.common.MeasurementSystem;
import services.common.ValidatedEntity;
import services.migraine.Patient;
import services.migraine.wizard.WizardStepSetting;
import services.sleep.SleepHabit;

/**
 * The activity is its own click listener for every bound view, so all clicks are told apart by
 * view id in onClick.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until the fetch in loadData succeeds; onClick checks for null before any
     * sleep-time or detection action, so those controls do nothing until then.
     */
    private SleepHabit sleepHabit = null;
    private ImageView autoSleepToggle;
    private ImageView hideProfileToggle;
    private TextView sleepTimeText;
    private TextView awakeTimeText;
    private ImageView alertBuddiesToggle;
    private ImageView dailyReminderToggle;
    private TextView dailyReminderTimeText;
    private TextView intensityText;
    /**
     * Assigned by the patient fetches in loadData and onResume, whichever completes last.
     * Patient-based clicks in onClick are ignored while it is null.
     */
    private Patient patient;
    private TextView unitText;
    private LinearLayout intensityLayout;
    private LinearLayout dailyReminderLayout;
    /**
     * These state fields hold drawable resource ids rather than booleans: R.drawable.btn_yes means
     * on and R.drawable.btn_no means off, matching the image on the toggle.
     */
    private int intensityState;
    private int hideProfileState;
    private int dailyReminderState;
    private int autoSleepState;
    private ViewGroup hiddenScreensLayout;
    private TextView screensShownText;
    /**
     * The four home-card states are written only by setToggleImage, which picks the field from the
     * toggle's view id.
     */
    private int pressureForecastState;
    private int treatmentManagerState;
    private int doctorAppointmentState;
    private int externalProductsState;
    /**
     * Set in initViews before loadData runs, because every background task reads it.
     */
    private MigraineService migraineService = null;

    private ImageView pressureForecastToggle;
    private ImageView treatmentManagerToggle;
    private ImageView doctorAppointmentToggle;
    private ImageView externalProductsToggle;
    private LinearLayout externalProductsLayout;
    private View externalProductsDivider;
    /**
     * The window's content view; initViews uses it for lookups and onCreate uses it to find the
     * scroll view.
     */
    View rootView;


    /**
     * Toggle the sleep detection button when it is click on.
     *
     * @param toggle sleep detection ImageView
     */
    private void toggleSleepDetection(ImageView toggle) {
        // This only changes the in-memory sleep habit and the image; onClick calls saveSleepHabit
        // right after, which sends the change to the service.
        if (autoSleepState == R.drawable.btn_yes) {
            AnalyticsTracker.track(this, "settings-screen-disable-sleep-detection");
            autoSleepState = R.drawable.btn_no;
            sleepHabit.setAutomaticSleepDetection(false);
        } else {
            AnalyticsTracker.track(this, "settings-screen-enable-sleep-detection");
            autoSleepState = R.drawable.btn_yes;
            sleepHabit.setAutomaticSleepDetection(true);
        }
        toggle.setImageResource(autoSleepState);
    }

    /**
     * Toggles the visibility/persistence state for one of the home page cards.
     *
     * @param toggle            the clicked ImageView
     * @param currentState      the current visibility resource id
     * @param showEvent         analytics event name for the "show" action
     * @param hideEvent         analytics event name for the "hide" action
     * @param persistenceKey    the settings key storing the state
     */
    private void toggleHomeCard(ImageView toggle, int currentState, String showEvent, String hideEvent, String persistenceKey) {
        // A state of btn_no means the card is currently hidden, so the click shows it. Example:
        // pressureForecastState is btn_no, so shouldShow is true, the image becomes btn_yes and
        // SHOW_PRESSURE_FORECAST_CARD is stored as true. setToggleImage also updates the matching
        // state field, so the next click hides it again.
        boolean shouldShow = currentState == R.drawable.btn_no;
        setToggleImage(toggle, shouldShow);
        if (shouldShow) {
            AnalyticsTracker.track(this, showEvent);
            // apply() updates the stored value without waiting for the disk write.
            SettingsRepositoryFactory.getInstance().edit().putBoolean(persistenceKey, true).apply();
        } else {
            AnalyticsTracker.track(this, hideEvent);
            SettingsRepositoryFactory.getInstance().edit().putBoolean(persistenceKey, false).apply();
        }
    }

    /**
     * Thresholds above 10 mean the alert is off; toggleIntenseMigraineNotification writes 11 for
     * that. When off, the hidden text is filled with 10 instead of the stored value. Example: 11
     * hides the layout, while 7 shows it with 7.
     */
    private void refreshIntensity() {
        if (patient.getIntenseMigrainePainThreshold() > 10) {
            setIntensityOff(10);
        } else {
            setIntensityOn(patient.getIntenseMigrainePainThreshold());
        }
        // Also refreshes the unit label, so the patient fetch updates both rows.
        refreshUnitText();
    }

    /**
     * Only the threshold is copied from the returned patient; the rest of the in-memory patient
     * stays as it is. A null result leaves everything unchanged.
     */
    private void handleIntensityResult(Intent data) {
        Bundle bundle = data.getExtras();
        Patient resultPatient = (Patient) bundle.get("Patient");
        if (resultPatient != null) {
            patient.setIntenseMigrainePainThreshold(resultPatient.getIntenseMigrainePainThreshold());
            refreshIntensity();
        }
    }

    /**
     * Plain intent with no extras.
     */
    public static Intent createIntent (Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);

        return intent;
    }

    /**
     * The extra holds an analytics event name. onCreate tracks it, removes it, and scrolls to the
     * sleep section.
     */
    public static Intent createSleepNotificationIntent (Context context, String analyticsClickEventName) {
        Intent intent = createIntent(context);
        intent.putExtra("sleep-tracker-notification-click", analyticsClickEventName);
        return intent;
    }

    /**
     * Defaults to 21:00 when no time has been saved. Only hour and minute are set; the date and
     * seconds stay at the current moment.
     */
    private Calendar reminderTime() {
        final SettingsRepository repository = SettingsRepositoryFactory.getInstance();
        int hour = repository.getInt("trigger.reminder.hour_pref", 21);
        int minute = repository.getInt("trigger.reminder.minute_pref", 0);
        Calendar defaultCal = Calendar.getInstance();
        defaultCal.set(Calendar.HOUR_OF_DAY, hour);
        defaultCal.set(Calendar.MINUTE, minute);
        return defaultCal;
    }

    /**
     * The switch counts as on while the threshold is 10 or less. Turning it off stores 11. Turning
     * it on always stores 8 and does not bring back an earlier value. The view and patient change
     * before the service call; previousThreshold keeps the old value for onError.
     */
    private void toggleIntenseMigraineNotification() {
        int previousThreshold = patient.getIntenseMigrainePainThreshold();
        int threshold = previousThreshold;
        boolean isUncheckedSwitch = false;
        if (threshold <= 10) {
            AnalyticsTracker.track(this, "settings-screen-disable-intense-migraine-notification");
            threshold = 11;
            setIntensityOff(threshold);
            isUncheckedSwitch = true;
        } else {
            AnalyticsTracker.track(this, "settings-screen-enable-intense-migraine-notification");
            threshold = 8;
            setIntensityOn(threshold);
        }
        patient.setIntenseMigrainePainThreshold(threshold);
        // Copied into an effectively final local so the anonymous task can read it.
        final boolean disabled = isUncheckedSwitch;
        ServiceAsyncTask<Object, ValidatedEntity<Patient>> setToggleIntenseMigraineNotificationTask = new ServiceAsyncTask<Object, ValidatedEntity<Patient>>(SettingsActivity.this) {

            @Override
            protected ValidatedEntity<Patient> doInBackground2(Object... params) {
                // params[0] is the patient passed to executeOnExecutor below.
                return migraineService.updatePatient((Patient) params[0]);
            }

            @Override
            protected void onSuccess(ValidatedEntity<Patient> result) {
                // The toggle and layout were already updated before the call, so success only
                // refreshes the unit label.
                refreshUnitText();
            }

            @Override
            public void onError(Exception error) {
                if (disabled) {
                    // Make it appear if it was hidden
                    intensityLayout.setAlpha(0f);
                    // Visibility is set to VISIBLE when the animation starts, so the layout fades
                    // in from alpha 0 instead of popping in.
                    intensityLayout.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                            super.onAnimationStart(animator);
                            intensityLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    setIntensityOn(previousThreshold);
                    patient.setIntenseMigrainePainThreshold(previousThreshold);
                } else {
                    // Make it hide if it was visible
                    intensityLayout.setAlpha(1f);
                    // GONE is set only when the fade ends, and alpha is then reset to 1, so a
                    // later setVisibility(VISIBLE) shows the layout fully opaque.
                    intensityLayout.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            intensityLayout.setVisibility(View.GONE);
                            intensityLayout.setAlpha(1f); //puts it back in initial state
                        }
                    });
                    setIntensityOff(11);
                    patient.setIntenseMigrainePainThreshold(11);
                }
                // After either branch, the patient's threshold ends at previousThreshold.
                patient.setIntenseMigrainePainThreshold(previousThreshold);
                refreshUnitText();
                super.onError(error);
            }
        };
        setToggleIntenseMigraineNotificationTask.executeOnExecutor(MigraineService.EXECUTOR, patient);
    }

    /**
     * The threshold only sets the text of the hidden row. It is put into the bold-number HTML
     * snippet, and that snippet into the sentence, before Html.fromHtml renders it.
     */
    private void setIntensityOff(int threshold) {
        intensityState = R.drawable.btn_no;
        intensityLayout.setVisibility(View.GONE);
        alertBuddiesToggle.setImageResource(intensityState);
        intensityText.setText(Html.fromHtml(String.format(getString(R.string.intense_migraine_seekbar_text),
                String.format(getString(R.string.single_bold_number_html), threshold))));
    }

    private void setDailyReminderOff() {
        dailyReminderToggle.setImageResource(R.drawable.btn_no);
        dailyReminderState = R.drawable.btn_no;
        dailyReminderLayout.setVisibility(View.GONE);
    }

    /**
     * setCustomView must come before findViewById, because the title TextView exists only after
     * the custom view is added to the action bar. findViewById on the activity finds it because
     * the action bar is part of the window.
     */
    private void setupActionBar() {
        getSupportActionBar().setCustomView(R.layout.layout_action_bar_sleep_setting);
        // Only the custom view set above is shown, with no title or home flags.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionBarTextView = (TextView) findViewById(R.id.text_actionbar_sleep_setting);
        actionBarTextView.setTypeface(AsapFont.BOLD.getTypeFace());
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.navi_top_bar_background));
        ((RelativeLayout) findViewById(R.id.im_actionbar_backaction_sleep_setting)).setOnClickListener(this);
        actionBarTextView.setText(R.string.sleep_setting_title);
    }

    /**
     * Runs after the patient fetch in loadData and chains into refreshIntensity, so one fetch
     * fills the hide-profile, alert and unit rows.
     */
    private void refreshHideProfile() {
        if (patient.isHideProfile()) {
            hideProfileToggle.setImageResource(R.drawable.btn_yes);
            hideProfileState = R.drawable.btn_yes;
        } else {
            hideProfileToggle.setImageResource(R.drawable.btn_no);
            hideProfileState = R.drawable.btn_no;
        }
        refreshIntensity();
    }

    /**
     * The stored flag is true when reminders are off, and its default is true, so the reminder
     * stays off until the user turns it on.
     */
    private void refreshDailyReminder() {
        boolean isNeverRemindEnabled = SettingsRepositoryFactory.getInstance().getBoolean("trigger.reminder.never_remind_pref", true);
        if (isNeverRemindEnabled) {
            setDailyReminderOff();
        } else {
            setDailyReminderOn();
        }
    }

    /**
     * Both fetches run on the shared executor without a fixed order, and each onSuccess fills only
     * its own section. The reminder and home-card sections come from the settings repository and
     * refresh at once, before either fetch returns.
     */
    private void loadData() {
        ServiceAsyncTask<Void, SleepHabit> fetchSleepHabitTask = new ServiceAsyncTask<Void, SleepHabit>(SettingsActivity.this) {

            @Override
            protected SleepHabit doInBackground2(Void... params) {
                return migraineService.findSleepHabit();
            }

            @Override
            protected void onSuccess(SleepHabit result) {
                sleepHabit = result;
                refreshSleepHabit();
            }
        };
        fetchSleepHabitTask.executeOnExecutor(MigraineService.EXECUTOR);

        ServiceAsyncTask<Void, Patient> fetchPatientTask = new ServiceAsyncTask<Void, Patient>(SettingsActivity.this) {

            @Override
            protected Patient doInBackground2(Void... params) {
                return migraineService.getUserProfile();
            }

            @Override
            protected void onSuccess(Patient result) {
               patient = result;
               refreshHideProfile();
            }
        };
        fetchPatientTask.executeOnExecutor(MigraineService.EXECUTOR);

        refreshDailyReminder();

        refreshHomeCards();

    }

    /**
     * Every card flag defaults to true, so cards are shown until the user hides them.
     */
    private void refreshHomeCards() {
        setToggleImage(pressureForecastToggle,
                SettingsRepositoryFactory.getInstance().getBoolean("SHOW_PRESSURE_FORECAST_CARD", true));
        setToggleImage(treatmentManagerToggle,
                SettingsRepositoryFactory.getInstance().getBoolean("SHOW_TREATMENT_MANAGER_CARD", true));
        setToggleImage(doctorAppointmentToggle,
                SettingsRepositoryFactory.getInstance().getBoolean("SHOW_DOCTOR_APPOINTMENT_CARD", true));
        // The external-products row appears only when the feature flag is on and there is no
        // active purchase. Otherwise the row and its divider are GONE and externalProductsState is
        // not set here.
        if (FeatureFlags.isEnabled() && !InAppPurchaseManager.getInstance().hasActivePurchase()) {
            setToggleImage(externalProductsToggle,
                    SettingsRepositoryFactory.getInstance().getBoolean("SHOW_PEXTERNAL_PRODUCT_CARDS", true));
            externalProductsLayout.setVisibility(View.VISIBLE);
            externalProductsDivider.setVisibility(View.VISIBLE);
        } else {
            externalProductsLayout.setVisibility(View.GONE);
            externalProductsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Every bound view reports to onClick. The privacy-policy and terms labels are bound in
     * initViews instead.
     */
    private void bindClickListeners() {
        hideProfileToggle.setOnClickListener(this);
        sleepTimeText.setOnClickListener(this);
        awakeTimeText.setOnClickListener(this);
        autoSleepToggle.setOnClickListener(this);
        alertBuddiesToggle.setOnClickListener(this);
        intensityLayout.setOnClickListener(this);
        unitText.setOnClickListener(this);
        dailyReminderToggle.setOnClickListener(this);
        dailyReminderTimeText.setOnClickListener(this);
        hiddenScreensLayout.setOnClickListener(this);
        pressureForecastToggle.setOnClickListener(this);
        treatmentManagerToggle.setOnClickListener(this);
        doctorAppointmentToggle.setOnClickListener(this);
        externalProductsToggle.setOnClickListener(this);
    }

    /**
     * Requires sleepHabit to be non-null; it is called only from the fetch's onSuccess.
     */
    private void refreshSleepHabit() {
        showSleepHabit(sleepHabit);
    }

    /**
     * Suppresses lint's format-string check for the nested String.format calls below.
     */
    @SuppressLint("StringFormatInvalid")
    private void initViews() {
        // Obtained first because loadData, called at the end, starts tasks that use it.
        migraineService = MigraineServiceFactory.getMigraineService();
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        sleepTimeText = (TextView) rootView.findViewById(R.id.sleep_setting_sleep_time);
        awakeTimeText = (TextView) rootView.findViewById(R.id.sleep_setting_awake_time);
        TextView sleepStartTextView = (TextView) rootView.findViewById(R.id.sleep_settings_sleep_start_time);
        TextView sleepEndTextView = (TextView) rootView.findViewById(R.id.sleep_settings_sleep_end_time);
        // Android 8.0 (Oreo) and later get their own sleep start and end labels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            sleepStartTextView.setText(R.string.sleep_settings_sleep_start_time_oreo_plus);
            sleepEndTextView.setText(R.string.sleep_settings_sleep_end_time_oreo_plus);
        } else {
            sleepStartTextView.setText(R.string.sleep_settings_sleep_start_time);
            sleepEndTextView.setText(R.string.sleep_settings_sleep_end_time);
        }
        hideProfileToggle = (ImageView) rootView.findViewById(R.id.sleep_settings_hide_my_profile);

        autoSleepToggle = (ImageView) rootView.findViewById(R.id.sleep_settings_automatic_sleep_detection);
        alertBuddiesToggle = (ImageView) rootView.findViewById(R.id.send_alert_to_buddies);
        intensityLayout = (LinearLayout) rootView.findViewById(R.id.migraine_intensity_viewgroup);
        intensityText = (TextView) rootView.findViewById(R.id.migraine_intensity_textview);
        unitText = (TextView) rootView.findViewById(R.id.select_unit_textview);
        // Shows 0 until the patient loads and refreshIntensity writes the real threshold.
        intensityText.setText(Html.fromHtml(String.format(getString(R.string.intense_migraine_seekbar_text),
                String.format(getString(R.string.single_bold_number_html), 0))));

        View termsOfUseLabel = rootView.findViewById(R.id.text_terms_of_user_label);
        View privacyPolicyLabel = rootView.findViewById(R.id.text_gdpr_privacy_policy);
        TextView gdprEmailLabel = (TextView)rootView.findViewById(R.id.lbl_gdpr_email_to_jenny);
        // The mailto URL is built from the support address, wrapped in a bold anchor with the
        // address as its text, and inserted into the sentence. LinkMovementFactory makes the link
        // tappable and passes an analytics event name.
        gdprEmailLabel.setText(Html.fromHtml(String.format(getString(R.string.gdpr_email_to_jenny_for_optout),
                String.format(getString(R.string.anchor_html_with_link_bold_text),String.format(getString(R.string.mailto_support_url), getString(R.string.support_email)),getString(R.string.support_email)))));
        gdprEmailLabel.setMovementMethod(LinkMovementFactory.create(SettingsActivity.this, "consent-screen-mail-toclick"));
        privacyPolicyLabel.setOnClickListener(this);
        termsOfUseLabel.setOnClickListener(this);

        ((ImageView) findViewById(R.id.intensity_setting_next_image)).setColorFilter(getResources().getColor(R.color.sleep_setting_text_color));
        ((ImageView) findViewById(R.id.gdpr_terms_of_use_image)).setColorFilter(getResources().getColor(R.color.sleep_setting_text_color));
        ((ImageView) findViewById(R.id.gdpr_privacy_policy_image)).setColorFilter(getResources().getColor(R.color.sleep_setting_text_color));

        dailyReminderToggle = (ImageView) rootView.findViewById(R.id.image_daily_tracker_reminder);
        dailyReminderLayout = (LinearLayout) rootView.findViewById(R.id.layout_daily_tracker_reminder_time);
        dailyReminderTimeText = (TextView) rootView.findViewById(R.id.text_daily_tracker_reminder_time);

        getString(R.string.sleep_setting_name);
        getString(R.string.sleep_setting_title);
        hiddenScreensLayout = (ViewGroup) rootView.findViewById(R.id.hidden_screens_selection_layout);
        screensShownText = (TextView)rootView.findViewById(R.id.text_number_screen_shown);

        pressureForecastToggle = (ImageView) rootView.findViewById(R.id.homepage_settings_show_pressure_forecast);
        treatmentManagerToggle = (ImageView) rootView.findViewById(R.id.homepage_settings_show_treatment_manager);
        doctorAppointmentToggle = (ImageView) rootView.findViewById(R.id.homepage_settings_show_doctor_appointment);
        externalProductsToggle = (ImageView) rootView.findViewById(R.id.homepage_settings_show_external_products);
        externalProductsLayout = (LinearLayout) rootView.findViewById(R.id.homepage_settings_ll_external_products);
        externalProductsDivider = rootView.findViewById(R.id.homepage_settings_divider_external_products);

        // Called last because its immediate refreshes and its task callbacks use the view fields
        // assigned above.
        loadData();
    }

    /**
     * which indexes values. A label equal to the imperial text, ignoring case, stores IMPERIAL and
     * any other label stores METRIC. commit() returns after the write, and refreshUnitText then
     * reads the value back.
     */
    private void onUnitSelected(String[] values, String imperialText, DialogInterface dialog, int which) {
        String selectedUnit = values[which].equalsIgnoreCase(imperialText) ? MeasurementSystem.IMPERIAL.toString() : MeasurementSystem.METRIC.toString();
        SettingsRepositoryFactory.getInstance().edit().putString("UNIT_OF_MEASUREMENT", selectedUnit).commit();
        refreshUnitText();
        dialog.dismiss();
    }

    /**
     * The caller passes the clicked TextView; checking it against sleepTimeText decides whether
     * the sleep or the awake fields change. Each confirmed selection is saved at once through
     * saveSleepHabit, and onTimeChanged ignores the intermediate picker values.
     */
    private void pickSleepTime(final TextView textView, Calendar initialTime, final String analyticsEventName) {

        DialogUtils.showTimePicker(this, getString(R.string.text_cancel), getString(R.string.text_ok), true, initialTime, new TimePickerListener() {

            @Override
            public void onTimeSelected(int hourOfDay, int minute) {
                Calendar sleepTime = Calendar.getInstance();
                sleepTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                sleepTime.set(Calendar.MINUTE, minute);
                textView.setText(TimeFormatter.format(sleepTime));
                if (textView == sleepTimeText) {
                    sleepHabit.setSleepHour(hourOfDay);
                    sleepHabit.setSleepMinute(minute);
                } else {
                    sleepHabit.setAwakeHour(hourOfDay);
                    sleepHabit.setAwakeMinute(minute);
                }
                saveSleepHabit();
                AnalyticsTracker.track(SettingsActivity.this, analyticsEventName);
            }

            @Override
            public void onTimeChanged(int hour, int minute) {
            }
        });
    }

    /**
     * The stored string must be a MeasurementSystem constant name, as onUnitSelected writes it;
     * valueOf throws IllegalArgumentException for any other name. With nothing stored it falls
     * back to METRIC.
     */
    private void refreshUnitText() {
        MeasurementSystem system = MeasurementSystem.valueOf(SettingsRepositoryFactory.getInstance().getString("UNIT_OF_MEASUREMENT",
                MeasurementSystem.METRIC.toString()));
        unitText.setText(system == MeasurementSystem.IMPERIAL ? getString(R.string.text_imperial) : getString(R.string.text_metric));
    }

    /**
     * CollectionUtils.isEmpty is true for both null and empty lists, and either case hides the
     * row, so updateScreenCount never sees an empty list.
     */
    private void refreshScreenCount() {

        if (CollectionUtils.isEmpty(patient.getWizardStepSetting())) {
            hiddenScreensLayout.setVisibility(View.GONE);
            return;
        }

        updateScreenCount();
    }

    /**
     * Only the four home-card ids update a state field; for any other view id only the image
     * changes.
     */
    private void setToggleImage(ImageView toggle, boolean isEnabled) {
        int resId = isEnabled ? R.drawable.btn_yes : R.drawable.btn_no;
        toggle.setImageResource(resId);
        int viewId = toggle.getId();
        if (viewId == R.id.homepage_settings_show_pressure_forecast) {
            pressureForecastState = resId;
        } else if (viewId == R.id.homepage_settings_show_treatment_manager) {
            treatmentManagerState = resId;
        } else if (viewId == R.id.homepage_settings_show_doctor_appointment) {
            doctorAppointmentState = resId;
        } else if (viewId == R.id.homepage_settings_show_external_products) {
            externalProductsState = resId;
        }
    }

    /**
     * Counts the steps that are not hidden: five steps with two hidden show 3. summingInt gives a
     * boxed Integer, and a null falls back to 0.
     */
    private void updateScreenCount() {
        hiddenScreensLayout.setVisibility(View.VISIBLE);
        Integer screenShown = StreamSupport.stream(patient.getWizardStepSetting()).collect(Collectors.summingInt(new ToIntFunction<WizardStepSetting>() {

            @Override
            public int applyAsInt(WizardStepSetting value) {
                return (!value.isHidden() ? 1 : 0);
            }
        }));
        int screenCount = screenShown != null ? screenShown.intValue() : 0;
        screensShownText.setText(String.valueOf(screenCount));
    }

    /**
     * Uses today's date with the habit's hour and minute set, only so TimeFormatter can format the
     * times. Also syncs autoSleepState with the fetched flag, so toggleSleepDetection starts from
     * the stored value.
     */
    private void showSleepHabit(SleepHabit sleepHabit) {
        Calendar sleepTime = Calendar.getInstance();
        sleepTime.set(Calendar.HOUR_OF_DAY, sleepHabit.getSleepHour());
        sleepTime.set(Calendar.MINUTE, sleepHabit.getSleepMinute());
        sleepTimeText.setText(TimeFormatter.format(sleepTime));

        Calendar awakeTime = Calendar.getInstance();
        awakeTime.set(Calendar.HOUR_OF_DAY, sleepHabit.getAwakeHour());
        awakeTime.set(Calendar.MINUTE, sleepHabit.getAwakeMinute());
        awakeTimeText.setText(TimeFormatter.format(awakeTime));
        if (sleepHabit.isAutomaticSleepDetection()) {
            autoSleepToggle.setImageResource(R.drawable.btn_yes);
            autoSleepState = R.drawable.btn_yes;
        } else {
            autoSleepToggle.setImageResource(R.drawable.btn_no);
            autoSleepState = R.drawable.btn_no;
        }
    }

    /**
     * Mirrors setIntensityOff: it sets the toggle to btn_yes, shows the layout, and puts the given
     * threshold into the text.
     */
    private void setIntensityOn(int threshold) {
        intensityState = R.drawable.btn_yes;
        alertBuddiesToggle.setImageResource(R.drawable.btn_yes);
        intensityLayout.setVisibility(View.VISIBLE);
        intensityText.setText(Html.fromHtml(String.format(getString(R.string.intense_migraine_seekbar_text),
                String.format(getString(R.string.single_bold_number_html), threshold))));
    }

    /**
     * The time label is read from the repository each time the row is shown.
     */
    private void setDailyReminderOn() {
        dailyReminderToggle.setImageResource(R.drawable.btn_yes);
        dailyReminderState = R.drawable.btn_yes;
        dailyReminderLayout.setVisibility(View.VISIBLE);
        dailyReminderTimeText.setText(TimeFormatter.format(reminderTime()));
    }

    /**
     * The picker opens at the stored time or the 21:00 default. A confirmed time updates the
     * label, saves hour and minute together in one apply(), and then calls scheduleDailyReminder.
     */
    private void pickDailyReminderTime() {
        DialogUtils.showTimePicker(this, getString(R.string.text_cancel), getString(R.string.text_ok), true, reminderTime(), new TimePickerListener() {

            @Override
            public void onTimeSelected(int hourOfDay, int minute) {
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                dailyReminderTimeText.setText(TimeFormatter.format(time));
                SettingsRepositoryFactory.getInstance().edit()
                        .putInt("trigger.reminder.hour_pref", hourOfDay)
                        .putInt("trigger.reminder.minute_pref", minute)
                        .apply();
                ReminderNotifications.scheduleDailyReminder();
            }

            @Override
            public void onTimeChanged(int hour, int minute) {
            }
        });
    }

    /**
     * Request code 13 is the one onActivityResult passes to handleIntensityResult.
     */
    private void openIntensitySettings() {
        Intent intent = IntensityThresholdActivity.createIntent(this);
        launchActivityForResult(intent, 13);
    }

    /**
     * The current label preselects its choice. If the label matches neither option, selectedIndex
     * stays -1 and the dialog opens with nothing checked.
     */
    private void showUnitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String metricText = getString(R.string.text_metric);
        String imperialText = getString(R.string.text_imperial);
        final String[] values = { metricText, imperialText };
        String selectedText = unitText.getText().toString().trim();
        int selectedIndex = -1;

        for (int index = 0; index < values.length; index++) {
            if (selectedText.equalsIgnoreCase(values[index])) {
                selectedIndex = index;
                break;
            }
        }

        builder.setSingleChoiceItems(values, selectedIndex, (dialog, which) -> onUnitSelected(values, imperialText, dialog, which));
        builder.show();
    }

    /**
     * The background step sends the shared sleepHabit to the service. Only on a valid result does
     * it schedule sleep detection or stop it, based on the flag in the returned entity. The toasts
     * in onSuccess show a confirmation or the validation messages.
     */
    private void saveSleepHabit() {

        ServiceAsyncTask<Void, ValidatedEntity<SleepHabit>> setSleepHabitTask = new ServiceAsyncTask<Void, ValidatedEntity<SleepHabit>>(SettingsActivity.this) {

            @Override
            protected ValidatedEntity<SleepHabit> doInBackground2(Void... params) {
                AnalyticsTracker.track(SettingsActivity.this, "settings-screen-click-confirm");
                ValidatedEntity<SleepHabit> result = migraineService.updateSleepHabit(sleepHabit);
                if (result.isValid()) {
                    if (result.getEntity().isAutomaticSleepDetection()) {
                        SleepDetectionScheduler.schedule(result.getEntity());
                    } else {
                        MainApplication.stopSleepDetection();
                    }
                }
                return result;
            }

            @Override
            protected void onSuccess(ValidatedEntity<SleepHabit> result) {
                if (result.isValid()) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.sleep_setting_changed_recorded), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, result.getAllErrorMessages(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        setSleepHabitTask.executeOnExecutor(MigraineService.EXECUTOR);
    }

    /**
     * The repository flag is named for never reminding, so true turns the reminder off. Turning it
     * off cancels the scheduled reminder and any shown notifications; turning it on schedules the
     * reminder again.
     */
    private void toggleDailyReminder() {
        if (dailyReminderState == R.drawable.btn_yes) {
            AnalyticsTracker.track(this, "settings-screen-disable-daily-tracker-reminder");
            SettingsRepositoryFactory.getInstance().edit().putBoolean("trigger.reminder.never_remind_pref", true).apply();
            setDailyReminderOff();
            ReminderNotifications.cancelDailyReminder();
            ReminderNotifications.cancelNotifications();
        } else {
            AnalyticsTracker.track(this, "settings-screen-enable-daily-tracker-reminder");
            SettingsRepositoryFactory.getInstance().edit().putBoolean("trigger.reminder.never_remind_pref", false).apply();
            setDailyReminderOn();
            ReminderNotifications.scheduleDailyReminder();
        }
    }

    /**
     * Toggle the hide profile button when it is click on.
     *
     * @param toggle hide profile ImageView
     */
    private void toggleHideProfile(final ImageView toggle) {
        // The patient is flipped before the service call and sent as the task parameter. The image
        // changes only in onSuccess, from the flag the server returns. onError flips the in-memory
        // flag back, so the image never changes on failure.
        patient.setHideProfile(!patient.isHideProfile());
        if (patient.isHideProfile()) {
            AnalyticsTracker.track(this, "settings-screen-toggle-hide-profile");
        } else {
            AnalyticsTracker.track(this, "settings-screen-toggle-show-profile");
        }

        ServiceAsyncTask<Object, ValidatedEntity<Patient>> setToggleHideProfileTask = new ServiceAsyncTask<Object, ValidatedEntity<Patient>>(SettingsActivity.this) {

            @Override
            protected ValidatedEntity<Patient> doInBackground2(Object... params) {
                return migraineService.updatePatient((Patient) params[0]);
            }

            @Override
            protected void onSuccess(ValidatedEntity<Patient> result) {
                // use the server status to define the display
                if (result.getEntity().isHideProfile()) {
                    hideProfileState = R.drawable.btn_yes;
                } else {
                    hideProfileState = R.drawable.btn_no;
                }
                toggle.setImageResource(hideProfileState);
            }

            @Override
            public void onError(Exception error) {
                if (patient.isHideProfile()) {
                    patient.setHideProfile(false);
                } else {
                    patient.setHideProfile(true);
                }
                super.onError(error);
            }
        };
        setToggleHideProfileTask.executeOnExecutor(MigraineService.EXECUTOR, patient);
    }

    /**
     * Only request code 13 with RESULT_OK is handled; a cancelled result leaves the intensity as
     * it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 13:
                handleIntensityResult(data);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, as when opened from a notification, the main
        // screen is started first so back lands there instead of leaving the app.
        if (isTaskRoot()) {
            launchActivity(MainScreenActivity.newIntent(this));
        }
        finish();

    }

    @Override
    public void onClick(View view) {
        // The patient and sleep-habit branches also check for null, so clicks made before the
        // fetches finish fall through and do nothing.
        int id = view.getId();
        if (id == R.id.im_actionbar_backaction_sleep_setting) {
            onBackPressed();
        } else if (id == R.id.sleep_settings_hide_my_profile && patient != null) {
            toggleHideProfile(hideProfileToggle);
        } else if (id == R.id.sleep_setting_awake_time && sleepHabit != null) {
            AnalyticsTracker.track(this, "settings-screen-click-awake-time");
            Calendar awakeTime = sleepHabit.getAwakeTimeCalendar();
            pickSleepTime((TextView)view, awakeTime, "settings-screen-change-awake-time");
        } else if (id == R.id.sleep_setting_sleep_time && sleepHabit != null) {
            AnalyticsTracker.track(this, "settings-screen-click-sleep-time");
            Calendar sleepTime = sleepHabit.getSleepTimeCalendar();
            pickSleepTime((TextView)view, sleepTime, "settings-screen-change-sleep-time");
        } else if (id == R.id.sleep_settings_automatic_sleep_detection && sleepHabit != null) {
            toggleSleepDetection(autoSleepToggle);
            saveSleepHabit();
        } else if (id == R.id.send_alert_to_buddies && patient != null) {
            toggleIntenseMigraineNotification();
        } else if (id == R.id.migraine_intensity_viewgroup) {
            openIntensitySettings();
        } else if(id == R.id.select_unit_textview) {
            showUnitDialog();
        } else if (id == R.id.image_daily_tracker_reminder) {
            toggleDailyReminder();
        } else if (id == R.id.text_daily_tracker_reminder_time) {
            pickDailyReminderTime();
        } else if (id == R.id.text_gdpr_privacy_policy) {
            WebPageLauncher.openWebPage(this, Uri.parse(getString(R.string.privacy_policy_url)), getString(R.string.gdpr_text_privacy_policy),
                    "setting-screen-privacy-policy", false);
        } else if (id == R.id.text_terms_of_user_label) {
            WebPageLauncher.openWebPage(this, Uri.parse(getString(R.string.terms_url)), getString(R.string.text_terms_of_use),
                    "settings-screen-terms-of-use", false);
        } else if (id == R.id.hidden_screens_selection_layout) {
            Intent intent = MigraineRecordSettingsActivity.createIntent(this);
            launchActivity(intent);
        } else if (id == R.id.homepage_settings_show_pressure_forecast) {
            toggleHomeCard(pressureForecastToggle, pressureForecastState,
                    "settings-screen-home-show-pressure-forecast",
                    "settings-screen-home-hide-pressure-forecast",
                    "SHOW_PRESSURE_FORECAST_CARD");
        } else if (id == R.id.homepage_settings_show_treatment_manager) {
            toggleHomeCard(treatmentManagerToggle, treatmentManagerState,
                    "settings-screen-home-show-treatment-manager",
                    "settings-screen-home-hide-treatment-manager",
                    "SHOW_TREATMENT_MANAGER_CARD");
        } else if (id == R.id.homepage_settings_show_doctor_appointment) {
            toggleHomeCard(doctorAppointmentToggle, doctorAppointmentState,
                    "settings-screen-home-show-doctor-appointment",
                    "settings-screen-home-hide-doctor-appointment",
                    "SHOW_DOCTOR_APPOINTMENT_CARD");
        } else if (id == R.id.homepage_settings_show_external_products) {
            toggleHomeCard(externalProductsToggle, externalProductsState,
                    "settings-screen-home-show-external-products",
                    "settings-screen-home-hide-external-products",
                    "SHOW_PEXTERNAL_PRODUCT_CARDS");
        }
    }

    /**
     * The order matters: the layout must be set before initViews finds views, and
     * bindClickListeners needs the fields initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        initViews();
        bindClickListeners();
        setupActionBar();

        String fromNotification = getIntent().getStringExtra("sleep-tracker-notification-click");
        if (fromNotification != null) { // From notification
            AnalyticsTracker.track(this, fromNotification);
            // Removed after tracking so later reads of this Intent no longer see the notification
            // extra.
            getIntent().removeExtra("sleep-tracker-notification-click");
            if (rootView != null) { // Scroll to sleep setting
                final ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.root_scroll_view);
                final View sectionSleep = scrollView.findViewById(R.id.sleep_section);
                // Posted so the scroll runs after layout, when sectionSleep.getTop() has its real
                // value; before layout it would be 0.
                scrollView.post(() -> scrollView.smoothScrollTo(0, sectionSleep.getTop()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the patient again with a progress dialog on every resume, so the visible-screen
     * count reflects changes made in MigraineRecordSettingsActivity. On first start this runs
     * alongside the fetch in loadData.
     */
    @Override
    protected void onResume() {

        super.onResume();

        ServiceAsyncTask<Void, Patient> fetchPatientTask = new ServiceAsyncTask<Void, Patient>(SettingsActivity.this) {

            @Override
            protected Patient doInBackground2(Void... params) {
                return MigraineServiceFactory.getMigraineService().getUserProfile();
            }

            @Override
            protected void onSuccess(Patient result) {
               patient = result;
               refreshScreenCount();
            }
        };

        fetchPatientTask.setShowProgressDialog(true);
        fetchPatientTask.executeOnExecutor(MigraineService.EXECUTOR);
    }

    /**
     * Returns true without inflating any menu, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
