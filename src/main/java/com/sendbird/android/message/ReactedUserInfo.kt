/*
 * Models one user who reacted to a message, read from and written to a one-entry JSON object whose
 * key is the user id and whose value holds nickname, profile URL and the auth flag. toJsonObject
 * and fromJson use the same field names, so the companion serializer can turn an instance into
 * bytes and back. Equality and hashing look only at userId, so two instances for the same user
 * with different nicknames count as equal.
 */
package com.sendbird.android.message

import com.google.gson.JsonObject
import com.sendbird.android.SendbirdChat
import com.sendbird.android.auth.internal.utils.getBooleanOrNull
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.toJsonObjectOrNull
import com.sendbird.android.internal.utils.HashUtils
import factory.EKeyProvider
import app.serialization.BytesJsonSerializer

/**
 * An object contains user info who reacted to message reaction
 *
 * @property userId User identifier
 * @property nickname User nickname
 * @property plainProfileImageUrl User profile image url.
 * @property requireAuth Whether the profile image url requires authorization.
 */
public class ReactedUserInfo internal constructor(
    public val userId: String,
    private val eKeyProvider: EKeyProvider,
    private var nickname: String = "",
    private var plainProfileImageUrl: String = "",
    private val requireAuth: Boolean = false
) {
    public companion object {
        /**
         * Bridges byte serialization to the one-entry JSON shape produced by toJsonObject.
         */
        private val serializer = object : BytesJsonSerializer<ReactedUserInfo>() {
            override fun toJsonObject(instance: ReactedUserInfo): JsonObject = instance.toJsonObject()

            override fun fromJsonObject(jsonObject: JsonObject): ReactedUserInfo? {
                // The lambda below captures chatMain and reads userSession.eKey each time the
                // provider is invoked, not once here.
                val chatMain = SendbirdChat.getChatMain(false)
                // Only the first entry is read: for {"u1":{"nickname":"A"}} the userId becomes
                // "u1", an empty object yields null, and extra entries are ignored.
                return jsonObject.entrySet().firstOrNull()?.let {
                    val result = ReactedUserInfo.fromJson(
                        userId = it.key,
                        jsonObject = it.value.toJsonObjectOrNull(),
                        eKeyProvider = EKeyProvider {
                            chatMain.userSession.eKey
                        }
                    )
                    result
                }
            }
        }

        @JvmStatic
        public fun buildFromSerializedData(data: ByteArray?): ReactedUserInfo? = serializer.deserialize(data)

        /**
         * A null object or missing fields fall back to "" and false, so fromJson("u1", null, p)
         * gives an empty nickname and URL with requireAuth false.
         */
        public fun fromJson(userId: String, jsonObject: JsonObject?, eKeyProvider: EKeyProvider): ReactedUserInfo = with(jsonObject) {
            ReactedUserInfo(
                userId = userId,
                eKeyProvider = eKeyProvider,
                nickname = this?.getStringOrNull("nickname") ?: "",
                plainProfileImageUrl = this?.getStringOrNull("profile_url") ?: "",
                requireAuth = this?.getBooleanOrNull("require_auth_for_profile_image") ?: false
            )
        }
    }

    /**
     * Serializes this info as a JSON object keyed by [userId].
     */
    internal fun toJsonObject(): JsonObject {
        val userJson = JsonObject()
        userJson.addProperty("nickname", nickname)
        userJson.addProperty("profile_url", plainProfileImageUrl)
        userJson.addProperty("require_auth_for_profile_image", requireAuth)
        // Wrapping under userId is the shape fromJsonObject expects, which lets the two
        // round-trip.
        val jsonObject = JsonObject()
        jsonObject.add(userId, userJson)
        return jsonObject
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReactedUserInfo) return false
        // Nickname, URL and auth flag are deliberately left out of the comparison.
        if (userId != other.userId) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same single field equals compares, keeping the two consistent.
        return HashUtils.generateHashCode(userId)
    }

    override fun toString(): String {
        return "ReactedUserInfo(userId='$userId', nickname='$nickname', plainProfileImageUrl='$plainProfileImageUrl', requireAuth=$requireAuth)"
    }
}
