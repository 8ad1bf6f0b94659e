/*
 * Fills a LinearLayout with up to three place suggestions from the Places SDK. The suggestions are
 * either autocomplete predictions for a typed query or recently chosen predictions stored as JSON
 * in the default SharedPreferences under "pastSearchesKey". requestSuggestions serves a query from
 * a per-query cache or starts an autocomplete request, and that request's result is applied only
 * if it is still the latest pendingFetch. Tapping a row moves that prediction to the front of the
 * recent list and fetches its id, name and location. On success the Place goes to the listener and
 * the recent list is saved. Every autocomplete request from one instance shares the same session
 * token.
 */
package com.garbenor.migraineapp.view.adapter;

import res.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import utils.JsonUtils;
import utils.StringUtils;

public class LocationSuggestionLoader {
    private final PlacesClient placesClient;
    private final AutocompleteSessionToken sessionToken;
    private final Activity activity;
    private final LinearLayout suggestionContainer;
    /**
     * Holds the latest autocomplete task. Callbacks compare against it so a slower, older response
     * cannot overwrite newer suggestions.
     */
    private Task<FindAutocompletePredictionsResponse> pendingFetch;
    private List predictions;
    /**
     * Most recent first; kept in memory and written to preferences only after a place fetch
     * succeeds.
     */
    private List recentPredictions;
    /**
     * Maps query text to its prediction list. Only non-empty results are stored, and entries are
     * never removed.
     */
    private final Map predictionCache;
    private final PlaceSelectionListener listener;

    public interface PlaceSelectionListener {
        void onPlaceResolved(Place place);
    }

    public LocationSuggestionLoader(Activity activity, LinearLayout suggestionContainer, PlacesClient placesClient, PlaceSelectionListener listener) {
        this.placesClient = placesClient;
        this.sessionToken = AutocompleteSessionToken.newInstance();
        this.activity = activity;
        this.suggestionContainer = suggestionContainer;
        this.predictionCache = new HashMap();
        this.listener = listener;
        // Recent searches are restored here. If the stored string cannot be parsed, the exception
        // is reported and the list stays empty.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String pastBase64String = sp.getString("pastSearchesKey", null);
        this.recentPredictions = new ArrayList();
        if (!StringUtils.isNullOrEmpty(pastBase64String)) {
            TypeReference typeRef = new TypeReference<List<AutocompletePrediction>>() {
            };
            try {
                this.recentPredictions = (List) JsonUtils.readFromJson(pastBase64String, typeRef);
            } catch (Exception ex) {
                MainApplication.reportException("LocSuggestionAdapter", ex);
            }
        }

    }

    private void onPredictionSelected(final AutocompletePrediction prediction) {
        final String placeId = prediction.getPlaceId();
        final SpannableString primaryText = prediction.getPrimaryText(null);
        new StringBuilder().append("Autocomplete prediction selected: ").append(primaryText);

        // Only ID, NAME and LAT_LNG are requested, so the Place given to the listener carries just
        // those fields.
        List placeFields = Arrays.asList(new Place.Field[]{Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG});
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
        this.placesClient.fetchPlace(request).addOnCompleteListener(this.activity, (task) -> {
            onPlaceFetched(task);
        });

        // Any equal entry is removed before the prediction is inserted at index 0, so each
        // prediction appears once. For example, choosing B from [A, B, C] gives [B, A, C].
        Optional predictionInList = StreamSupport.stream(this.recentPredictions).filter((p) -> {
            return p != null && p.equals(prediction);
        }).findFirst();

        if (predictionInList.isPresent()) {
            this.recentPredictions.remove(predictionInList.get());
        }

        this.recentPredictions.add(0, prediction);
        new StringBuilder().append("Called getPlaceById to get Place details for ").append(placeId);
    }

    private void onPlaceFetched(Task task) {
        // On failure or a null response the listener is not called and the updated recent list is
        // not saved.
        if (!task.isSuccessful()) {
            new StringBuilder().append("Place query did not complete. Error: ").append(task.getException());
        } else {
            FetchPlaceResponse response = (FetchPlaceResponse) task.getResult();
            if (response == null) {
                return;
            }

            Place place = response.getPlace();
            new StringBuilder().append("Place details received: ").append(place.getName());
            this.listener.onPlaceResolved(place);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
            sp.edit().putString("pastSearchesKey", JsonUtils.convertToJson(this.recentPredictions)).apply();
        }
    }

    private void onSuggestionClicked(AutocompletePrediction prediction, View view) {
        this.onPredictionSelected(prediction);
    }

    private void onPredictionsReceived(CharSequence query, FindAutocompletePredictionsResponse response) {
        List predictions = response.getAutocompletePredictions();
        Iterator iterator = predictions.iterator();
        // Copies the response into an ArrayList, and that copy is what gets cached and rendered.
        List mutablePredictions = new ArrayList(predictions.size());
        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = (AutocompletePrediction) iterator.next();
                mutablePredictions.add(prediction);
            }

            this.predictions = mutablePredictions;
            this.predictionCache.put(query.toString(), mutablePredictions);
        } else {
            // Empty responses are not cached, so the same query is requested again next time.
            this.predictions = Collections.emptyList();
        }

        this.renderSuggestions(true);
    }

    /**
     * true shows the autocomplete predictions and false shows the recent ones, at most three
     * either way: 5 predictions show the first 3, and 2 show both.
     */
    private void renderSuggestions(boolean originatesFromViewModel) {
        this.suggestionContainer.removeAllViews();
        View suggestionSeparator = null;
        List visiblePredictions = new ArrayList();
        int i;
        if (originatesFromViewModel) {
            //show the autocompleted predictions
            for (i = 0; i < 3 && i < this.predictions.size(); ++i) {
                visiblePredictions.add(this.predictions.get(i));
            }
        } else {
            //show the first three recent predictions
            for (i = 0; i < 3 && i < this.recentPredictions.size(); ++i) {
                visiblePredictions.add(this.recentPredictions.get(i));
            }
        }

        Iterator visiblePredictionsIterator = visiblePredictions.iterator();
        View row;
        TextView suggestionTextView;
        while (visiblePredictionsIterator.hasNext()) {
            final AutocompletePrediction prediction = (AutocompletePrediction) visiblePredictionsIterator.next();
            // Predictions with a null or empty place id get no row, so fewer than three rows can
            // appear.
            if (!StringUtils.isNullOrEmpty(prediction.getPlaceId())) {
                row = this.activity.getLayoutInflater().inflate(R.layout.location_suggestion_row, null);
                suggestionTextView = (TextView) row.findViewById(R.id.location_text_view);
                // Overwritten on each row, so after the loop it points to the separator of the
                // last row added.
                suggestionSeparator = row.findViewById(R.id.location_suggestion_separator);
                suggestionTextView.setTypeface(AsapFont.REGULAR.getTypeFace());
                suggestionTextView.setText(prediction.getFullText(null));
                this.suggestionContainer.addView(row);
                row.setOnClickListener((r1) -> {
                    this.onSuggestionClicked(prediction, r1);
                });
            }
        }

        // Only in recent-searches mode is the last row's separator hidden.
        if (!originatesFromViewModel && suggestionSeparator != null) {
            suggestionSeparator.setVisibility(View.GONE);
        }

    }

    public boolean hasRecentSearches() {
        return !this.recentPredictions.isEmpty();
    }

    public void showRecentSearches() {
        this.renderSuggestions(false);
    }

    public void requestSuggestions(final CharSequence query) {
        // A cache hit clears pendingFetch, so a response still in flight for an earlier query is
        // dropped.
        List predictions = (List) this.predictionCache.get(query.toString());
        if (predictions != null) {
            this.pendingFetch = null;
            this.predictions = predictions;
            this.renderSuggestions(true);
        } else {
            // Queries of zero or one character send no request and clear the suggestions. For
            // example, "a" shows nothing, while "ab" triggers an autocomplete request.
            if (query.length() > 1) {
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setSessionToken(this.sessionToken).setQuery(query.toString()).build();
                final Task<FindAutocompletePredictionsResponse> fetch = this.placesClient.findAutocompletePredictions(request);
                this.pendingFetch = fetch;

                // The final local fetch is compared by identity with the field, so a response
                // renders only if no newer request or cache hit has replaced it.
                this.pendingFetch.addOnSuccessListener((r) -> {
                    if (fetch == this.pendingFetch) {
                        this.onPredictionsReceived(query, r);
                    }
                });
                this.pendingFetch.addOnFailureListener((e) -> {
                    new StringBuilder().append("Autocomplete prediction request failed: ").append(e);
                    if (fetch == this.pendingFetch) {
                        this.predictions = Collections.emptyList();
                        this.renderSuggestions(true);
                    }
                });
            } else {
                this.pendingFetch = null;
                this.predictions = Collections.emptyList();
                this.renderSuggestions(true);
            }
        }
    }
}
