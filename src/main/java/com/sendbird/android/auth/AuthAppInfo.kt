package com.sendbird.android.auth

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getAsStringListOrNull
import com.sendbird.android.auth.internal.utils.getBooleanOrNull
import com.sendbird.android.auth.internal.utils.getLongOrNull

class AuthAppInfo(json: JsonObject) {
    private val attributesInUseList: MutableList<String> = mutableListOf()

    /**
     * Stays true until a json carrying allow_sdk_log_ingestion says otherwise.
     */
    var isAllowSdkStatsUpload: Boolean = true
        get() = field
        private set

    /**
     * Attributes in use, read from the app info's application attributes.
     */
    val attributesInUse: List<String>
        /**
         * The getter returns a copy under the same lock as update(), so callers never see the list
         * between clear() and addAll().
         */
        @Synchronized get() = attributesInUseList.toList()

    var requestDedupIntervalMillis: Long? = null
        private set

    /**
     * The raw JSON object of the app info.
     */
    var json: JsonObject = json
        private set

    // Reads the initial values from the given json.
    init {
        // The json property is already set from its initializer; update() reassigns the same
        // object.
        update(json)
    }

    /**
     * Updates the attributes in use, the stats upload flag and the request dedup interval.
     * Values missing from the json are left unchanged; the raw json is always replaced.
     * @param json the json object to use to update the app info.
     */
    @Synchronized
    fun update(json: JsonObject) {
        // A present list replaces the old one entirely, and an empty list clears it. A missing key
        // keeps the previous list.
        json.getAsStringListOrNull("application_attributes")?.also { attributes ->
            attributesInUseList.clear()
            attributesInUseList.addAll(attributes)
        }
        json.getBooleanOrNull("allow_sdk_log_ingestion")?.also {
            isAllowSdkStatsUpload = it
        }
        json.getLongOrNull("request_dedup_interval_ms")?.also {
            requestDedupIntervalMillis = it.toLong()
        }
        this.json = json
    }

    /**
     * This is synchronized so the string reflects a single update. The lock is reentrant, so the
     * nested attributesInUse getter does not block.
     */
    @Synchronized
    override fun toString() =
        "AuthAppInfo{attributesInUse=$attributesInUse, allowSdkStatsUpload=$isAllowSdkStatsUpload, requestDedupIntervalInMillis=$requestDedupIntervalMillis}".trimMargin()
}
