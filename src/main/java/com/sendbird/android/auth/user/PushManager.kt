/*
 * PushManager keeps this device's push registration in step with the server. It registers and
 * unregisters push tokens, reads and writes per-user push settings, and maintains a local
 * device-token cache. Every call goes through context.requestQueue and reports back through an
 * optional callback, as either a nullable exception or an Either (Left for the result, Right for
 * the error). Three pieces of state are shared: devicePushInfo (restored from UserLifecyclePrefs
 * at construction), pendingToken, and DeviceTokenCachePrefs. syncPushOnLogin reconciles the cache
 * and device info after a login, and clearPushState resets all three.
 */
package com.sendbird.android.auth.user

import android.content.Context
import com.sendbird.android.auth.GsonHolder
import com.sendbird.android.auth.LoginInfo
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.auth.internal.utils.ExecutorFactory
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.getAsStringList
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getIntOrDefault
import com.sendbird.android.auth.internal.utils.getLongOrNull
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.submitIfEnabled
import com.sendbird.android.auth.pref.DeviceTokenCachePrefs
import com.sendbird.android.auth.pref.UserLifecyclePrefs
import com.sendbird.android.auth.push.AuthPushTokenRegistrationStatus
import com.sendbird.android.auth.push.AuthPushTokenType
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import app.selvetec.SelveTecDndUpdate
import app.selvetec.SelveTecFetch
import app.selvetec.SelveTecLookup
import app.selvetec.SelveTecQuery
import app.selvetec.SelveTecRead
import app.selvetec.PushSoundUpdate
import app.selvetec.PushTemplateQuery
import app.selvetec.PushTemplateUpdate
import app.selvetec.PushTriggerOptionUpdate
import app.selvetec.SnoozeUpdate
import pushtoken.GetMyPushTokensByTokenRequest
import pushtoken.RegisterPushTokenRequest
import pushtoken.UnregisterAllPushTokensRequest
import pushtoken.UnregisterPushTokenRequest
import pushtoken.UpdatePushDeviceInfoRequest
import app.result.DoNotDisturbResult
import app.result.PushTokenResult
import app.result.SnoozePeriodResult
import authlog.AuthLogger

/**
 * The instance holds no user of its own. Each public method takes the current AuthUser, and a null
 * user sends a null userId to the request, except in registerPushToken, which defers instead.
 */
class PushManager(
    val applicationContext: Context,
    private val context: SendbirdAuthContext
) {
    /**
     * The prefs object is built on first access of deviceTokenCachePrefs rather than when the
     * manager is constructed.
     */
    private val deviceTokenCachePrefsLazy = lazy { DeviceTokenCachePrefs(applicationContext) }
    val deviceTokenCachePrefs: DeviceTokenCachePrefs by deviceTokenCachePrefsLazy

    /**
     * Holds the last device info the server accepted, or the value loaded in init. It is null
     * before any such value exists and after clearPushState, so the next syncPushOnLogin always
     * sees a difference and sends an update.
     */
    private var devicePushInfo: PushDeviceInfo? = null
    /**
     * Set when registerPushToken is called without a user. It is cleared only by a successful
     * registration or by clearPushState, and callers can read it but not assign it.
     */
    var pendingToken: String? = null
        private set

    /**
     * Exact, case-sensitive match against the feature list, so an empty list yields false.
     */
    private fun hasDeviceTokenCacheFeature(supportedFeatures: List<String>): Boolean {
        return supportedFeatures.contains("sdk_device_token_cache")
    }

    /**
     * Sends new device info for the token last saved under KEY_PUSH_DATA. With no saved token
     * there is nothing to attach the info to, so it returns without a request. Memory and prefs
     * change only after the server confirms, so a failed send leaves the old value and the next
     * login tries again.
     */
    private fun updateDevicePushInfo(pushDeviceInfo: PushDeviceInfo) {
        val oldDeviceInfoStr = devicePushInfo.toString()
        val newDeviceInfoStr = pushDeviceInfo.toString()
        val cache = UserLifecyclePrefs
        AuthLogger.d(
            "updateDevicePushInfo. current: $oldDeviceInfoStr, updated: $newDeviceInfoStr, " +
                "pushData: ${cache.getString("KEY_PUSH_DATA")}"
        )
        // KEY_PUSH_DATA is written only by a successful registerPushToken, so before the first
        // registration this returns here.
        val authPushTokenJson = cache.getString("KEY_PUSH_DATA") ?: return
        val token =
            GsonHolder.gson.fromJson(authPushTokenJson, PushToken::class.java) ?: return
        context.requestQueue.send(
            UpdatePushDeviceInfoRequest(
                token,
                pushDeviceInfo,
                context.currentUser?.userId
            )
        ) { response ->
            when (response) {
                is Response.Success -> {
                    AuthLogger.dev("updating device push info succeeded ${response.value}")
                    // Both copies are updated together so that after a restart init restores
                    // exactly what the server last accepted.
                    devicePushInfo = pushDeviceInfo
                    val jsonString = GsonHolder.gson.toJson(pushDeviceInfo)
                    cache.putString("KEY_PUSH_DEVICE_INFO", jsonString)
                }
                is Response.Failure -> {
                    AuthLogger.dev("updating device push info failed ${response.error}")
                }
            }
        }
    }

    /**
     * Reads appInfo at call time, so the answer can change between calls. A missing appInfo or a
     * missing attribute list counts as disabled. The parameter shadows the class field of the same
     * name.
     */
    private fun isDeviceTokenCacheEnabled(context: SendbirdAuthContext): Boolean {
        return context.appInfo?.attributesInUse?.let { hasDeviceTokenCacheFeature(it) } ?: false
    }

    /**
     * Restores the last accepted device info so that syncPushOnLogin can skip an unchanged update.
     * When the key is absent the field stays null.
     */
    init {
        val userLifecyclePrefs = UserLifecyclePrefs
        AuthLogger.dev("device info: ${userLifecyclePrefs.getString("KEY_PUSH_DEVICE_INFO")}")
        userLifecyclePrefs.getString("KEY_PUSH_DEVICE_INFO")?.let {
            devicePushInfo = GsonHolder.gson.fromJson(it, PushDeviceInfo::class.java)
        }
    }

    /**
     * The server's deviceTokenLastDeletedAt tells whether tokens were wiped elsewhere. For
     * example, a server value of 2000 against a local 1500 drops every cached token and stores
     * 2000. An equal or older value keeps the cache as is. This check uses the session's feature
     * list, not appInfo.
     */
    fun syncPushOnLogin(loginInfo: LoginInfo) {
        if (hasDeviceTokenCacheFeature(loginInfo.session.supportedFeatures)) {
            if (loginInfo.deviceTokenLastDeletedAt > deviceTokenCachePrefs.lastDeletedAt) {
                deviceTokenCachePrefs.removeAllTokens()
                deviceTokenCachePrefs.setLastDeletedAt(loginInfo.deviceTokenLastDeletedAt)
            }
        } else {
            // When the session lacks the cache feature, no cached data is kept at all.
            deviceTokenCachePrefs.clearAll()
        }
        // Send the current device info to the server only when it differs from the stored one
        val deviceInfoUpdated = PushDeviceInfo()
        // Relies on PushDeviceInfo's equals for the comparison. A null stored value always
        // differs, which forces a send.
        if (devicePushInfo != deviceInfoUpdated) {
            updateDevicePushInfo(deviceInfoUpdated)
        }
    }

    /**
     * Touches only in-memory state and the token cache. KEY_PUSH_DATA and KEY_PUSH_DEVICE_INFO in
     * UserLifecyclePrefs are left in place.
     */
    fun clearPushState() {
        pendingToken = null
        devicePushInfo = null
        deviceTokenCachePrefs.clearAll()
    }

    /**
     * Reports through the callback one of three outcomes: PENDING (no user, token kept for later),
     * SUCCESS (cached or server-accepted), or ERROR (the server's error).
     */
    fun registerPushToken(
        user: AuthUser?,
        type: AuthPushTokenType,
        token: String,
        unique: Boolean,
        withSound: Boolean,
        discoverable: Boolean,
        callback: ((AuthPushTokenRegistrationStatus, SendbirdException?) -> Unit)?
    ) {
        // With no user there is no userId to register against. The token is parked in pendingToken
        // and PENDING is reported immediately, on the caller's thread.
        if (user == null) {
            pendingToken = token
            callback?.invoke(AuthPushTokenRegistrationStatus.PENDING, null)
            return
        }
        // Each call creates its own single-thread executor, submits one task, then shuts it down.
        // The cache check and the send run off the caller's thread.
        val service = ExecutorFactory.newSingleExecutor("pm_rPT")
        service.submitIfEnabled {
            // Skip the request when the token is already cached for this device
            if (isDeviceTokenCacheEnabled(context) &&
                !unique &&
                deviceTokenCachePrefs.getTokens(type).contains(token)
            ) {
                // Takes this shortcut without touching prefs or pendingToken. Unique registrations
                // never take it, because their success path must reset the cache.
                callback?.invoke(AuthPushTokenRegistrationStatus.SUCCESS, null)
                return@submitIfEnabled
            }
            // Created once so that the same instance is sent to the server and later stored as the
            // accepted device info.
            val pushDeviceInfo = PushDeviceInfo()
            context.requestQueue.send(
                RegisterPushTokenRequest(
                    type,
                    token,
                    unique,
                    withSound,
                    pushDeviceInfo,
                    discoverable,
                    user.userId
                )
            ) { response ->
                when (response) {
                    is Response.Success -> {
                        devicePushInfo = pushDeviceInfo
                        val pref = UserLifecyclePrefs
                        // This saved token is what updateDevicePushInfo later reads to attach
                        // device info updates.
                        pref.putString(
                            "KEY_PUSH_DATA",
                            GsonHolder.gson.toJson(PushToken(token, type.value))
                        )
                        pref.putString(
                            "KEY_PUSH_DEVICE_INFO",
                            GsonHolder.gson.toJson(pushDeviceInfo)
                        )
                        pendingToken = null
                        if (isDeviceTokenCacheEnabled(context)) {
                            // A unique registration replaces every cached token. For example, a
                            // cache holding A and B ends up holding only C after a unique register
                            // of C. The server's deletion timestamp is stored only when the
                            // response carries it.
                            if (unique) {
                                response.value.getLongOrNull("device_token_last_deleted_at")?.let {
                                    deviceTokenCachePrefs.setLastDeletedAt(it)
                                }
                                deviceTokenCachePrefs.removeAllTokens()
                            }
                            deviceTokenCachePrefs.addTokens(type, listOf(token))
                        }
                        callback?.invoke(AuthPushTokenRegistrationStatus.SUCCESS, null)
                    }
                    is Response.Failure -> {
                        // On failure, prefs, devicePushInfo and pendingToken are left unchanged.
                        callback?.invoke(AuthPushTokenRegistrationStatus.ERROR, response.error)
                    }
                }
            }
        }
        service.shutdown()
    }

    fun setDoNotDisturb(
        user: AuthUser?,
        enable: Boolean,
        startHour: Int,
        startMin: Int,
        endHour: Int,
        endMin: Int,
        timezone: String,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        // Bounds are inclusive. For example, 23:59 passes, while startHour 24 or endMin 60 is
        // rejected with no request sent. The timezone string is not checked here. A start later
        // than the end is allowed.
        if (startHour !in 0..23 || startMin !in 0..59 || endHour !in 0..23 || endMin !in 0..59) {
            AuthLogger.w(
                "Invalid arguments. " +
                    "Please double check the time value. " +
                    "start=($startHour:$startMin), " +
                    "end=($endHour:$endMin)"
            )
            callback?.invoke(
                SendbirdInvalidArgumentsException(
                    "Please double check the time value. start=($startHour:$startMin), end=($endHour:$endMin)"
                )
            )
            return
        }
        // On success the callback receives null, and on failure it receives the server's error.
        // The same shape is used by every setter below.
        context.requestQueue.send(
            SelveTecDndUpdate(
                enable,
                startHour,
                startMin,
                endHour,
                endMin,
                timezone,
                user?.userId
            )
        ) {
            when (it) {
                is Response.Success -> {
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun setPushSound(
        user: AuthUser?,
        sound: String,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        // The sound name is sent unchecked, and the response body is ignored.
        context.requestQueue.send(
            PushSoundUpdate(sound, user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun setPushTemplate(
        user: AuthUser?,
        templateName: String,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        // The template name is sent unchecked, and only success or failure is reported.
        context.requestQueue.send(
            PushTemplateUpdate(templateName, user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun setPushTriggerOption(
        user: AuthUser?,
        pushTriggerOption: String,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        // The option is passed as a raw string with no local check against known values.
        context.requestQueue.send(
            PushTriggerOptionUpdate(pushTriggerOption, user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun setSnoozePeriod(
        user: AuthUser?,
        enable: Boolean,
        startTs: Long,
        endTs: Long,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        // Equal timestamps are rejected as well. For example, startTs 100 with endTs 100 fails
        // here without a request.
        if (startTs >= endTs) {
            AuthLogger.w("Invalid arguments. startTs($startTs) is greater than or equal to the endTs($endTs)")
            callback?.invoke(
                SendbirdInvalidArgumentsException(
                    "startTs($startTs) is greater than or equal to the endTs($endTs)"
                )
            )
            return
        }

        // The enable flag is sent together with the period, so the period is validated even when
        // disabling.
        context.requestQueue.send(
            SnoozeUpdate(enable, startTs, endTs, user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun unregisterAllPushTokens(
        user: AuthUser?,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        context.requestQueue.send(
            UnregisterAllPushTokensRequest(user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    // The local cache is cleared only after the server confirms the removal, and
                    // only when the feature is enabled. On failure the cache is untouched.
                    if (isDeviceTokenCacheEnabled(context)) {
                        // Keeps the local deletion time in step with the server, so a later
                        // syncPushOnLogin does not wipe the cache again for the same deletion.
                        it.value.getLongOrNull("device_token_last_deleted_at")?.let { timestamp ->
                            deviceTokenCachePrefs.setLastDeletedAt(timestamp)
                        }
                        deviceTokenCachePrefs.removeAllTokens()
                    }
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun unregisterPushToken(
        user: AuthUser?,
        type: AuthPushTokenType,
        token: String,
        callback: ((SendbirdException?) -> Unit)?
    ) {
        context.requestQueue.send(
            UnregisterPushTokenRequest(type.value, token, user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    if (isDeviceTokenCacheEnabled(context)) {
                        it.value.getLongOrNull("device_token_last_deleted_at")?.let { timestamp ->
                            deviceTokenCachePrefs.setLastDeletedAt(timestamp)
                        }
                        // Only this token is removed from its type's list. Other cached tokens,
                        // and the other type's list, remain.
                        deviceTokenCachePrefs.removeTokens(type, listOf(token))
                    }
                    callback?.invoke(null)
                }
                is Response.Failure -> {
                    callback?.invoke(it.error)
                }
            }
        }
    }

    fun getDoNotDisturb(
        user: AuthUser?,
        callback: ((Either<DoNotDisturbResult, SendbirdException>) -> Unit)?
    ) {
        context.requestQueue.send(
            SelveTecQuery(user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    // Missing fields fall back to defaults. For example, an empty body yields
                    // do-not-disturb false, times 0:00 to 0:00, and a null timezone.
                    val value = it.value
                    callback?.invoke(
                        Either.Left(
                            DoNotDisturbResult(
                                value.getBooleanOrDefault("do_not_disturb", false),
                                value.getIntOrDefault("start_hour", 0),
                                value.getIntOrDefault("start_min", 0),
                                value.getIntOrDefault("end_hour", 0),
                                value.getIntOrDefault("end_min", 0),
                                value.getStringOrNull("timezone")
                            )
                        )
                    )
                }
                is Response.Failure -> {
                    callback?.invoke(Either.Right(it.error))
                }
            }
        }
    }

    /**
     * The token may be null. The result's type comes from the response's type field, not from the
     * requested type, and the returned tokens are cached under that type.
     */
    fun getMyPushTokensByToken(
        user: AuthUser?,
        token: String?,
        type: AuthPushTokenType,
        callback: ((Either<PushTokenResult, SendbirdException>) -> Unit)?
    ) {
        context.requestQueue.send(
            GetMyPushTokensByTokenRequest(token, type.value, user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    val json = it.value
                    val pushTokenType = AuthPushTokenType.fromValue(json.getStringOrNull("type"))
                    // Reads the token value from the response, using an empty string when it is
                    // absent.
                    val newToken = json.getStringOrDefault("token", "")
                    val hasMore = json.getBooleanOrDefault("has_more", false)
                    val deviceTokens = json.getAsStringList("device_tokens", emptyList())
                    if (isDeviceTokenCacheEnabled(context)) {
                        // Merges the returned tokens into the cache without removing any existing
                        // ones.
                        deviceTokenCachePrefs.addTokens(pushTokenType, deviceTokens)
                    }
                    callback?.invoke(Either.Left(PushTokenResult(deviceTokens, pushTokenType, hasMore, newToken)))
                }
                is Response.Failure -> {
                    callback?.invoke(Either.Right(it.error))
                }
            }
        }
    }

    fun getPushSound(
        user: AuthUser?,
        callback: ((Either<String, SendbirdException>) -> Unit)?
    ) {
        context.requestQueue.send(
            SelveTecRead(user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    // Returns an empty string when push_sound is missing, so the caller cannot
                    // tell an unset value from an empty one.
                    callback?.invoke(Either.Left(it.value.getStringOrDefault("push_sound", "")))
                }
                is Response.Failure -> {
                    callback?.invoke(Either.Right(it.error))
                }
            }
        }
    }

    fun getPushTemplate(
        user: AuthUser?,
        callback: ((Either<String, SendbirdException>) -> Unit)?
    ) {
        context.requestQueue.send(
            PushTemplateQuery(user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    // Returns the name field of the response, or an empty string when it is
                    // absent.
                    callback?.invoke(
                        Either.Left(it.value.getStringOrDefault("name", ""))
                    )
                }
                is Response.Failure -> {
                    callback?.invoke(Either.Right(it.error))
                }
            }
        }
    }

    fun getPushTriggerOption(
        user: AuthUser?,
        callback: ((Either<String, SendbirdException>) -> Unit)?
    ) {
        context.requestQueue.send(
            SelveTecLookup(user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    // Returns an empty string when push_trigger_option is missing.
                    callback?.invoke(
                        Either.Left(it.value.getStringOrDefault("push_trigger_option", ""))
                    )
                }
                is Response.Failure -> {
                    callback?.invoke(Either.Right(it.error))
                }
            }
        }
    }

    fun getSnoozePeriod(
        user: AuthUser?,
        callback: ((Either<SnoozePeriodResult, SendbirdException>) -> Unit)?
    ) {
        context.requestQueue.send(
            SelveTecFetch(user?.userId)
        ) {
            when (it) {
                is Response.Success -> {
                    val value = it.value
                    // The timestamps are read as strings and then parsed. For example, "1700"
                    // becomes 1700, while a missing or non-numeric value becomes 0.
                    val startTs =
                        value.getStringOrDefault("snooze_start_ts", "").toLongOrNull() ?: 0L
                    val endTs =
                        value.getStringOrDefault("snooze_end_ts", "").toLongOrNull() ?: 0L
                    val enabled = value.getBooleanOrDefault("snooze_enabled", false)

                    // No check is made that start precedes end here, so a response with both
                    // values missing yields enabled false with 0 and 0.
                    callback?.invoke(Either.Left(SnoozePeriodResult(enabled, startTs, endTs)))
                }
                is Response.Failure -> {
                    callback?.invoke(Either.Right(it.error))
                }
            }
        }
    }
}
