/*
 * Starts a Branch deep-link session for an activity, reduces the referring data to one JSONObject
 * held in `params`, and later acts on it. Control runs from initBranchIOSession's callback into
 * checkParams. On a session error it goes through getLatestParams first. checkParams stores the
 * result and saves any campaign id. handleParams must come after checkParams has set `params`,
 * otherwise it does nothing. It either hands the params to the link processor at once or, when a
 * login is still required, saves the joining fields to shared preferences. It clears `params`
 * after one use.
 */
package com.garbenor.migraineapp.util.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.core.content.edit
import analytics.Analytics
import analytics.EventKeys
import utils.JsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.branchio.BranchIOLinkProcessor
import com.garbenor.service.migraine.MigraineServiceFactory
import io.branch.referral.Branch
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import services.common.LoginRequirement
import utils.StringUtils

class BranchIOHelper(activity: ComponentActivity) {

    companion object {
        private val TAG = BranchIOHelper::class.java.simpleName
    }

    /**
     * Held weakly so the helper does not keep the activity alive; after clearActivity the session
     * builder receives null.
     */
    private val activityRef : WeakReference<ComponentActivity> = WeakReference(activity)
    /**
     * Still resolved during construction, because `preferences` reads appContext in its
     * initializer.
     */
    private val appContextLazy = lazy { activity.applicationContext }
    private val appContext : Context get() = appContextLazy.value
    private val preferences : SharedPreferences = PreferenceUtils.getDefaultSharedPreferences(appContext)
    /**
     * Pending deep-link params: written by checkParams, read and then cleared by handleParams.
     */
    private var params: JSONObject? = null

    /**
     * When sync is true the session is started with reInit(), otherwise with init(); both share the
     * callback built below.
     */
    fun initBranchIOSession(intent: Intent, sync: Boolean = false) {
        val init = Branch.sessionBuilder(activityRef.get() as Activity?)
            .withData(intent.data)
            .withCallback { referringParams, error ->
                Logger.debug("BranchIO init session with params: $referringParams")
                // On any error the session params are ignored and the latest referring params are
                // fetched instead.
                if (error != null) {
                    Logger.error("BranchIO init session error! Code = " + error.errorCode)
                    // Errors with code -118 are still logged and still take the fallback path, but
                    // are not sent to exception reporting.
                    if (error.errorCode != -118) {
                        MainApplication.logException(TAG, RuntimeException(error.message))
                    }
                    getLatestParams()
                } else if (referringParams != null) {
                    checkParams(referringParams)
                }
            }
        if (sync) {
            init.reInit()
        } else {
            init.init()
        }
    }

    /**
     * Runs the blocking Branch fetch on the IO dispatcher, then switches to Main to call
     * checkParams. A null result makes `!!` throw inside the try, so it is reported through
     * logException like any other failure.
     */
    private fun getLatestParams() {
        Logger.debug("getLatestParams")
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val referringParams = Branch.getInstance().latestReferringParamsSync
                withContext(Dispatchers.Main) {
                    checkParams(referringParams!!)
                }
            } catch (e: Exception) {
                MainApplication.logException(TAG, e)
            }
        }
    }

    internal fun checkParams(referringParams: JSONObject) {
        Logger.debug("checkParams: $referringParams")

        // A params object such as {"+clicked_branch_link": true, "utm_campaign": "spring"} is used
        // as it is; anything else has to yield a decodable `_branch_referrer`, or the method stops
        // here.
        val validParams = if (referringParams.optBoolean("+clicked_branch_link", false)) {
            referringParams
        } else {
            decodeReferrerParams(referringParams)
        }

        if (validParams == null) {
            Logger.debug("No valid deep link params found")
            return
        }

        // A later call replaces any params that handleParams has not consumed yet.
        params = validParams

        // Store campaign ID
        val campaignId = JsonUtils.getOptionalString(validParams, "utm_campaign")
        // A missing or blank campaign leaves the previously stored campaign_id untouched.
        if (!campaignId.isNullOrBlank()) {
            preferences.edit {
                putString("campaign_id", campaignId)
            }
        }

        Logger.debug("Deep link final params: $validParams")
    }

    /**
     * Extracts `_branch_referrer` from `+non_branch_link` and decodes it.
     * Handles the Base64 encoding and gzip compression.
     * Returns the params JSONObject if a valid _branch_referrer was found, null otherwise.
     */
    private fun decodeReferrerParams(referringParams: JSONObject): JSONObject? {
        val nonBranchLink = JsonUtils.getOptionalString(referringParams, "+non_branch_link") ?: return null
        // Returns null when there is no `+non_branch_link` string or that URL has no
        // `_branch_referrer` query parameter.
        val branchReferrerParam = Uri.parse(nonBranchLink).getQueryParameter("_branch_referrer") ?: return null
        return try {
            // The parameter must be Base64 of gzip data; bad Base64, bad gzip or a bad URL throws
            // and ends in the catch, giving null.
            val compressed = Base64.decode(branchReferrerParam, Base64.DEFAULT)
            val decompressed = GZIPInputStream(ByteArrayInputStream(compressed)).bufferedReader().use { it.readText() }
            Logger.debug("Decompressed URL: $decompressed")
            // Only the query parameters of the decompressed URL are kept, all as strings. For a
            // repeated key, getQueryParameter yields its first value.
            val uri = Uri.parse(decompressed)
            val paramsObj = JSONObject()
            for (key in uri.queryParameterNames) {
                paramsObj.put(key, uri.getQueryParameter(key))
            }
            paramsObj
        } catch (e: Exception) {
            Logger.error("Failed to decode _branch_referrer: $e")
            null
        }
    }

    /**
     * Saves first-session campaign attribution and at most one joining target to preferences for
     * use after login.
     */
    private fun storeJoiningParams(params: JSONObject) {
        try {
            // Extract campaign, adset, and ad from Branch params (only on first session)
            if (params.has("+is_first_session") && params.getBoolean("+is_first_session") && params.has("campaign")) {
                val campaignId = params.getString("campaign")
                val adId = JsonUtils.getOptionalString(params, "ad")
                val adsetId = JsonUtils.getOptionalString(params, "adset")

                val properties = HashMap<String, String?>()
                properties["campaign"] = campaignId
                properties["adset"] = adsetId
                properties["ad"] = adId

                Analytics.logEventWithProperties(EventKeys.appInstalledFromCampaignKey, properties)
                preferences.edit {
                    putString("campaign_name", campaignId)
                    putString("ad_name", adId)
                    putString("adset_name", adsetId)
                }
            }

            // Extract joining params
            if (params.has("mb_b_id")) {
                // A non-numeric value throws JSONException, which skips everything below,
                // including the sender name.
                val buddyId = params.getLong("mb_b_id")
                preferences.edit {
                    putLong("joining_buddy_id", buddyId)
                    if (preferences.contains("joining_bot_id")) {
                        remove("joining_bot_id")
                    }
                    if (preferences.contains("joining_channel_url")) {
                        remove("joining_channel_url")
                    }
                }
            } else if (params.has("mb_channel_url")) {
                val channelUrl = params.getString("mb_channel_url")
                preferences.edit {
                    putString("joining_channel_url", channelUrl)
                    // joining_channel_is_open is written only when the flag is present; otherwise
                    // any earlier value stays.
                    if (params.has("mb_channel_type_open")) {
                        val openChannel = params.getBoolean("mb_channel_type_open")
                        putBoolean("joining_channel_is_open", openChannel)
                    }
                    if (preferences.contains("joining_bot_id")) {
                        remove("joining_bot_id")
                    }
                    if (preferences.contains("joining_buddy_id")) {
                        remove("joining_buddy_id")
                    }
                }
            } else if (params.has("mb_bot_id")) {
                val botId = params.getLong("mb_bot_id")
                preferences.edit {
                    putLong("joining_bot_id", botId)
                    if (preferences.contains("joining_buddy_id")) {
                        remove("joining_buddy_id")
                    }
                    if (preferences.contains("joining_channel_url")) {
                        remove("joining_channel_url")
                    }
                }
            }
            // Stored whichever joining branch ran, but only when non-empty.
            val senderName = JsonUtils.getOptionalString(params, "mb_sender_name")
            if (StringUtils.isNullOrEmpty(senderName).not()) {
                preferences.edit {
                    putString("buddy_invitation_sender_name", senderName)
                }
            }
        } catch (e: JSONException) {
            Logger.error("Error parsing JSON params: $e")
        }
    }

    fun clearActivity() {
        activityRef.clear()
    }

    fun handleParams() {
        Logger.debug("handleParams: $params")
        params?.let { p ->
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            // Gson reads JSON numbers as Double here, so a param value 42 becomes "42.0" in
            // stringParams sent to analytics.
            val deeplinkParams : Map<String, Any?> = Gson().fromJson(p.toString(), mapType)
            val stringParams = mutableMapOf<String, String>()
            deeplinkParams.forEach { (key, value) ->
                stringParams[key] = value.toString()
            }

            val migraineService = MigraineServiceFactory.migraineService
            // With no login required, the link is processed now. Otherwise its joining data is
            // queued in preferences and the event is recorded as queued.
            if (migraineService.currentLoginRequirement() == LoginRequirement.NONE) {
                BranchIOLinkProcessor.getInstance().processBranchIOReferringParams(appContext, p, true, true)
                Analytics.sendEventToAnalytics(appContext, "deep-link-triggered-attributes", stringParams)
            } else {
                storeJoiningParams(p)
                Analytics.sendEventToAnalytics(appContext, "deep-link-queued-attributes", stringParams)
            }

            // Cleared so a repeated call has no effect until checkParams supplies new params.
            params = null
        }
    }
}
