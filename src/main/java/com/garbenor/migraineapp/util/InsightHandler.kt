/*
 * Runs one background refresh at a time that matches Braze captioned image cards with insight
 * details from the insight card service and stores the matched cards. updateInsightCards returns
 * without doing anything while a login is required, reports an error for an empty list, cancels
 * any running refresh and then launches a coroutine on IO. That coroutine fetches the infos
 * through getInsightCardInfos, applies each one to the card with the same id, saves the result in
 * CardListStore and recalculates the badge. It then calls onSuccess and records the update time.
 * updateJob is shared between the synchronized entry point and the coroutine's finally block.
 */
package com.garbenor.migraineapp.util

import com.garbenor.migraineapp.braze.BrazeCardHelper
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.BrazeImageCardWrapper
import com.garbenor.migraineapp.braze.CardListStore
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import insight.service.InsightServiceHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.locale.LocaleUtils
import services.common.LoginRequirement
import services.migraine.insight.InsightCardInfo
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Singleton class to handle all interactions in retrieving/updating insights and insight cards
 */
class InsightHandler : CoroutineScope {
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later refreshes can
     * still launch.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Handle of the newest refresh; it is written under the instance lock both here and in the
     * coroutine's finally block.
     */
    private var updateJob: Job? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Retrieves insight card information for a list of BrazeFeedCard from the insight card service
     */
    private suspend fun getInsightCardInfos(feedCards: List<BrazeFeedCard?>): List<InsightCardInfo?>? {
        // A null result from the service makes the caller skip storing and both callbacks.
        return withContext(Dispatchers.IO) {
            val locale = LocaleUtils.getCurrentLocaleCountry()
            return@withContext InsightServiceHolder.getInsightCardService().getCardInfos(locale, feedCards) as List<InsightCardInfo?>?
        }
    }

    /**
     * Updates the insight cards with information from the insight card service
     *
     * @param onSuccess Called when the insight cards have been updated. Will be called on the IO dispatcher.
     * @param onError Called when the insight cards have not been updated.
     */
    @Synchronized
    fun updateInsightCards(captionedImageCards: List<BrazeImageCardWrapper?>?, lastUpdatedTime: Long, onSuccess: ((List<BrazeFeedCard?>) -> Unit)?, onError: ((Throwable?) -> Unit)?) {
        // Any login requirement other than NONE returns quietly, with neither callback invoked.
        if (MigraineServiceFactory.migraineService.currentLoginRequirement() != LoginRequirement.NONE) {
            return
        }
        if (captionedImageCards == null || captionedImageCards.isEmpty()) {
            onError?.invoke(IllegalStateException("CaptionedImageCard list is NULL or empty"))
            return
        }
        // Cancelling the running refresh means only the latest card list gets stored; it stops at
        // its next ensureActive or suspension point.
        if (updateJob != null && updateJob!!.isActive) {
            updateJob?.cancel()
        }

        updateJob = launch(Dispatchers.IO) {
            try {
                ensureActive()

                // Short delay before reading the card properties
                delay(100)
                ensureActive()

                val feedCards: MutableList<BrazeFeedCard?> = captionedImageCards.map { BrazeFeedCard(it) }.toMutableList()
                // Cards are indexed by cardId, so if two cards share an id the last one wins.
                val feedCardMap: MutableMap<String?, BrazeFeedCard?>? = feedCards.associateBy { it?.cardId }.toMutableMap()
                val insightCardInfos = getInsightCardInfos(feedCards)

                ensureActive()
                if (insightCardInfos != null) {
                    val newFeedCards: MutableList<BrazeFeedCard?> = ArrayList()
                    // Only infos whose cardId matches an input card are kept, in the service's
                    // order: inputs A, B, C with infos for C and A store [C, A], and B is dropped.
                    for (cardInfo in insightCardInfos) {
                        if (feedCardMap!!.containsKey(cardInfo!!.cardId)) {
                            val card = feedCardMap[cardInfo.cardId]
                            card?.applyInsightInfo(cardInfo)
                            newFeedCards.add(card)
                        }
                    }

                    val cardListStore = CardListStore.instance
                    // onSuccess runs after the store and the badge update, and the last-updated
                    // time is saved only after onSuccess returns.
                    cardListStore.storeCards(newFeedCards.filterNotNull(), true)
                    InsightsBadgeHelper.calculateInsightsBadge(cardListStore.getCards())
                    onSuccess?.invoke(newFeedCards.filterNotNull())
                    BrazeCardHelper.updateLastUpdatedInsightEventSeconds(lastUpdatedTime)
                }
            } catch (e: Exception) {
                // Rethrowing cancellation lets a superseded refresh end quietly instead of
                // reporting through onError.
                if (e is CancellationException) throw e
                onError?.invoke(e)
            } finally {
                // updateJob is cleared only if it still points at this coroutine, so a finished
                // older refresh cannot erase a newer handle.
                val thisJob = this.coroutineContext[Job]
                synchronized(this@InsightHandler) {
                    if (updateJob === thisJob) updateJob = null
                }
            }
        }
    }

    companion object {
        /**
         * Created eagerly; getInstance and get both return it.
         */
        private val instance = InsightHandler()

        fun getInstance(): InsightHandler {
            return instance
        }

        @JvmStatic
        fun get(): InsightHandler {
            return getInstance()
        }
    }
}
