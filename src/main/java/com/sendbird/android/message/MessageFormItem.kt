/*
 * Models one field of a message form and builds it from a Gson JsonObject.
 * MessageFormItem.fromJson reads the required id and name and the optional settings, then
 * delegates the nested style to MessageFormStyle.fromJson. That method in turn resolves the layout
 * and result count through the nested enum and data class. The parsed value, values and validators
 * are stored in private body properties after construction, so they sit outside the data-class
 * constructor.
 */
package com.sendbird.android.message

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getAsJsonObjectListOrNull
import com.sendbird.android.auth.internal.utils.getAsStringListOrNull
import com.sendbird.android.auth.internal.utils.getBooleanOrNull
import com.sendbird.android.auth.internal.utils.getIntOrNull
import com.sendbird.android.auth.internal.utils.getJsonObjectOrNull
import com.sendbird.android.auth.internal.utils.getLongOrNull
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.internal.message.MessageFormValidator

/**
 * Only the constructor properties take part in the generated equals, hashCode, copy and toString.
 * Two items with the same id, name and style but different value or validators compare equal, and
 * copy() does not carry those body fields over.
 */
data class MessageFormItem(
    val id: Long,
    val name: String?,
    val required: Boolean?,
    val sortOrder: Int?,
    val placeholder: String?,
    val style: MessageFormStyle?
) {
    data class MessageFormStyle(
        val layout: MessageFormLayout?,
        val options: List<String>?,
        val defaultOptions: List<String>?,
        val resultCount: MessageFormResultCount?
    ) {
        companion object {
            /**
             * Each key is optional. A missing layout becomes TEXT, missing lists stay null, and a
             * missing result_count still yields a MessageFormResultCount(0, 0) rather than null.
             */
            fun fromJson(json: JsonObject): MessageFormStyle {
                return MessageFormStyle(
                    layout = MessageFormLayout.fromValue(json.getStringOrNull("layout")),
                    options = json.getAsStringListOrNull("options"),
                    defaultOptions = json.getAsStringListOrNull("default_options"),
                    resultCount = MessageFormResultCount.fromJson(
                        json.getJsonObjectOrNull("result_count")
                    )
                )
            }
        }
    }

    enum class MessageFormLayout(val value: String) {
        TEXT(value = "text"),
        TEXTAREA(value = "textarea"),
        NUMBER(value = "number"),
        PHONE(value = "phone"),
        EMAIL(value = "email"),
        CHIP(value = "chip");

        companion object {
            /**
             * Matching ignores case, so "Chip" maps to CHIP. Null or an unrecognized value such as
             * "slider" falls back to TEXT, never null.
             */
            fun fromValue(value: String?): MessageFormLayout {
                return values()
                    .find { it.value.equals(value, true) } ?: TEXT
            }
        }
    }

    data class MessageFormResultCount(
        val max: Int,
        val min: Int
    ) {
        companion object {
            /**
             * Accepts a null object. Absent keys default to 0, so {"max": 3} gives max 3 and min
             * 0.
             */
            fun fromJson(json: JsonObject?): MessageFormResultCount {
                return MessageFormResultCount(
                    max = json?.getIntOrNull("max") ?: 0,
                    min = json?.getIntOrNull("min") ?: 0
                )
            }
        }
    }

    /**
     * These four fields are not constructor parameters. fromJson sets value, values and validators
     * only when the JSON has them.
     */
    private var value: String? = null
    private var values: List<String>? = null
    private var validators: List<MessageFormValidator>? = null
    private var additionalValidators: List<MessageFormValidator>? = null

    /**
     * Replaces any earlier list rather than appending to it.
     */
    internal fun setValidators(validators: List<MessageFormValidator>) {
        this.validators = validators
    }

    internal fun setAdditionalValidators(validators: List<MessageFormValidator>) {
        this.additionalValidators = validators
    }

    companion object {
        /**
         * Returns null when id or name is missing. For example, {"name": "Email"} with no id gives
         * null, while {"id": 7, "name": "Email"} gives an item whose optional fields are null.
         */
        fun fromJson(json: JsonObject): MessageFormItem? {
            val id = json.getLongOrNull("id") ?: return null
            val name = json.getStringOrNull("name") ?: return null
            val sortOrder = json.getIntOrNull("sort_order")
            val required = json.getBooleanOrNull("required")
            val placeholder = json.getStringOrNull("placeholder")
            // style stays null when the key is absent. When it is present, its inner fields are
            // parsed with their own defaults.
            val style = json.getJsonObjectOrNull("style")?.let { MessageFormStyle.fromJson(it) }

            // Entries for which MessageFormValidator.fromJson returns null are dropped by
            // mapNotNull, so a list of three where one fails gives two validators.
            val validators = json.getAsJsonObjectListOrNull("validators")
                ?.mapNotNull { MessageFormValidator.Companion.fromJson(it) }
            val value = json.getStringOrNull("value")
            val values = json.getAsStringListOrNull("values")

            return MessageFormItem(
                id = id,
                name = name,
                required = required,
                sortOrder = sortOrder,
                placeholder = placeholder,
                style = style
            ).apply {
                // Each assignment runs only for keys present in the JSON, so absent keys leave the
                // field null.
                if (validators != null) setValidators(validators)
                if (value != null) this.value = value
                if (values != null) this.values = values
            }
        }
    }
}
