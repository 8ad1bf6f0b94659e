/*
 * Keeps the current patient's Braze feed cards in memory, keyed by a patient-specific string, and
 * mirrors them to a file-backed MBCache. getCards loads the persisted list once per key and caches
 * it. storeCards replaces or appends cards and then writes the whole list back. updateCard edits
 * like state on the cached card objects before rewriting the list. getCards, storeCards and
 * updateCard are synchronized on the instance and call one another under the same lock, and the
 * companion holds one shared instance.
 */
package com.garbenor.migraineapp.braze

import com.google.gson.reflect.TypeToken
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.cache.MBCache
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import java.io.IOException
import logging.Logger
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CardListStore {

    private val cardsById = ConcurrentHashMap<String, MutableList<BrazeFeedCard>>()
    private val cardStore = MBCache.Factory
            .createWithFileCache<String, List<BrazeFeedCard>>(MainApplication.getAppContext(), CardListTypeToken())

    private fun getCardListKey(): String {
        // With no stored patient ID the key becomes "HL_CARD_LIST_-1"; each patient gets a
        // separate entry, and lists for earlier patients stay in memory until clearCache.
        return "HL_CARD_LIST_${getPatientId()}"
    }

    fun clearCache() {
        // Only the memory cache is emptied, so the next getCards rereads the persistent store.
        cardsById.clear()
    }

    fun deleteStoredCards() {
        clearCache()
        try {
            cardStore.remove(getCardListKey())
        } catch (e: Exception) {
            MainApplication.logException(TAG, e)
            Logger.e(e, "Failed to delete cardStore key from persistent store")
        }
    }

    @Synchronized
    fun getCards(): MutableList<BrazeFeedCard> {
        // If there is a cache miss, we will create a list and store it in the cache.
        // This way, we won't read the persistent store again for this key.
        return try {
            val cardListKey = getCardListKey()
            if (!cardsById.containsKey(cardListKey)) {
                val cardList = CopyOnWriteArrayList<BrazeFeedCard>()
                cardList.addAll(cardStore.get(cardListKey) ?: listOf())
                cardsById[cardListKey] = cardList
            }
            return cardsById[cardListKey]!!
        } catch (e: IOException) {
            Logger.e(e)
            MainApplication.logException(TAG, e)
            // This fallback list is not cached, so the next call tries the persistent store again.
            CopyOnWriteArrayList()
        }
    }

    fun getCardsMap(): Map<String, BrazeFeedCard> {
        val map = ConcurrentHashMap<String, BrazeFeedCard>()
        for (card in getCards()) {
            // Each card needs a non-null cardId or the !! throws; with duplicate IDs, the later
            // card in the list wins.
            map[card.cardId!!] = card
        }
        return map
    }

    fun getPatientId(): Long {
        return SettingsRepositoryFactory.instance.getLong("patientId", -1L)
    }

    @Synchronized
    fun storeCards(cards: Collection<BrazeFeedCard>, override: Boolean) {
        try {
            val cardListKey = getCardListKey()
            if (override) {
                // Override replaces the cached list with a copy of the given cards, discarding the
                // previous ones.
                cardsById[cardListKey] = Vector(cards)
            } else {
                val listToStore = if (cardsById.containsKey(cardListKey)) {
                    getCards()
                } else {
                    CopyOnWriteArrayList<BrazeFeedCard>(cardStore.get(cardListKey) ?: listOf())
                }
                // Cards are appended without checking IDs, so storing the same card twice keeps
                // both entries.
                listToStore.addAll(cards)
                cardsById[cardListKey] = listToStore
            }
            cardsById[cardListKey]?.let {
                // Memory is already updated before this write, so a failing put leaves the cached
                // list differing from the stored one.
                cardStore.put(cardListKey, it)
            }
        } catch (e: Exception) {
            Logger.e(e)
            MainApplication.logException(TAG, e)
        }
    }

    @Synchronized fun updateCard(hlCard: BrazeFeedCard) {
        try {
            val cardMap = getCardsMap()
            if (cardMap.containsKey(hlCard.cardId)) {
                val tempCard = cardMap[hlCard.cardId]!!
                // tempCard is the same object held in the cached list, so this changes the cached
                // card in place before the list is rewritten.
                tempCard.isLiked = hlCard.isLiked
                tempCard.likeCount = hlCard.likeCount
            }
            val listToStore = getCards()
            // An unread store gives an uncached empty list, which must not overwrite the stored cards.
            if (!cardsById.containsKey(getCardListKey())) return
            storeCards(listToStore, true)
        } catch (e: Exception) {
            Logger.e(e)
            MainApplication.logException(TAG, e)
        }
    }

    private class CardListTypeToken : TypeToken<List<BrazeFeedCard>>()

    companion object {
        private val TAG = CardListStore::class.java.simpleName

        @JvmStatic
        val instance: CardListStore = CardListStore()
    }
}
