package com.sendbird.android.channel

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault

public class NotificationCategory internal constructor(json: JsonObject) {
    /** The filter id of the filter. */
    public val categoryId: Long = json.getLongOrDefault("id", 0L)

    /** The name of the filter. */
    private val categoryName: String = json.getStringOrDefault("name", "")

    /** The flag whether the filter is the default filter. */
    public val isDefault: Boolean = json.getBooleanOrDefault("is_default", false)

    // "*" for the default category, otherwise the category id.
    public val customType: String by lazy {
        if (isDefault) "*" else categoryId.toString()
    }

    /**
     * Writes the same keys the constructor reads; customType is not stored because it is derived
     * from these.
     */
    public fun toJson(): JsonObject = JsonObject().apply {
        addProperty("id", categoryId)
        addProperty("name", categoryName)
        addProperty("is_default", isDefault)
    }

    override fun toString(): String {
        return "NotificationFilter(id='$categoryId', name='$categoryName', isDefault=$isDefault, customType=$customType)"
    }
}
