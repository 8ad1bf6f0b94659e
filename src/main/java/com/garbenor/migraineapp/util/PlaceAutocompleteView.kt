/*
 * Shows up to three location suggestions as rows in the given LinearLayout, taken either from the
 * user's saved recent searches or from Places autocomplete predictions for the typed text.
 * reloadSuggestions first checks an in-memory cache, asks the PlacesClient only when the text is
 * longer than one character, and clears the list for shorter text; showRecentSuggestions switches
 * back to the saved entries. Tapping a row fetches the place's ID, name and coordinates, passes
 * the Place to the listener, and moves the item to the front of the saved recent list. latestQuery
 * ties these together so that a late response for older text does not replace newer suggestions.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.R
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import logging.Logger

class PlaceAutocompleteView(private val context: Activity,
                            private val linearContainer: LinearLayout,
                            private val placesClient: PlacesClient,
                            private val suggestionListener: PlaceSelectionListener) {
    /**
     * One token is reused for every prediction request this view makes.
     */
    private val sessionToken = AutocompleteSessionToken.newInstance()
    /**
     * Keyed by the exact query string, and entries are never removed, so repeating a query renders
     * the stored result without a network call.
     */
    private val predictionCache = LinkedHashMap<String, List<SuggestionItem>>()
    private val suggestionStorage = LocationSuggestionStorage(context)
    /**
     * Loaded once at construction; later selections change this list and write it back through
     * suggestionStorage.
     */
    private val recentSuggestions = suggestionStorage.getPastSearches()
    private var predictions: List<SuggestionItem> = emptyList()
    private var latestQuery: String = ""

    private fun addSuggestionView(item: SuggestionItem) {
        // Items with an empty place ID get no row, but they still use up one of the three slots
        // taken in renderSuggestions.
        if (item.placeId.isNotEmpty()) {
            val view = createSuggestionView(item.fullText)
            view.setOnClickListener { fetchPlaceForSelectedSuggestion(item) }
            linearContainer.addView(view)
        }
    }

    private fun fetchPlaceForSelectedSuggestion(item: SuggestionItem) {
        val placeId = item.placeId
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)
        val request = FetchPlaceRequest.builder(placeId, placeFields).build()

        placesClient.fetchPlace(request).addOnSuccessListener { response ->
            val place = response.place
            suggestionListener.onPlaceSelected(place)
            // Removing any entry with the same place ID before inserting at index 0 keeps each
            // place once, with the most recent first.
            recentSuggestions.removeAll { it.placeId == placeId }
            recentSuggestions.add(0, item)
            suggestionStorage.savePastSearches(recentSuggestions)
        }.addOnFailureListener { e -> Logger.instance.e(e) }
    }

    private fun createSuggestionView(fullText: String): View {
        val view = context.layoutInflater.inflate(R.layout.item_location_suggestion, linearContainer, false)
        val textView = view.findViewById<TextView>(R.id.location_suggestion_text)
        textView.setTypeface(AsapFont.REGULAR.typeFace)
        textView.text = fullText
        return view
    }

    private fun renderSuggestions(isFromServer: Boolean) {
        linearContainer.removeAllViews()
        val items = if (isFromServer) {
            predictions
        } else {
            recentSuggestions
        }
        // Only the first three items are shown, so five predictions yield three rows.
        val itemsCount = 3
        items.take(itemsCount).forEach { item ->
            addSuggestionView(item)
        }
    }

    private fun PlaceAutocompletePrediction(placeId: String, fullText: String) = SuggestionItem().apply {
        this.placeId = placeId
        this.fullText = fullText
    }

    private fun AutocompletePrediction.toSuggestionItem() = PlaceAutocompletePrediction(this.placeId, this.getFullText(null).toString())

    fun hasRecentSuggestions(): Boolean {
        return recentSuggestions.isNotEmpty()
    }

    fun showRecentSuggestions() {
        latestQuery = ""
        renderSuggestions(false)
    }

    /**
     * Example: typing "a" clears the predictions, while typing "ab" sends a request unless "ab" is
     * already cached.
     */
    fun reloadSuggestions(constraint: CharSequence) {
        val query = constraint.toString()
        latestQuery = query
        val cached = predictionCache[query]
        if (cached != null) {
            predictions = cached
            renderSuggestions(true)
        } else if (constraint.length > 1) {
            val request = FindAutocompletePredictionsRequest.builder()
                    .setSessionToken(sessionToken)
                    .setQuery(query)
                    .build()
            placesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener { response ->
                        val items = response.autocompletePredictions.map { it.toSuggestionItem() }
                        predictionCache[query] = items
                        // If the user typed "abc" before the response for "ab" arrived, that
                        // response is cached but not shown.
                        if (query == latestQuery) {
                            this.predictions = items
                            renderSuggestions(true)
                        }
                    }.addOnFailureListener { e -> Logger.instance.e(e) }
        } else {
            predictions = emptyList()
            renderSuggestions(true)
        }
    }

    interface PlaceSelectionListener {
        fun onPlaceSelected(place: Place)
    }
}
