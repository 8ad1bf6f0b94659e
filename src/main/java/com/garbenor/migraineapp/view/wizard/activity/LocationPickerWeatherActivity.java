/*
 * Extends the location picker so that it also shows the weather at the picked place for a given
 * timestamp. createStartIntent supplies the required nonzero timestamp and an optional starting
 * location, which onCreate reads. Each picked location updates the address label and schedules a
 * fetch on a single-thread executor, cancelling any fetch still pending. The service call runs off
 * the UI thread. Its result or an error toast is posted back with runOnUiThread. onDestroy shuts
 * the executor down, and the isShutdown checks then drop late picks and errors from interrupted
 * fetches.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.android.common.DeviceInfo;
import com.garbenor.migraineapp.view.widget.WeatherView;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import toast.ToastUtils;

import services.common.ConnectionException;
import services.common.Coordinate;
import services.common.Weather;

import app.resources.R;

public class LocationPickerWeatherActivity extends LocationPickerActivity {

    /**
     * One thread, so weather requests run one at a time in the order they were scheduled.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private View rootView;
    private TextView weatherText;
    private TextView locationText;
    private WeatherView weatherView;
    /**
     * Stays null until the first schedule. It is used both to cancel the previous fetch and to
     * choose between no delay and a delay.
     */
    private ScheduledFuture pendingFetch = null;
    /**
     * The moment the weather is requested for, taken from the start intent; it is never zero after
     * onCreate.
     */
    private long timestamp;

    /**
     * The key written here must match the one onCreate reads; no location extra is added when
     * location is null.
     */
    public static Intent createStartIntent(Context context, long timestamp, Coordinate location) {
        Intent intent = new Intent(context, LocationPickerWeatherActivity.class);
        intent.putExtra("WEATHER_TIMESTAMP", timestamp);
        if (location != null) {
            intent.putExtra("MAP_LOCATION", location);
        }
        return intent;
    }

    @Override
    protected void onLocationPicked(String address, Coordinate location) {
        locationText.setText(address);
        scheduleWeatherFetch(location);
    }

    private void scheduleWeatherFetch(final Coordinate location) {
        // A reverse geocode finishing after onDestroy still reports a pick; the executor is shut
        // down then and would reject the task.
        if (executor.isShutdown()) {
            return;
        }
        if (this.pendingFetch != null) {
            // Passing true also interrupts a fetch that is already running.
            this.pendingFetch.cancel(true);
        }
        this.weatherView.showLoading();
        this.weatherText.setVisibility(View.GONE);

        // The first fetch runs immediately, later ones are delayed while the location keeps changing
        this.pendingFetch = executor.schedule(new Runnable() {
            @Override
            public void run() {
                fetchWeather(location);
            }
        }, this.pendingFetch == null ? 0 : 2, TimeUnit.SECONDS);
    }

    private void fetchWeather(Coordinate location) {
        try {
            // Blocking service call on the executor thread; the result must go through
            // runOnUiThread before it touches views.
            final Weather weather = MigraineServiceFactory.getMigraineService().findWeather(location, timestamp);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showWeather(weather);
                }
            });
        } catch (Exception e) {
            // A fetch interrupted by onDestroy shows no error.
            if (executor.isShutdown()) {
                return;
            }
            final int messageId;
            // A ConnectionException, whether thrown directly or as the cause, or an offline
            // device, gives the feature-unavailable message; any other failure gives the generic
            // error.
            if ((e instanceof ConnectionException || e.getCause() instanceof ConnectionException)
                    || DeviceInfo.getDeviceInfoFetcher(this).isOffline()) {
                messageId = R.string.post20OopsSorryFeaturIsCurrently;
            } else {
                messageId = R.string.genericErrorMessage;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.getToastInstance(LocationPickerWeatherActivity.this, getString(messageId), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showWeather(Weather weather) {
        // A null result from the service shows a not-available message instead of weather data.
        if (weather == null) {
            this.weatherView.showMessage(R.string.post20NotAvailable);
        } else {
            this.weatherView.setWeather(weather);
            showMissingWeatherFields(weather);
        }
    }

    /**
     * Counts which of temperature, humidity and pressure are null and picks a message pattern for
     * that count. Example: humidity and pressure are missing, so the count is 2 and the second
     * pattern is used. Each name is wrapped by boldItemFormat and passed as a format argument, and
     * the result is parsed as HTML. When nothing is missing, the text is hidden.
     */
    private void showMissingWeatherFields(Weather weather) {
        List<String> missing = new ArrayList<>();
        if (weather.getTemperature() == null) {
            missing.add(getString(R.string.eventDetailTemperature));
        }
        if (weather.getHumidity() == null) {
            missing.add(getString(R.string.eventDetailHumidity));
        }
        if (weather.getPressure() == null) {
            missing.add(getString(R.string.eventDetailPressure));
        }
        String messagePattern;
        switch (missing.size()) {
            case 3:
                messagePattern = getString(R.string.post20ThisSiteDoes);
                break;
            case 2:
                messagePattern = getString(R.string.post20ThisSiteDoes2);
                break;
            case 1:
                messagePattern = getString(R.string.post20ThisSiteDoes3);
                break;
            default:
                messagePattern = null;
        }
        if (messagePattern != null) {
            List<String> boldItems = new ArrayList<>();
            for (String string : missing) {
                boldItems.add(String.format(getString(R.string.boldItemFormat), string));
            }
            weatherText.setText(Html.fromHtml(String.format(messagePattern, boldItems.toArray())));
            weatherText.setVisibility(View.VISIBLE);
        } else {
            weatherText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timestamp = getIntent().getLongExtra("WEATHER_TIMESTAMP", 0);
        // Zero is the default for a missing extra, so a start intent without a timestamp fails
        // here.
        if (timestamp == 0) {
            throw new IllegalStateException("This activity must be provided with the timestamp to fetch weather for");
        }

        // Inflated without a parent. createSearchView hands this view to the base class and
        // returns null if called before this line.
        rootView = getLayoutInflater().inflate(R.layout.layout_location_picker_weather, null);
        weatherView = (WeatherView) rootView.findViewById(R.id.weatherView);
        weatherText = (TextView) rootView.findViewById(R.id.weatherText);
        locationText = (TextView) rootView.findViewById(R.id.location);
    }

    @Override
    protected View createSearchView() {
        return rootView;
    }

    @Override
    protected void onDestroy() {
        // Shuts down before the base class tears down. This interrupts any running fetch, and the
        // isShutdown checks then ignore later picks and the resulting exception.
        executor.shutdownNow();
        super.onDestroy();
    }
}
