/*
 * Hands Braze captioned-image cards to InsightHandler: a news card with a like feature and a
 * survey card. The test expects each to start with zero likes. It then opens MainScreenActivity,
 * goes to the Discover icon and its Insights tab, and waits for a list showing both cards. A tap
 * on the news card's like shows a count of 1, and handing the card in again later reports one like
 * and isLiked. Picking No in the survey and tapping Submit leads later hand-ins to report the
 * second choice selected, with a count of 1. handIn both feeds cards and reads back their current
 * state.
 */
package com.garbenor.migraineapp.util

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.card.ArticleCtaCardView
import com.braze.enums.CardKey
import com.braze.models.cards.CaptionedImageCard
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.BrazeImageCardWrapper
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.widget.braze.QuestionCardView
import com.google.android.material.tabs.TabLayout
import host.AppBackend
import host.Views
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import utils.JsonUtils2

/**
 * Insights: Braze news cards handed to the app's card path (InsightHandler, as BrazeManager's
 * loadInsights hands them) carry the likes and survey answers the server holds; the Discover tab's
 * Insights list shows them, and a tap on a card's like or on a survey choice and Submit sends them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InsightCardsTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * Builds a Braze card from raw card JSON in which only the id and the extras object vary;
     * every other field has the same value for every card.
     */
    private fun brazeCard(id: String, extras: JSONObject = JSONObject()) = CaptionedImageCard(JSONObject()
        .put("id", id).put("tp", "captioned_image").put("v", false).put("ca", System.currentTimeMillis() / 1000)
        .put("ea", -1).put("e", extras).put("uw", false).put("d", false).put("r", false).put("p", false)
        .put("db", true).put("t", false).put("cl", false).put("i", "").put("tt", "Insight").put("ds", "Text")
        .put("u", "").put("dm", "").put("ar", 1.0), CardKey.Provider(true))

    /** A card as Braze delivers it: its JSON data in the extras, and the data read from it. */
    @Suppress("UNCHECKED_CAST")
    private fun wrapper(id: String, json: String, type: String? = null) = BrazeImageCardWrapper(
        brazeCard(id, JSONObject().put("json_data", json).apply { if (type != null) put("card_type", type) }),
        JsonUtils2.readFromJson(json, MutableMap::class.java) as MutableMap<String, Any?>)

    private fun handIn(wrappers: List<BrazeImageCardWrapper>): List<BrazeFeedCard> {
        var cards: List<BrazeFeedCard?>? = null
        var failure: Throwable? = null
        // updateInsightCards reports through a success callback and a failure callback, and the
        // captured variables are polled until either is set.
        InsightHandler.get().updateInsightCards(wrappers, 0L, { cards = it }, { failure = it })
        assertTrue(AppBackend.await { cards != null || failure != null })
        // A failure is reported here with its cause instead of as a null-pointer error, and null
        // entries in the result are dropped.
        assertEquals(null, failure)
        return cards!!.filterNotNull()
    }

    /**
     * Returns the first view of type T in AppBackend.views order under the given view, or null.
     */
    private inline fun <reified T : View> first(view: View): T? = AppBackend.views(view).filterIsInstance<T>().firstOrNull()

    @Test
    fun insightsListTakesLikesAndSurveyAnswers() {
        AppBackend.signUpAndLogIn("insights-${System.nanoTime()}@example.org", "secret1")
        val news = wrapper("braze-1", """{"card_id":"insight-1","social_features":["like"]}""")
        val survey = wrapper("braze-2", """{"card_id":"survey-1","survey":{"form_id":"form-1","questions":[{"question_id":"q1",""" +
            """"title":"Often?","choices":[{"choice_id":"c1","value":"Yes"},{"choice_id":"c2","value":"No"}]}]}}""", "survey")
        assertEquals(listOf(0, 0), handIn(listOf(news, survey)).map { it.likeCount })

        // the Discover tab's Insights tab shows the stored cards
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        Views.tap(activity.findViewById(R.id.DISCOVER_ICON))
        // The tab layout may be absent or empty right after the tap, so the wait treats a missing
        // layout as zero tabs.
        assertTrue(Views.await { activity.findViewById<TabLayout>(R.id.viewPagerTabsTabLayout)?.tabCount ?: 0 > 0 })
        val tabs = activity.findViewById<TabLayout>(R.id.viewPagerTabsTabLayout)
        // The Insights tab is chosen by its label; single fails if no tab or several tabs carry
        // it.
        Views.tap((0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == activity.getString(R.string.insight_discover_legend) }.view)
        // A ListView counts only when shown, with both cards in its adapter and at least one child
        // view. list() searches again on each call, so later steps use the current ListView.
        val list = { first<ListView>(activity.window.decorView)?.takeIf { it.isShown && it.adapter?.count == 2 && it.childCount > 0 } }
        assertTrue("the Insights list", Views.await { list() != null })

        // a tap on the news card's like
        val article = first<ArticleCtaCardView>(list()!!)!!
        Views.tap(article.findViewById(R.id.layout_like))
        assertEquals("1", article.findViewById<TextView>(R.id.text_view_like_count).text.toString())
        // The card is handed in again on each poll until the returned like count reaches 1.
        assertTrue("the like reaches the server", AppBackend.await { handIn(listOf(news)).single().likeCount == 1 })
        assertTrue(handIn(listOf(news)).single().isLiked)

        // the user scrolls to the survey card, picks "No" in its question stack and submits it
        list()!!.setSelection(1)
        assertTrue(Views.await { first<QuestionCardView>(list()!!) != null })
        val question = first<QuestionCardView>(list()!!)!!
        // Each child of the question stack is searched for its choice button, and children without
        // one are skipped.
        val choices = (question.findViewById<ViewGroup>(R.id.questionStack)).let { stack ->
            (0 until stack.childCount).map { stack.getChildAt(it) }.mapNotNull { it.findViewById<TextView>(R.id.question_choice_button) }
        }
        Views.tap(choices.single { it.text == "No" })
        Views.tap(question.findViewById(R.id.submit_button))
        assertTrue("the answer reaches the server", AppBackend.await {
            // [false, true] means the second choice, No, is selected and Yes is not.
            handIn(listOf(survey)).single().survey!!.questions!![0].choices.map { it.selected } == listOf(false, true)
        })
        // Counts [0, 1] give one answer for No and none for Yes.
        assertEquals(listOf(0, 1), handIn(listOf(survey)).single().survey!!.questions!![0].choices.map { it.count })
    }
}
