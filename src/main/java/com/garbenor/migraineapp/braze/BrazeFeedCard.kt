/*
 * Builds a feed card model from a Braze captioned image card plus a separate JSON data map, then
 * layers server-side social counts and survey answers on top. The wrapper constructor copies the
 * Braze card's text and image fields, picks the card id and calls loadExtras, which runs
 * parseCardData. That step reads the card type from the Braze extras and the display flags, social
 * features, CTA, ad and survey data from the JSON map, falling back to a news card when data is
 * missing or malformed. applyInsightInfo is called afterwards to fill like, comment and share
 * state and to copy the user's survey answers into the matching choices.
 */
package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard
import com.google.common.base.Strings
import com.garbenor.android.common.ObjectUtils
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.UrlLauncher
import java.net.URL
import services.migraine.insight.InsightCardInfo
import services.migraine.insight.surveyResult.ChoiceResult
import services.migraine.insight.surveyResult.SurveyResult
import utils.StringUtils

private val TAG = BrazeFeedCard::class.java.simpleName

class BrazeFeedCard {
    /**
     * Delegates to the primary constructor with no id, then prefers a card_id from the extra data
     * over the Braze card's own id; with a null wrapper nothing is parsed and cardType stays null.
     */
    constructor(wrapper: BrazeImageCardWrapper?) : this(null, wrapper?.card) {
        if (wrapper != null) {
            cardId = if (wrapper.extraData.get("card_id") != null) {
                wrapper.extraData.get("card_id").toString()
            } else {
                wrapper.card.id
            }

            // Parsing needs the Braze card's extras for the type and the wrapper's extra data for
            // everything else, so both maps are passed on.
            loadExtras(wrapper.card.extras, wrapper.extraData)
        }
    }

    var cardId: String?//Unique card id

    val title: String?
    val description: String?
    val imageUrl: String?
    val aspectRatio: Float?

    var likeCount: Int = 0
    private var shareCount: Int = 0
    var commentCount: Int = 0
    /**
     * Set from the JSON data at parse time and overwritten by the server's comment channel URL
     * when applyInsightInfo gets a non-null insight.
     */
    var commentChannel: String? = null
        private set
    private var lastComments: List<Map<String, Any?>>? = null
    var isLiked: Boolean = false
    /**
     * The JVM field is marked transient, so serializers that honor the modifier skip the Braze
     * card object; title, description, image URL and aspect ratio are copied into their own fields
     * so they survive without it.
     */
    @Transient
    val card: CaptionedImageCard?
    var content: Map<String, Any?>? = null
        private set
    var survey: SurveyFormModel? = null
        private set
    var isTitleHidden: Boolean = false
        private set
    var isMessageHidden: Boolean = false
        private set
    var isImageHidden: Boolean = false
        private set
    private var optionsHidden: Boolean = false
    var hasLike: Boolean = false
        private set
    var hasShare: Boolean = false
        private set
    /**
     * Holds only the raw social flag; hasComments also requires a non-empty comment channel before
     * comments count as available.
     */
    private var hasComment: Boolean = false
    var hasAds: Boolean = false
        private set
    var hasVideo: Boolean = false
        private set
    var cardType: String? = null
        private set
    var ctaTitle: String? = null
        private set
    var videoId: String? = null
        private set
    var ctaUrl: String? = null
        private set
    private var impressionUrl: URL? = null

    var orderTimestamp: Long? = null
        private set
    var isIgnoreFrequencyCap: Boolean = false
        private set
    var frequencyCapType: String? = null
        private set

    constructor(
        cardId: String?,
        card: CaptionedImageCard?
    ) {
        this.cardId = cardId
        this.card = card
        this.title = card?.title
        this.description = card?.description
        this.imageUrl = card?.imageUrl
        this.aspectRatio = card?.aspectRatio
    }

    /**
     * Delegates to the Braze card's viewed flag; a card built without a Braze card reports false.
     */
    val isViewed: Boolean
        get() = if (card != null) card.viewed else false

    /**
     * Flattens every question's choice results into one map keyed by choice id, so answers can be
     * looked up without knowing their question; a later choice with the same id replaces an
     * earlier one, and a null result or null question list gives an empty map.
     */
    private fun toChoiceMap(`object`: SurveyResult?): Map<String, ChoiceResult?> {
        val map = HashMap<String, ChoiceResult?>()
        if (`object` != null && `object`.questions != null) {
            for (questionResult in `object`.questions!!) {
                for (choiceResult in questionResult.choices) {
                    map[choiceResult.choiceId] = choiceResult
                }
            }
        }
        return map
    }

    // Card type comes from the Braze extras; flags, links and survey come from the JSON data.
    private fun parseCardData(extras: Map<String, Any?>, replaceSurvey: Boolean, jsonData: Map<String, Any?>) {
        try {
            // Without a json_data entry in the Braze extras the card is a plain news card, and no
            // flags, links or survey are read, so they keep their defaults.
            if (extras["json_data"] == null) {
                this.cardType = "news"
                return
            }

            // A card_type that is not a String throws ClassCastException, which the catch below
            // turns into a news card.
            this.cardType = extras["card_type"]?.let { it as String }
            if (Strings.isNullOrEmpty(cardType)) {
                this.cardType = "news"
            }

            // readFlags must run before readLinks, because readLinks only builds the impression
            // URL once readFlags has set hasAds.
            readFlags(jsonData)
            readLinks(jsonData)

            // Example: card_type "Survey" with no survey map in the JSON data leaves survey null,
            // so the check below turns the card back into news.
            if (cardType.equals("survey", ignoreCase = true)) {
                val surveyMap = jsonData["survey"]?.let { it as MutableMap<String, Any?> }
                surveyMap?.let {
                    val newSurvey = SurveyFormModel.fromMap(it)
                    // When merging, existing question and choice objects are kept and only their
                    // text, values and new entries are updated.
                    if (replaceSurvey) {
                        survey = newSurvey
                    } else {
                        newSurvey?.let { mergeSurvey(newSurvey) }
                    }
                }

                if (survey == null) {
                    this.cardType = "news"
                }
            }
        } catch (e: Exception) {
            // Any failure, including a failed cast, is logged and the card falls back to news;
            // flags and links read before the failure keep their parsed values.
            MainApplication.logError(TAG, e)
            this.cardType = "news"
        }
    }

    private fun readFlags(extras: Map<String, Any?>) {
        this.isTitleHidden = ObjectUtils.nullSafeBooleanForKey(extras, "title_hidden", false)
        this.isMessageHidden = ObjectUtils.nullSafeBooleanForKey(extras, "message_hidden", false)
        this.isImageHidden = ObjectUtils.nullSafeBooleanForKey(extras, "image_hidden", false)
        this.optionsHidden = ObjectUtils.nullSafeBooleanForKey(extras, "options_hidden", false)
        // Null when the key is absent; a present value must be a Long or null, otherwise the cast
        // throws and the card becomes news.
        this.orderTimestamp =
            if (extras.containsKey("order_timestamp")) extras["order_timestamp"] as Long? else null
        this.isIgnoreFrequencyCap =
            ObjectUtils.nullSafeBooleanForKey(extras, "ignore_frequency_cap", false)
        this.frequencyCapType =
            if (extras.containsKey("frequency_cap_type")) extras["frequency_cap_type"] as String? else null

        // Only the presence of the strings like, share and comment in the list matters; a missing
        // list turns all three off.
        val socialFeatures = extras["social_features"]?.let { it as MutableList<String> }
        this.hasLike = socialFeatures != null && socialFeatures.contains("like")
        this.hasShare = socialFeatures != null && socialFeatures.contains("share")
        this.hasComment = socialFeatures != null && socialFeatures.contains("comment")
        // Any non-null ads value counts as an ad here; readLinks then expects that value to be a
        // map holding an impression_url.
        this.hasAds = extras["ads"] != null
        this.videoId = extras["video_id"]?.let { it as String }
        // An empty video_id is kept as the empty string, but hasVideo stays false.
        this.hasVideo = !Strings.isNullOrEmpty(videoId)

        val ctaData = extras["cta"]?.let { it as MutableMap<String, Any?> }
        // emptyToNull turns an empty cta_title into null, so hasCta treats it as absent.
        this.ctaTitle =
            if (ctaData != null) Strings.emptyToNull(ctaData["cta_title"]?.let { it as String }) else null
    }

    private fun readLinks(extras: Map<String, Any?>) {
        // hasAds guarantees that the ads value is non-null, which is what the !! below relies on.
        if (hasAds) {
            val adData = extras["ads"]?.let { it as MutableMap<String, Any?> }
            impressionUrl =
                UrlLauncher.urlByReplacingPlaceHolders(adData!!["impression_url"]?.let { it as String })
        }

        this.commentChannel = extras["comment_channel"]?.let { it as String }

        val ctaData = extras["cta"]?.let { it as MutableMap<String, Any?> }
        this.ctaUrl =
            if (ctaData != null) UrlLauncher.replacePlaceholders(ctaData["cta_url"]?.let { it as String }) else null
    }

    /**
     * Matches options by choice id: every old option with a matching id takes the new value, and
     * new ids are appended in arrival order. Example: old choices a and b merged with new b and c
     * gives a, then b with its value updated, then c; counts and selection state on old options
     * are left untouched.
     */
    private fun mergeOptions(oldQ: SurveyQuestionModel, newQ: SurveyQuestionModel) {
        for (newOption in newQ.choices) {
            var found = false
            for (oldOption in oldQ.choices) {
                if (ObjectUtils.equals(oldOption.choiceId, newOption.choiceId)) {
                    found = true
                    oldOption.value = newOption.value
                }
            }

            if (!found) {
                oldQ.choices.add(newOption)
            }
        }
    }

    val isSurvey: Boolean
        get() = cardType.equals("survey", ignoreCase = true)

    /**
     * Each call sends another GET request; nothing here records that an impression was already
     * reported.
     */
    fun reportImpression() {
        if (hasAds && impressionUrl != null) {
            UrlLauncher.sendGetRequest(impressionUrl.toString())
        }
    }

    /**
     * Adopts the new survey when none exists and always takes its formId, then matches questions
     * by id: a match gets the new title and multiple-selection setting and has its options merged,
     * and an unmatched question is appended at the end.
     */
    fun mergeSurvey(newSurvey: SurveyFormModel) {
        if (this.survey == null) {
            this.survey = newSurvey
        }

        this.survey?.formId = newSurvey.formId

        for (newQuestion in newSurvey.questions!!) {
            var found = false
            for (oldQuestion in this.survey!!.questions!!) {
                if (ObjectUtils.equals(oldQuestion.questionId, newQuestion.questionId)) {
                    found = true
                    // We found the matching question, updating the text and adding new answers
                    oldQuestion.title = newQuestion.title
                    oldQuestion.setAllowMultipleSelections(newQuestion.getAllowMultipleSelections())
                    mergeOptions(oldQuestion, newQuestion)
                }
            }

            if (!found) {
                this.survey?.questions?.add(newQuestion)
            }
        }
    }

    /**
     * Always replaces the survey rather than merging, since parseCardData is called with
     * replaceSurvey set to true.
     */
    fun loadExtras(brazeCardExtras: Map<String, Any?>, jsonData: MutableMap<String, Any?>) {
        parseCardData(brazeCardExtras, true, jsonData)
    }

    /**
     * Overwrites the social counters, comment channel, last comments and content with the server's
     * values; a null insight leaves the card unchanged.
     */
    fun applyInsightInfo(insightInfo: InsightCardInfo?) {
        if (insightInfo != null) {
            likeCount = insightInfo.likeCount
            commentCount = insightInfo.commentCount
            shareCount = insightInfo.shareCount
            commentChannel = insightInfo.commentChannelUrl
            lastComments = insightInfo.lastComments as List<Map<String, Any?>>?
            isLiked = insightInfo.isLiked
            content = insightInfo.content as Map<String, Any?>?

            if (insightInfo.userSurveyForm != null) {
                val surveyResult = insightInfo.userSurveyForm?.surveyResult
                if (surveyResult != null && survey != null) {
                    // Answers are applied only when the user's result belongs to the same form as
                    // the parsed survey; with a different formId the survey keeps its previous
                    // counts and selections.
                    if (this.survey?.formId == surveyResult.formId) {
                        // FormID match
                        // Get the choice results by choice ID
                        val surveyAnswerMap = toChoiceMap(surveyResult)

                        for (question in this.survey!!.questions!!) {
                            for (choice in question.choices) {
                                // Fill the answered options
                                val answeredChoice = surveyAnswerMap[choice.choiceId]
                                // Choices that the user result does not mention keep their
                                // existing count and selected state.
                                if (answeredChoice != null) {
                                    choice.count = answeredChoice.getCount()
                                    choice.selected = answeredChoice.isSelected()
                                }
                            }

                            // Runs after every choice of the question has been filled, so it sees
                            // the updated counts.
                            question.distributeTotalCount()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both parts are needed, a CTA title and a CTA URL from placeholder replacement; if either is
     * missing, no call to action is offered.
     */
    fun hasCta(): Boolean {
        return !Strings.isNullOrEmpty(this.ctaTitle) && this.ctaUrl != null
    }

    fun hasComments(): Boolean {
        return this.hasComment && !StringUtils.isNullOrEmpty(this.commentChannel)
    }

    fun hasSocial(): Boolean {
        return this.hasLike || this.hasComments() || this.hasShare
    }

    /**
     * Compares the parsed flags, social state, survey and links but not title, description, image,
     * aspect ratio, content, order timestamp or frequency cap fields, so two cards that differ
     * only there are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as BrazeFeedCard?
        return this.likeCount == that!!.likeCount && this.shareCount == that.shareCount && this.commentCount == that.commentCount && this.isLiked == that.isLiked && this.isTitleHidden == that.isTitleHidden && this.isMessageHidden == that.isMessageHidden && this.isImageHidden == that.isImageHidden && this.optionsHidden == that.optionsHidden && this.hasLike == that.hasLike && this.hasShare == that.hasShare && this.hasComment == that.hasComment && this.hasAds == that.hasAds && this.hasVideo == that.hasVideo && ObjectUtils.equals(
            this.cardId,
            that.cardId
        ) &&
            ObjectUtils.equals(this.commentChannel, that.commentChannel) &&
            ObjectUtils.equals(this.lastComments, that.lastComments) &&
            ObjectUtils.equals(this.survey, that.survey) &&
            ObjectUtils.equals(this.cardType, that.cardType) &&
            ObjectUtils.equals(this.ctaTitle, that.ctaTitle) &&
            ObjectUtils.equals(this.videoId, that.videoId) &&
            ObjectUtils.equals(this.ctaUrl, that.ctaUrl) &&
            ObjectUtils.equals(this.impressionUrl, that.impressionUrl)
    }

    /**
     * Hashes the same fields that equals compares; because parsing and applyInsightInfo change
     * those fields, a card's hash changes after updates, which matters if the card is kept in a
     * hash-based collection.
     */
    override fun hashCode(): Int {
        return ObjectUtils.hash(
            this.cardId, this.likeCount, this.shareCount, this.commentCount,
            this.commentChannel, this.lastComments, this.isLiked, this.survey,
            this.isTitleHidden, this.isMessageHidden, this.isImageHidden, this.optionsHidden,
            this.hasLike, this.hasShare, this.hasComment, this.hasAds,
            this.hasVideo, this.cardType, this.ctaTitle, this.videoId,
            this.ctaUrl, this.impressionUrl
        )
    }

    companion object
}
