/*
 * Supplies React Native with the texts for the research opt-in onboarding screen, taken from a
 * Braze content card of a fixed type. The card's JSON is fetched or read on the IO dispatcher and
 * reduced to a map of string fields plus the card title. If there is no card or any step fails,
 * bundled string resources are returned instead, which needs a live activity.
 */
package com.garbenor.migraineapp.reactnative.module

import com.braze.models.cards.CaptionedImageCard
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.braze.getJsonDataField
import com.garbenor.migraineapp.braze.getJsonDataUrlField
import com.garbenor.migraineapp.util.writableMapOf
import app.resources.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import utils.JsonUtils2

class RNOptInResearchHandler(
    reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext),
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

    override fun getName() = MODULE_NAME

    @ReactMethod
    fun getOptInInfo(promise: Promise?) {
        // The cards arrive through a callback; the cards label lets the missing-card branch return
        // early from the lambda only.
        BrazeManager.instance.getCardsByType(OPT_IN_CARD_TYPE) cards@{ cards ->
            val card = cards.firstOrNull() as CaptionedImageCard?
            if (card == null) {
                fallbackResult(promise)
                return@cards
            }

            // Loading the JSON may go over the network, so it leaves the callback thread.
            launch(Dispatchers.IO) {
                try {
                    // The card's JSON comes from its URL field when set, otherwise from its inline data field
                    val jsonDataUrl = card.getJsonDataUrlField()
                    val json = if (jsonDataUrl != null) {
                        BrazeManager.loadJsonDataUrl(jsonDataUrl)?.toString()
                    } else {
                        card.getJsonDataField()?.toString()
                    }
                    // The JSON is parsed as an untyped Map; a null result makes the following
                    // non-null assertion throw, which the catch turns into the fallback.
                    val result = JsonUtils2.readFromJson(json, Map::class.java)

                    // Each field is read with a safe cast, so a missing or non-string value
                    // becomes null instead of failing the whole map.
                    promise?.resolve(
                        writableMapOf(
                            KEY_IMAGE to result!![KEY_IMAGE] as? String,
                            KEY_TITLE to result[KEY_TITLE] as? String,
                            KEY_MESSAGE to result[KEY_MESSAGE] as? String,
                            KEY_SUBTITLE to result[KEY_SUBTITLE] as? String,
                            KEY_CTA_TEXT to result[KEY_CTA_TEXT] as? String,
                            KEY_CARD_TITLE to card.title,
                        )
                    )
                } catch (e: Exception) {
                    // Any failure here, whether loading, parsing or an empty result, ends in the
                    // resource fallback, so JS never sees the exception.
                    fallbackResult(promise)
                }
            }
        }
    }

    /**
     * Localized texts are read through the current activity, so the promise is rejected when none
     * is attached; this map has no image or card title entries.
     */
    private fun fallbackResult(promise: Promise?) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) {
            promise?.reject(Throwable("activity is null"))
            return
        }
        promise?.resolve(
            writableMapOf(
                KEY_TITLE to activity.getString(R.string.optInResearchTitle),
                KEY_MESSAGE to activity.getString(R.string.optInResearchMessage),
                KEY_SUBTITLE to activity.getString(R.string.optInResearchSubtitle),
                KEY_CTA_TEXT to activity.getString(R.string.optInResearchCtaText),
            )
        )
    }

    companion object {
        const val MODULE_NAME = "NativeOptInResearchHandler"
        /**
         * Only cards of this type are requested from Braze, and the first one returned is used.
         */
        private const val OPT_IN_CARD_TYPE = "optin_research_onboarding"
        private const val KEY_IMAGE = "image"
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_CTA_TEXT = "ctaText"
        private const val KEY_CARD_TITLE = "cardTitle"
    }
}
