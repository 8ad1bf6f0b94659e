/*
 * Wraps the Braze content-card stream as a process-wide singleton that keeps the latest
 * captioned-image cards and looks them up by type, id or source. A refresh goes through
 * requestRefresh, which marks one refresh in flight and stores a callback. The subscriber
 * registered in init then receives the update event, clears the flag, replaces the current list,
 * merges it into a by-id cache and calls the stored callback. Lookups filter the refreshed list
 * and fall back to the cache or a default source when nothing matches. The data path also loads
 * each card's JSON concurrently on the IO dispatcher and hands the results to the callback on
 * Main.
 */
package com.garbenor.migraineapp.braze

import android.content.Context
import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.CaptionedImageCard
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garbenor.migraineapp.controller.MainApplication
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import utils.JsonUtils2

class BrazeManager(
    context: Context
) : CoroutineScope {

    companion object {
        /**
         * Holds a context only while initialize runs, so the lazy block can build the instance; it
         * is cleared right after.
         */
        private var contextRef: WeakReference<Context>? = null
        /**
         * If the block throws because no context is set, the lazy stays uninitialized, so a later
         * access tries again instead of caching the failure.
         */
        private val instanceDelegate = lazy {
            contextRef?.get()?.let { BrazeManager(it) }
                    ?: throw IllegalStateException("BrazeManager not initialized! Call initialize(Context) first!")
        }

        @JvmStatic
        val instance: BrazeManager by instanceDelegate

        @JvmStatic
        fun initialize(context: Context) {
            // The order matters: set the reference, force the lazy, then drop the reference. If
            // the instance already exists, this call only stores and clears the context.
            contextRef = WeakReference(context)
            instance
            contextRef?.clear()
            contextRef = null
        }

        @JvmStatic
        fun safeInstance(context: Context): BrazeManager {
            // The first access throws IllegalStateException when initialize was never called, so
            // the catch initializes with the given context and reads the instance again.
            return try {
                instance
            } catch (e: IllegalStateException) {
                initialize(context)
                instance
            }
        }

        /**
         * Builds a new OkHttpClient for each call and runs the request through the Firebase
         * Performance wrapper on IO. It returns the body text for a 2xx response and null
         * otherwise; any exception is printed and also gives null.
         */
        suspend fun loadJsonDataUrl(url: String) = withContext(Dispatchers.IO) {
            try {
                val httpClient = OkHttpClient.Builder().build()
                FirebasePerfOkHttpClient.execute(httpClient.newCall(Request.Builder().url(url).build())).use {
                    if (it.isSuccessful) it.body?.string() else null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * With SupervisorJob, one failing launched child does not cancel its siblings; launched work
     * defaults to the Main dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Braze.getInstance is deferred until braze is first read, which the init block below does at
     * construction.
     */
    private val brazeLazy = lazy { Braze.getInstance(context) }
    val braze
        get() = brazeLazy.value

    /**
     * The cards from the most recent non-empty update, in sort-order-field order.
     */
    private val cards = mutableListOf<CaptionedImageCard>()
    /**
     * Accumulates across updates and is emptied only by clearCache. After updates [A,B] then
     * [B,C], cards is [B,C] while this map holds A, B and C.
     */
    private val cardsById = mutableMapOf<String, CaptionedImageCard>()
    private var refreshing = false
    private var pendingRefreshCallback: RefreshCallback? = null

    // ================= Braze update ================================================
    private val contentCardsSubscriber = IEventSubscriber<ContentCardsUpdatedEvent> { event ->
        refreshing = false
        // An empty event keeps the previous cards and timestamp, but the pending callback still
        // receives the current list.
        if (!event.isEmpty) {
            lastUpdateSeconds = event.timestampSeconds
            replaceCards(event.allCards
                    .filterIsInstance<CaptionedImageCard>()
                    .sortedBySortOrderField())
        }
        // The callback is taken and cleared before it runs. If the callback calls requestRefresh,
        // the new pending callback it installs is therefore not wiped out afterwards.
        val callback = pendingRefreshCallback
        pendingRefreshCallback = null
        // Exceptions from the callback are caught here so they do not escape the subscriber.
        try {
            callback?.onCardsRefreshed(getCards())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        // Stays registered until dispose removes it.
        braze.subscribeToContentCardsUpdates(contentCardsSubscriber)
    }

    @Synchronized
    fun getCards(): List<CaptionedImageCard> {
        // Returns a snapshot of the backing list, whose contents change on each replaceCards and on
        // dispose.
        return cards.toList()
    }

    @Synchronized
    fun getAllCards(): List<CaptionedImageCard> {
        return cardsById.values.toList()
    }

    @Synchronized
    private fun clearCardsById() {
        cardsById.clear()
    }

    @Synchronized
    private fun indexCardsById(list: List<CaptionedImageCard>) {
        list.forEach {
            cardsById[it.id] = it
        }
    }

    @Synchronized
    private fun replaceCards(list: List<CaptionedImageCard>) {
        cards.clear()
        cards.addAll(list)
        // Indexing merges into the cache, and a card with an existing id replaces the older entry.
        indexCardsById(list)
    }

    // ================= Cleanup =====================================================
    fun dispose() {
        // Empties only the current list and unsubscribes; the by-id cache is left intact.
        cards.clear()
        braze.removeSingleSubscription(contentCardsSubscriber, ContentCardsUpdatedEvent::class.java)
    }

    fun clearCache() {
        clearCardsById()
    }

    // ================= Access ======================================================
    suspend fun fetchCardsByType(fetch: Boolean, cardType: String) = withContext(Dispatchers.IO) {
        // When fetch is true this waits for a fresh update; otherwise it filters the current
        // snapshot.
        val cards = if (fetch) awaitRefresh() else this@BrazeManager.getCards()
        val cardTypeFilter = CardTypeFilter(cardType)
        val pressCards = cardTypeFilter.filterByCardType(cards)

        pressCards.forEach {
            it.title
            it.getCardTypeField()
        }

        // Fall back to the cached cards when the current list has none of this type
        if (pressCards.isEmpty()) {
            val cachePressCards = cardTypeFilter.filterByCardType(getAllCards())
            cachePressCards.forEach {
                it.title
                it.getCardTypeField()
            }
            cachePressCards
        } else {
            pressCards
        }
    }

    fun getCardsByType(cardType: String, callback: CardsCallback) {
        // Each call starts a refresh, or joins the one in flight, before filtering by type.
        requestRefresh {
            callback.onCardsLoaded(CardTypeFilter(cardType).filterByCardType(it))
        }
    }

    fun getCardsWithDataByType(fetch: Boolean, cardType: String, callback: CardsWithDataCallback) {
        // Runs in this manager's scope on IO and switches to Main only to deliver the result.
        launch(Dispatchers.IO) {
            val cards = fetchCardsByType(fetch, cardType)
            val cardsWithData: List<Pair<CaptionedImageCard, String>> = loadJsonData(cards)
            withContext(Dispatchers.Main) {
                callback.onCardsWithDataLoaded(cardsWithData)
            }
        }
    }

    /**
     * Each card is loaded in its own async. A non-blank URL field takes precedence over the inline
     * JSON field, and cards with no JSON are dropped. awaitAll keeps input order, so if the second
     * of three URLs fails, the result pairs the first and third cards.
     */
    private suspend fun loadJsonData(cards: List<CaptionedImageCard>) = withContext(Dispatchers.IO) {
        cards.map {
            async {
                val jsonDataField = it.getJsonDataUrlField()
                val json = if (!jsonDataField.isNullOrBlank()) {
                    loadJsonDataUrl(jsonDataField)
                } else {
                    it.getJsonDataField()
                }
                if (json != null) it to json.toString() else null
            }
        }.awaitAll().filterNotNull()
    }

    fun getCardsById(cardId: String, callback: CardsCallback) {
        requestRefresh {
            val idCards = CardIdFilter(cardId).filterById(it)
            // When the refreshed list has no card with this id, the search falls back to the
            // accumulated cache.
            callback.onCardsLoaded(if (idCards.isEmpty()) CardIdFilter(cardId).filterById(getAllCards()) else idCards)
        }
    }

    fun getCardsByTypeAndSource(cardType: String, sourceName: String, callback: CardsCallback) {
        requestRefresh {
            val typeCards = CardTypeFilter(cardType).filterByCardType(it)
            val sourceCards = SourceNameFilter(sourceName).filterBySourceName(typeCards)
            // When no card of this type matches the source, the cards of this type whose source is
            // "DEFAULT" are returned instead.
            callback.onCardsLoaded(
                if (sourceCards.isEmpty()) SourceNameFilter("DEFAULT").filterBySourceName(typeCards) else sourceCards
            )
        }
    }

    // Customized helpers
    private var lastUpdateSeconds = 0L

    /**
     * Uses the current list without a refresh and parses each card's JSON into a map, skipping
     * cards whose JSON fails to parse. The reported timestamp is from the last non-empty update,
     * or 0 if there has been none.
     */
    fun loadInsights(callback: InsightsCallback) {
        getCardsWithDataByType(false, "news") { cardsWithData ->
            val cards = cardsWithData.mapNotNull { (card, json) ->
                val map = try {
                    JsonUtils2.readFromJson(json, MutableMap::class.java)
                } catch (e: Exception) {
                    null
                }
                map?.let { @Suppress("UNCHECKED_CAST") BrazeImageCardWrapper(card, it as MutableMap<String, Any?>) }
            }
            callback.onInsightsLoaded(lastUpdateSeconds, cards)
        }
    }

    fun logReloadEvent() {
        braze.logCustomEvent("reload_data")
    }

    // Refresh
    fun requestRefresh(callback: RefreshCallback? = null) {
        // Only one refresh runs at a time. A call made while one is in flight returns at once, and
        // its callback is chained to the pending one.
        if (refreshing) {
            // With cb1 pending, a call with cb2 makes the pending callback run cb1 then cb2, and
            // finally ensures cb2 runs even if cb1 throws. A null callback leaves the pending one
            // unchanged.
            if (callback != null) {
                val previous = pendingRefreshCallback
                pendingRefreshCallback = RefreshCallback {
                    try { previous?.onCardsRefreshed(it) } finally { callback.onCardsRefreshed(it) }
                }
            }
            return
        }

        // The flag is set before the SDK call, so a re-entrant request during that call is chained
        // rather than starting a second refresh.
        refreshing = true
        try {
            pendingRefreshCallback = callback
            braze.requestContentCardsRefresh()
        } catch (e: Exception) {
            // When the SDK call throws, the caller immediately gets the current snapshot and the
            // flag is reset, so the next request can try again.
            MainApplication.logException("BrazeManager", e)
            pendingRefreshCallback = null
            callback?.onCardsRefreshed(getCards())
            refreshing = false
        }
    }

    suspend fun awaitRefresh(): List<CaptionedImageCard> {
        // Suspends until the subscriber delivers an update. If a refresh is already in flight,
        // this resumes with that refresh's cards.
        return suspendCancellableCoroutine { continuation ->
            requestRefresh(ResumeWithCardsCallback(continuation))
        }
    }

    private class ResumeWithCardsCallback(
        private val continuation: CancellableContinuation<List<CaptionedImageCard>>
    ) : RefreshCallback {
        override fun onCardsRefreshed(cards: List<CaptionedImageCard>) {
            // The continuation may have been cancelled before the update arrives. Resuming a completed
            // or cancelled continuation throws, so only an active one is resumed.
            if (continuation.isActive) {
                continuation.resume(cards)
            }
        }
    }

    // ================= Callback ====================================================
    fun interface RefreshCallback {
        /**
         * Declared as a fun interface so Kotlin lambdas can be passed, as requestRefresh and the
         * lookup methods do.
         */
        fun onCardsRefreshed(cards: List<CaptionedImageCard>)
    }

    fun interface CardsCallback {
        fun onCardsLoaded(cards: List<CaptionedImageCard>)
    }

    fun interface CardsWithDataCallback {
        fun onCardsWithDataLoaded(cardsWithData: List<Pair<CaptionedImageCard, String>>)
    }

    fun interface InsightsCallback {
        fun onInsightsLoaded(
            lastUpdateSeconds: Long,
            cards: List<BrazeImageCardWrapper>
        )
    }
}
