/*
 * Loads Braze insight cards and publishes them as one-shot UI-state events for the insights list.
 * updateBrazeFeed marks the state as loading. It then either enriches the fetched Braze cards
 * through InsightHandler or, when the feed is empty or enrichment fails, falls back to
 * CardListStore. Every state change copies currentUiModel and goes through setUiState, so any
 * field not named in a copy keeps its last value.
 */
package com.garbenor.migraineapp.view.fragment.insights

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui2.CardAdapter
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.BrazeImageCardWrapper
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.braze.CardListStore
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ConsumableEvent
import com.garbenor.migraineapp.util.InsightHandler
import com.garbenor.migraineapp.util.InsightsBadgeHelper
import com.garbenor.migraineapp.util.extensions.postEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InsightsViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private const val TAG = "InsightsViewModel"
    }

    /**
     * Timestamp from the last Braze load, passed to InsightHandler along with the cards.
     */
    private var lastFeedUpdate = 0L
    private var currentUiModel = InsightsUIModel()
    private val _uiState = MutableLiveData(ConsumableEvent(currentUiModel))
    val uiState: LiveData<ConsumableEvent<InsightsUIModel>> = _uiState

    private fun loadCardsFromCache() {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, and a thrown exception is logged and turned into null.
            val loadedCardList = try {
                CardListStore.instance.getCards()
            } catch (exception: Exception) {
                MainApplication.logException(TAG, exception)
                null
            }
            if (loadedCardList.isNullOrEmpty()) {
                // Null gives isError true and isEmpty false, an empty list gives the reverse, and
                // both clear cardList.
                setUiState(currentUiModel.copy(isLoading = false, isError = loadedCardList == null, isEmpty = loadedCardList?.isEmpty() == true, cardList = null))
            } else {
                setUiState(currentUiModel.copy(isLoading = false, isError = false, isEmpty = false, cardList = loadedCardList))
            }
        }
    }

    private fun requestCardInfoForBrazeCards(brazeFeedCards: List<BrazeImageCardWrapper>) {
        // isEmpty is taken before nulls are removed. A result of only nulls therefore reports
        // isEmpty false with an empty cardList, which the fragment shows as a hidden list with no
        // overlay.
        InsightHandler.getInstance().updateInsightCards(brazeFeedCards, this.lastFeedUpdate, { cards ->
            setUiState(currentUiModel.copy(isLoading = false, isError = false, isEmpty = cards.isEmpty(), cardList = cards.filterNotNull()))
        }, { throwable ->
            throwable?.let { MainApplication.logException(TAG, it) }
            // A failed enrichment falls back to the cached cards.
            loadCardsFromCache()
        })
    }

    private fun postUiState(uiModel: InsightsUIModel) {
        this.currentUiModel = uiModel
        _uiState.postEvent(uiModel)
    }

    fun setOnScreenCardsToRead(adapter: CardAdapter?, startIndex: Int, endIndex: Int) {
        if (adapter == null) return
        viewModelScope.launch(Dispatchers.IO) {
            // Works on the adapter off the main thread, and endIndex is one past the last visible
            // card, as the fragment computes it.
            adapter.highlightIndicators(startIndex, endIndex)
            InsightsBadgeHelper.calculateInsightsBadge(adapter.getItems())
        }
    }

    fun updateBrazeFeed() {

        // Only isLoading changes here, so earlier cards and flags stay until the load finishes.
        setUiState(currentUiModel.copy(isLoading = true))

        BrazeManager.instance.loadInsights { timestamp, brazeFeedCards ->
            lastFeedUpdate = timestamp
            // The timestamp is stored before either branch runs, so requestCardInfoForBrazeCards
            // sees the new value.
            if (brazeFeedCards.isEmpty()) {
                loadCardsFromCache()
            } else {
                requestCardInfoForBrazeCards(brazeFeedCards)
            }
        }
    }

    /**
     * Serializes storing and posting the model across the IO coroutines and callbacks that call
     * it.
     */
    @Synchronized
    fun setUiState(uiModel: InsightsUIModel) {
        postUiState(uiModel)
    }
}
