/*
 * Base screen for pressure-detail views. It sets up a toolbar, a back button and a settings button
 * that opens a menu with alert, units, location and info options. onCreate runs the subclass's
 * initData, then setupViews (which calls bindViews), and only then loads the last stored location.
 * Each menu choice logs an analytics event and then opens a dialog or the location picker. A
 * picked location comes back through onActivityResult, is saved to the LocationSource and reported
 * through onLocationUpdated. Subclasses supply the analytics context, the title resource, view
 * binding and the change hooks.
 */
package app.pressure;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import analytics.Analytics;

import androidx.core.content.ContextCompat;

import app.resources.R;

import com.garbenor.migraineapp.notifications.PressureAlert;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.CityCountryHelper;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.MeasurementSystemDialog;
import com.garbenor.migraineapp.util.PressureAlertDialog;
import com.garbenor.migraineapp.util.extensions.CharSequenceExtensionsKt;
import com.garbenor.migraineapp.view.activity.BaseAppCompatActivity;
import com.garbenor.migraineapp.view.wizard.activity.LocationPickerWeatherActivity;
import com.garbenor.service.geolocation.dao.LocationSource;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import services.common.Coordinate;
import services.common.MeasurementSystem;

import di.DependencyInjection;

public abstract class PressureDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Taken from DependencyInjection when the activity is constructed. It provides the starting
     * location and stores each picked one.
     */
    private final LocationSource geolocationDao = DependencyInjection.get(LocationSource.class);

    protected ImageButton settingsButton;

    /**
     * Current coordinate, shown in the menu text and passed to the picker. It is set in onCreate
     * after setupViews and replaced by each picked location.
     */
    protected Coordinate location;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 17 is the request code used when launching the location picker
        if (resultCode == RESULT_OK && requestCode == 17) {
            Analytics.sendEventToAnalytics(resolveAnalyticsContext(), "pressure-detail-updated-location");
            // Missing extras default to 0.0, so a result without coordinates is stored as latitude
            // 0, longitude 0.
            updateLocation(
                    data.getDoubleExtra("location.latitude", 0.0),
                    data.getDoubleExtra("location.longitude", 0.0)
            );
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Goes through the back dispatcher so that any registered back callbacks still run.
        if (id == R.id.back_button) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.settings_button) {
            Analytics.sendEventToAnalytics(resolveAnalyticsContext(),
                    "pressure-detail-screen-settings-clicked");
            showWeatherMenu();

            // Setting this flag stops the pulsing hint the next time setupViews runs, because
            // setupViews starts the pulsator only while the flag is false.
            SettingsRepositoryFactory.Companion.getInstance().edit()
                    .putBoolean("PREF_DID_CLICK_PRESSURE_SCREEN_MENU", true)
                    .apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setupViews so subclass data exists before bindViews. The location
        // is not yet loaded from geolocationDao during either call.
        initData();
        setupViews();
        location = geolocationDao.getLastLocation2();
    }

    /**
     * Targets for the weather menu's method references. Each one receives the clicked view and
     * ignores it.
     */
    private void onAdjustAlertClicked(View view) {
        showAdjustAlert();
    }

    private void onMeasurementSystemClicked(View view) {
        pickMeasurementSystem();
    }

    private void onLocationClicked(View view) {
        pickLocation();
    }

    private void onInfoClicked(View view) {
        showInfoDialog();
    }

    private void showAdjustAlert() {
        Analytics.sendEventToAnalytics(resolveAnalyticsContext(),
                "pressure-detail-screen-adjust-alert-clicked");
        // The dialog's result callback does nothing with the chosen alert and only returns Unit to
        // satisfy the Kotlin function type.
        PressureAlertDialog.show(this, pressureAlert -> Unit.INSTANCE);
    }

    private void showInfoDialog() {
        Analytics.sendEventToAnalytics(resolveAnalyticsContext(),
                "pressure-detail-screen-info-clicked");
        // Builds the attribution text from the subclass's title string, a marker string and the
        // weather logo colour.
        CharSequence attribution = CharSequenceExtensionsKt.formatAsAppleWeather(getString(getTitleResId()), this, "\uf8ff", getColor(R.color.weather_logo));
        DialogUtils.showWeatherInfoDialog(getSupportFragmentManager(), attribution);
    }

    private void pickLocation() {
        Analytics.sendEventToAnalytics(resolveAnalyticsContext(), "pressure-buddy-screen-click-location");

        Intent intent = LocationPickerWeatherActivity.createStartIntent(resolveAnalyticsContext(), new Date().getTime(), location);
        // Request code 17 is the value onActivityResult checks before it accepts the returned
        // coordinates.
        launchForResult(intent, 17);
    }

    private void pickMeasurementSystem() {
        Analytics.sendEventToAnalytics(resolveAnalyticsContext(), "pressure-detail-screen-measurement-system-clicked");

        MeasurementSystemDialog.show(this, this::onMeasurementSystemSelected);
    }

    /**
     * The labels are rebuilt each time the menu opens, so they show the current alert, unit
     * setting and location.
     */
    private void showWeatherMenu() {
        DialogUtils.showWeatherMenuDialog(getSupportFragmentManager(),
                buildPressureAlertText(),
                buildMeasurementText(),
                buildLocationText(),
                getString(R.string.pressure_option_info),
                this::onAdjustAlertClicked,
                this::onMeasurementSystemClicked,
                this::onLocationClicked,
                this::onInfoClicked
        );
    }

    private void updateLocation(double latitude, double longitude) {
        Coordinate loc = new Coordinate(latitude, longitude);
        // The coordinate is saved to the store and assigned to the field before onLocationUpdated
        // runs, so the hook sees the new value in both places.
        geolocationDao.setLocation(loc);
        location = loc;
        onLocationUpdated();
    }

    private String buildPressureAlertText() {
        PressureAlert pressureAlert = MigraineServiceFactory.getMigraineService().getPressureAlert();
        // The alert's hour and minute replace those of the current date-time; for example, hour 7
        // and minute 30 format as 7:30. A disabled alert skips the formatting and shows the off
        // text.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, pressureAlert.getHour());
        time.set(Calendar.MINUTE, pressureAlert.getMinute());
        if (pressureAlert.isEnabled()) {
            return String.format(getString(R.string.pressure_alert_option_set_to), DateTimeUtils.formatTime(time));
        } else {
            return getString(R.string.pressure_alert_off);
        }
    }

    private String buildLocationText() {
        String cityCountry = CityCountryHelper.getCityCountryString(location);
        // When no city/country string is found, the no-location text is used instead.
        if (cityCountry == null) {
            cityCountry = getString(R.string.pressure_buddy_no_location);
        }

        return String.format(getString(R.string.pressure_option_location), cityCountry);
    }

    private String buildMeasurementText() {
        SettingsRepository settings = SettingsRepositoryFactory.Companion.getInstance();
        MeasurementSystem defMeasSys = MeasurementSystem.METRIC;
        // The stored value must be the name of a MeasurementSystem constant, because valueOf
        // throws IllegalArgumentException for any other string. Every system other than METRIC is
        // labelled US.
        MeasurementSystem store = MeasurementSystem.valueOf(settings.getString("UNIT_OF_MEASUREMENT",
                defMeasSys.toString()));
        return String.format(getString(R.string.pressure_option_measurement),
                getString(store.equals(defMeasSys) ? R.string.measurement_metric : R.string.measurement_us));
    }

    private void setupViews() {
        bindViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(16);
            getSupportActionBar().setElevation(0f);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.up_arrow);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        findViewById(R.id.back_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setTypeface(
                AsapFont.BOLD.getTypeFace());

        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);

        // The pulsing hint points at the settings button until the user first opens the menu,
        // which sets this flag in onClick.
        if (!SettingsRepositoryFactory.Companion.getInstance().getBoolean("PREF_DID_CLICK_PRESSURE_SCREEN_MENU", false)) {
            PulsatorLayout pulsatorLayout = findViewById(R.id.pulsator);
            pulsatorLayout.start();
        }
    }

    /**
     * The selected system is not passed on; subclasses are only told that the setting changed.
     */
    private Unit onMeasurementSystemSelected(MeasurementSystem measurementSystem) {
        onMeasurementChanged();
        return Unit.INSTANCE;
    }

    /**
     * Context used for every analytics event and for building the picker intent.
     */
    protected abstract Context resolveAnalyticsContext();

    protected abstract int getTitleResId();

    protected abstract void initData();

    /**
     * Called from setupViews before the toolbar title, back button and settings button are looked
     * up.
     */
    protected abstract void bindViews();

    /**
     * Called after the new coordinate has been saved and assigned to location.
     */
    protected abstract void onLocationUpdated();

    protected abstract void onMeasurementChanged();
}
