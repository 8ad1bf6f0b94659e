/*
 * Reads a USEV frame's category and data object. A missing "cat" looks up category 0. Friend
 * discoveries, blocker and blockee are each built as AuthUser values only on first access and then
 * reused. equals and hashCode compare only the category, so two events of the same category with
 * different data are equal.
 */
package com.sendbird.android.auth.network.commands.ws

import com.google.gson.JsonObject
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.getAsJsonObjectList
import com.sendbird.android.auth.internal.utils.getIntOrDefault
import com.sendbird.android.auth.internal.utils.getJsonObjectOrNull
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.auth.user.UserEventCategory
import hash.generateHashCode

internal class UserEvent(
    private val context: SendbirdAuthContext,
    private val json: JsonObject
) {
    val category = UserEventCategory[json.getIntOrDefault(JSON_KEY_CATEGORY, 0)]
    val data = json.getJsonObjectOrNull(JSON_KEY_DATA)

    /**
     * Returns an empty list when data or the friend_discoveries key is absent.
     */
    val friendDiscoveries by lazy {
        data?.getAsJsonObjectList(JSON_KEY_FRIEND_DISCOVERIES, emptyList())?.map {
            AuthUser(context, it)
        } ?: emptyList()
    }

    /**
     * The blocker and blockee getters are null when data or their key is absent.
     */
    val blocker by lazy {
        data?.getJsonObjectOrNull(JSON_KEY_BLOCKER)?.let { AuthUser(context, it) }
    }

    val blockee by lazy {
        data?.getJsonObjectOrNull(JSON_KEY_BLOCKEE)?.let { AuthUser(context, it) }
    }

    override fun equals(other: Any?): Boolean {
        return (other is UserEvent) && (category == other.category)
    }

    override fun hashCode(): Int = generateHashCode(category)

    override fun toString(): String = "UserEvent{obj=$json, category=$category}"

    companion object {
        private const val JSON_KEY_CATEGORY = "cat"
        private const val JSON_KEY_DATA = "data"
        private const val JSON_KEY_FRIEND_DISCOVERIES = "friend_discoveries"
        private const val JSON_KEY_BLOCKER = "blocker"
        private const val JSON_KEY_BLOCKEE = "blockee"
    }
}
