package com.garbenor.migraineapp.util

import com.braze.enums.CardKey
import com.braze.models.cards.CaptionedImageCard
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.BrazeImageCardWrapper
import com.garbenor.migraineapp.braze.CardListStore
import host.AppBackend
import insight.service.InsightServiceHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import services.migraine.insight.UserInsightCardReactionType

/**
 * Insights: a Braze news card handed to the app's card path (InsightHandler, as BrazeManager's
 * loadInsights hands them) is stored in CardListStore with the likes the server holds for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InsightCardsTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun brazeCard(id: String) = CaptionedImageCard(JSONObject()
        .put("id", id).put("tp", "captioned_image").put("v", false).put("ca", System.currentTimeMillis() / 1000)
        .put("ea", -1).put("e", JSONObject()).put("uw", false).put("d", false).put("r", false).put("p", false)
        .put("db", true).put("t", false).put("cl", false).put("i", "").put("tt", "Insight").put("ds", "Text")
        .put("u", "").put("dm", "").put("ar", 1.0), CardKey.Provider(true))

    private fun handIn(wrappers: List<BrazeImageCardWrapper>): List<BrazeFeedCard> {
        var cards: List<BrazeFeedCard?>? = null
        var failure: Throwable? = null
        InsightHandler.get().updateInsightCards(wrappers, 0L, { cards = it }, { failure = it })
        assertTrue(AppBackend.await { cards != null || failure != null })
        assertEquals(null, failure)
        return cards!!.filterNotNull()
    }

    @Test
    fun newsCardCarriesTheLikesTheServerHolds() {
        val email = "insights-${System.nanoTime()}@example.org"
        AppBackend.signUpAndLogIn(email, "secret1")
        val wrapper = BrazeImageCardWrapper(brazeCard("braze-1"), mutableMapOf("card_id" to "insight-1"))
        assertEquals(listOf(0), handIn(listOf(wrapper)).map { it.likeCount })

        // the card's like button (HLBaseCardView) sends the reaction
        InsightServiceHolder.getInsightCardService().submitReaction(BrazeFeedCard(wrapper), UserInsightCardReactionType.LIKE, 1)

        val card = handIn(listOf(wrapper)).single()
        assertEquals("insight-1", card.cardId)
        assertEquals(1, card.likeCount)
        assertTrue(card.isLiked)
        assertEquals(listOf("insight-1"), CardListStore.instance.getCards().map { it.cardId })
    }
}
