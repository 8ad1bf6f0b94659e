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
import utils.JsonUtils2

/**
 * Insights: a Braze news card handed to the app's card path (InsightHandler, as BrazeManager's
 * loadInsights hands them) is stored in CardListStore with the likes the server holds for it; a
 * survey card comes back with the user's answer and each choice's count.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InsightCardsTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun brazeCard(id: String, extras: JSONObject = JSONObject()) = CaptionedImageCard(JSONObject()
        .put("id", id).put("tp", "captioned_image").put("v", false).put("ca", System.currentTimeMillis() / 1000)
        .put("ea", -1).put("e", extras).put("uw", false).put("d", false).put("r", false).put("p", false)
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

    @Test
    fun surveyCardCarriesTheAnswersTheServerCounts() {
        AppBackend.signUpAndLogIn("survey-${System.nanoTime()}@example.org", "secret1")
        val json = """{"card_id":"survey-1","survey":{"form_id":"form-1","questions":[{"question_id":"q1","title":"Often?",""" +
            """"choices":[{"choice_id":"c1","value":"Yes"},{"choice_id":"c2","value":"No"}]}]}}"""
        @Suppress("UNCHECKED_CAST")
        val wrapper = BrazeImageCardWrapper(brazeCard("braze-2", JSONObject().put("card_type", "survey").put("json_data", json)),
            JsonUtils2.readFromJson(json, MutableMap::class.java) as MutableMap<String, Any?>)
        val asked = handIn(listOf(wrapper)).single()
        assertTrue(asked.isSurvey)

        // the user picks "No" in the card's question stack, and QuestionCardView sends the answer
        asked.survey!!.questions!![0].choices[1].selected = true
        InsightServiceHolder.getInsightCardService().submitSurveyAnswer(asked, "US", "en")

        val choices = handIn(listOf(wrapper)).single().survey!!.questions!![0].choices
        assertEquals(listOf(false, true), choices.map { it.selected })
        assertEquals(listOf(0, 1), choices.map { it.count })
    }
}
