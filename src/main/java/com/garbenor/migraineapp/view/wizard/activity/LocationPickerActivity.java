/*
 * Lets the user pick a location in three ways: panning the map, picking a place from the search
 * field, or jumping to the device location. onCreate sets up back handling, the toolbar and the
 * Places client, then asks for the map; onMapReady stores the map, wires the search views and
 * moves to the starting position. When the camera stops, the address is looked up in the
 * background after a delay. Each chosen place is passed to the subclass through onLocationPicked.
 * Confirm returns the last latitude and longitude in the result intent and also sends that intent
 * as a local broadcast.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.KeyboardVisibilityDetector;
import com.garbenor.migraineapp.util.PlaceAutocompleteView;
import com.garbenor.migraineapp.view.activity.BaseAppCompatActivity;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.geolocation.dao.LocationSource;

import java.io.IOException;
import java.util.Locale;

import services.common.Address;
import services.common.Coordinate;

import analytics.Analytics;
import broadcast.BroadcastManagers;
import geocoding.GeocodingHelper;
import di.DependencyInjection;
import app.resources.R;
import cache.retrofit.ActivityUtils;

public abstract class LocationPickerActivity extends BaseAppCompatActivity implements View.OnClickListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback {

    private GoogleMap map;
    private View searchPanel;
    private TextView addressText;
    private EditText searchInput;
    private View clearButton;
    private PlaceAutocompleteView suggestionAdapter;
    private CardView confirmCard;

    private TextWatcher searchTextWatcher;
    private PlacesClient placesClient;

    /**
     * Last chosen coordinates; set by camera moves, place picks and device location, read by the
     * geocoding task and by the confirm button.
     */
    private double latitude;
    private double longitude;
    private CardView mapCard;
    /**
     * Set by moveToPlace so the camera-idle event that follows a jump to a picked place does not
     * start geocoding and replace the place's display name.
     */
    private boolean skipNextCameraIdle = false;
    /**
     * Newest scheduled geocoding task; runReverseGeocode compares against it to drop older delayed
     * tasks.
     */
    private ProgressDialogTask reverseGeocodeTask;
    private GeocodingHelper geocoder;
    /**
     * Set when the device location moved the camera; onCameraIdle uses it once, so that one camera
     * stop leaves useCurrentLocation unchanged.
     */
    private boolean locationFromDevice = false;
    /**
     * While true, moveToInitialLocation ignores the MAP_LOCATION intent extra and waits for the
     * device location.
     */
    private boolean useCurrentLocation = false;
    private final LocationSource locationService = DependencyInjection.get(LocationSource.class);

    // Only the most recently scheduled task is run; older ones are dropped.
    private void runReverseGeocode(final ProgressDialogTask progressTask) {
        // Example: the camera stops twice within a second, scheduling A and then B. When A's
        // delayed callback fires, the field already holds B, so A never runs and only B runs.
        if (reverseGeocodeTask == progressTask) {
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Map click handler: if the search panel is open, it closes the panel and shows the map card
     * again; otherwise it hides the map card.
     */
    private void resetSearchPanel(final LatLng latLng) {
        KeyboardVisibilityDetector.hideKeyboard(this);

        if (searchPanel.getVisibility() == View.VISIBLE) {
            searchPanel.setVisibility(View.GONE);
            mapCard.setVisibility(View.VISIBLE);
            return;
        }
        if (mapCard.getVisibility() == View.VISIBLE) {
            mapCard.setVisibility(View.GONE);
        }
    }

    /**
     * Called by PlaceAutocompleteView when a suggestion is picked; it closes the search UI before
     * moving the camera.
     */
    private void onPlaceSelected(Place place) {
        searchPanel.setVisibility(View.GONE);
        mapCard.setVisibility(View.VISIBLE);
        KeyboardVisibilityDetector.hideKeyboard(this);
        moveToPlace(place);
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            updateSearchState();
        }
    }

    /**
     * Listener for the location service: null is ignored, and a real fix centres the map at zoom
     * 12 and sets locationFromDevice for the camera-idle event that follows.
     */
    private void moveCameraToCoordinate(Coordinate coordinate) {
        if (coordinate != null) {
            latitude = coordinate.getLatitude();
            longitude = coordinate.getLongitude();
            locationFromDevice = true;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()), 12));
        }
    }

    /**
     * More than one character shows live results, so "ab" searches while "a" falls to the
     * recent-searches branch; with no recent searches, the title and clear button keep their last
     * state.
     */
    private void updateSearchState() {
        searchPanel.setVisibility(View.VISIBLE);
        mapCard.setVisibility(View.GONE);
        if (searchInput.getText().length() > 1) {
            addressText.setText(R.string.search_results_title);
            suggestionAdapter.reloadSuggestions(searchInput.getText());
            clearButton.setVisibility(View.VISIBLE);
        } else if (suggestionAdapter.hasRecentSuggestions()) {
            addressText.setText(R.string.recent_searches_title);
            suggestionAdapter.showRecentSuggestions();
            clearButton.setVisibility(View.GONE);
        }
    }

    private void useCurrentLocationAction() {
        useCurrentLocation = true;
        moveToInitialLocation();
    }

    /**
     * Needs placesClient, which onCreate sets; it runs from onMapReady, so the search fields stay
     * null until the map is ready.
     */
    private void setupSearch() {
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns updateSearchState, which also reopens the search panel;
                // moveToPlace detaches this watcher so that setting the text does not do so.
                updateSearchState();
            }
        };
        searchPanel = findViewById(R.id.search_panel);
        searchPanel.setOnClickListener(this);
        addressText = searchPanel.findViewById(R.id.suggestions_title);
        LinearLayout suggestionsList = searchPanel.findViewById(R.id.suggestions_list);
        searchInput = findViewById(R.id.search_input);
        findViewById(R.id.clear_search_area).setOnClickListener(this);
        clearButton = findViewById(R.id.clear_button);
        suggestionAdapter = new PlaceAutocompleteView(this, suggestionsList, placesClient, this::onPlaceSelected);
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchInput.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Uses the Coordinate passed in the MAP_LOCATION extra unless the user asked for their current
     * location; otherwise it registers for the device location and waits.
     */
    private void moveToInitialLocation() {
        Coordinate coordinate = !useCurrentLocation
                ? (Coordinate) getIntent().getSerializableExtra("MAP_LOCATION")
                : null;
        if (coordinate != null) {
            latitude = coordinate.getLatitude();
            longitude = coordinate.getLongitude();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
        } else {
            locationService.addListener(this::moveCameraToCoordinate);
        }
    }

    /**
     * Returns early if the map is not ready. A place with no location falls back to 0,0.
     */
    private void moveToPlace(Place place) {
        if (map == null) {
            return;
        }
        skipNextCameraIdle = true;
        LatLng latLng = place.getLocation() != null ? place.getLocation() : new LatLng(0.0, 0.0);
        // If the viewport contains the point, the camera fits the viewport with 20 px padding;
        // otherwise it centres the point at zoom 15.5 and keeps the current tilt and bearing.
        if (place.getViewport() != null && place.getViewport().contains(latLng)) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(place.getViewport(), 20));
        } else {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(
                            latLng,
                            15.5f,
                            map.getCameraPosition().tilt,
                            map.getCameraPosition().bearing)
            ));
        }
        mapCard.setVisibility(View.VISIBLE);
        searchPanel.setVisibility(View.GONE);

        latitude = latLng.latitude;
        longitude = latLng.longitude;
        // The watcher is removed while the place name is written, then re-added, so the
        // programmatic text change does not reopen the suggestions.
        searchInput.removeTextChangedListener(searchTextWatcher);
        searchInput.setText(place.getDisplayName());
        searchInput.setSelection(searchInput.getText().length());
        searchInput.addTextChangedListener(searchTextWatcher);
        onLocationPicked(place.getDisplayName(), new Coordinate(latitude, longitude));
    }

    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.action_bar_background));
        }
        TextView title = findViewById(R.id.toolbar_title);
        title.setTypeface(AsapFont.BOLD.getTypeFace());
        findViewById(R.id.back_button).setOnClickListener(this);
        title.setText(R.string.pick_location_title);
    }

    /**
     * Both fine and coarse location must be granted for the my-location button to show.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters here: map must be set before moveToInitialLocation, and the subclass view from
     * createSearchView is added to mapCard before the search views are looked up. The my-location
     * button and an enabled confirm button both need the device to be online when the map becomes
     * ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.setOnMapClickListener(this::resetSearchPanel);
        map.setOnCameraIdleListener(this);

        boolean hasPermission = hasLocationPermission();
        ImageView useMyLocation = findViewById(R.id.use_my_location);
        if (hasPermission && DeviceInfo.getDeviceInfoFetcher(this).isOnline()) {
            useMyLocation.setVisibility(View.VISIBLE);
        } else {
            useMyLocation.setVisibility(View.GONE);
        }
        useMyLocation.setOnClickListener(this);
        mapCard = findViewById(R.id.map_card);
        View borderView = createSearchView();
        mapCard.addView(borderView);
        setupSearch();
        findViewById(R.id.map_pin).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_button).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_button).setEnabled(DeviceInfo.getDeviceInfoFetcher(this).isOnline());
        moveToInitialLocation();
    }

    protected abstract View createSearchView();

    protected abstract void onLocationPicked(String address, Coordinate coordinate);

    /**
     * Confirm reports RESULT_OK plus a local broadcast with the coordinates only if the map was
     * ready; otherwise it reports RESULT_CANCELED. The activity finishes in both cases.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.use_my_location) {
            Analytics.sendEventToAnalytics(this, "location-picker-activity-pickup-current-location");
            useCurrentLocationAction();
        } else if (id == R.id.search_panel) {
            KeyboardVisibilityDetector.hideKeyboard(this);
        } else if (id == R.id.clear_search_area) {
            searchInput.getText().clear();
        } else if (id == R.id.back_button) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.confirm_button) {
            Intent changeIntent = new Intent("com.garbenor.migraineapp.intent.LOCATION_UPDATED");
            if (map != null) {
                changeIntent.putExtra("location.latitude", latitude);
                changeIntent.putExtra("location.longitude", longitude);
                setResult(RESULT_OK, changeIntent);
                BroadcastManagers.getLocalBroadcastManager().sendBroadcast(this, changeIntent);
            } else {
                setResult(RESULT_CANCELED, changeIntent);
            }
            finish();
        }
    }

    /**
     * Back handling closes the search panel, if it exists, and then always lets the default back
     * action run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        setContentView(R.layout.activity_location_picker);
        ActivityUtils.applyWindowInsets(this, R.id.root_layout);
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (LocationPickerActivity.this.searchPanel != null && mapCard != null) {
                    LocationPickerActivity.this.searchPanel.setVisibility(View.GONE);
                    mapCard.setVisibility(View.VISIBLE);
                }
                // The callback disables itself while dispatching again so that the next handler in
                // the chain runs instead of this one, then re-enables itself for later presses.
                this.setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                this.setEnabled(true);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        setupToolbar();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        geocoder = new GeocodingHelper(this);
        // The Places client must exist before onMapReady calls setupSearch, which passes it to the
        // suggestion view.
        Places.initialize(getApplicationContext(), Messages.getString("GooglePlaces.apiKey"));
        placesClient = Places.createClient(this);
        findViewById(R.id.confirm_button).setOnClickListener(this);
        confirmCard = (CardView) findViewById(R.id.confirm_card);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline, the confirm card is shown and search and my-location are hidden; nothing
        // here restores them if the device comes back online.
        if (DeviceInfo.getDeviceInfoFetcher(this).isOffline()) {
            confirmCard.setVisibility(View.VISIBLE);
            findViewById(R.id.search_panel).setVisibility(View.GONE);
            findViewById(R.id.search_bar).setVisibility(View.GONE);
            findViewById(R.id.use_my_location).setVisibility(View.GONE);
        }
    }

    /**
     * Runs each time the camera stops. Unless the move was a place jump, it records the camera
     * centre and schedules an address lookup.
     */
    @Override
    public void onCameraIdle() {
        if (skipNextCameraIdle) {
            skipNextCameraIdle = false;
            return;
        }
        LatLng cameraPos = map.getCameraPosition().target;
        latitude = cameraPos.latitude;
        longitude = cameraPos.longitude;
        // A stop caused by the device-location jump keeps useCurrentLocation; any other pan clears
        // it, so the intent's coordinate is used again later.
        if (locationFromDevice) {
            locationFromDevice = false;
        } else {
            useCurrentLocation = false;
        }
        // The map card stays hidden until the lookup succeeds or fails; both paths show it again.
        mapCard.setVisibility(View.GONE);
        ProgressDialogTask task = reverseGeocodeTask = new ProgressDialogTask(LocationPickerActivity.this) {
            protected Address reverseGeocode(Void... voids) throws IOException {
                // Reads the latitude and longitude fields when the task runs, not when it was
                // created.
                return geocoder.fetchAddress(latitude, longitude, Locale.getDefault());
            }

            @Override
            protected Object doInBackground2(Object[] params) throws IOException {
                return reverseGeocode((Void[]) params);
            }

            protected void onAddressResolved(Address address) {
                // A null address becomes the unknown-location string; onError reports the same
                // string, so the subclass always receives a name and the camera coordinates.
                String name = address != null ? address.toCityCountryString() : LocationPickerActivity.this.getString(R.string.unknown_location);
                mapCard.setVisibility(View.VISIBLE);
                onLocationPicked(name, new Coordinate(latitude, longitude));
            }

            @Override
            public void onError(Exception e) {
                mapCard.setVisibility(View.VISIBLE);
                onLocationPicked(LocationPickerActivity.this.getString(R.string.unknown_location), new Coordinate(latitude, longitude));
                MainApplication.reportException(LocationPickerActivity.this, e);
            }

            @Override
            protected void onSuccess(Object result) {
                onAddressResolved((Address) result);
            }
        };
        // The 1000 ms delay, together with the newest-task check, means a run of camera moves
        // produces one lookup.
        new Handler().postDelayed(() -> runReverseGeocode(task), 1000);
    }
}
