/*
 * Converts Gson elements into typed Kotlin values or serialized JSON. Each OrNull converter runs
 * one Gson accessor through safeCast, which turns any thrown exception into a logged null, and
 * toJsonObjectOrDefault adds a fallback on top. toRequestBody and toJson log the element and
 * serialize it with the shared GsonHolder.gson.
 */
package com.sendbird.android.auth.internal.utils

import app.authlog.AuthLogger2
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sendbird.android.auth.GsonHolder
import java.math.BigDecimal
import java.math.BigInteger
import kotlin.reflect.KClass
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

// Runs the conversion; if the element is not of the expected type, logs it and returns null.
private inline fun <T> JsonElement.safeCast(kClass: KClass<*>, block: (JsonElement) -> T): T? =
    try {
        // The catch covers every Exception the accessor throws, such as wrong element type or
        // unparsable number text.
        block(this)
    } catch (e: Exception) {
        AuthLogger2.dev("Expected [$kClass] value in $this.")
        null
    }

fun JsonElement.toRequestBody(): RequestBody {
    AuthLogger2.dev("Request body: $this")
    // The JSON text is sent as an OkHttp body tagged with MIME_JSON.
    return GsonHolder.gson.toJson(this).toRequestBody(MIME_JSON)
}

internal fun JsonElement.toJson(): String {
    AuthLogger2.dev("toJson: $this")
    return GsonHolder.gson.toJson(this)
}

internal fun JsonElement.toJsonObjectOrNull(): JsonObject? =
    safeCast(JsonObject::class) { it.asJsonObject }

/**
 * The default is returned for any non-object element, such as a JsonNull or a JsonArray.
 */
internal fun JsonElement.toJsonObjectOrDefault(default: JsonObject): JsonObject =
    this.toJsonObjectOrNull() ?: default

internal fun JsonElement.toJsonArrayOrNull(): JsonArray? =
    safeCast(JsonArray::class) { it.asJsonArray }

internal fun JsonElement.toJsonPrimitiveOrNull(): JsonPrimitive? =
    safeCast(JsonPrimitive::class) { it.asJsonPrimitive }

internal fun JsonElement.toJsonNullOrNull(): JsonNull? =
    safeCast(JsonNull::class) { it.asJsonNull }

/**
 * A number primitive yields its text; JsonNull or a JsonObject throws inside Gson and so yields
 * null.
 */
internal fun JsonElement.toStringOrNull(): String? =
    safeCast(String::class) { it.asString }

internal fun JsonElement.toBooleanOrNull(): Boolean? =
    safeCast(Boolean::class) { it.asBoolean }

internal fun JsonElement.toCharOrNull(): Char? =
    safeCast(Char::class) { it.asCharacter }

internal fun JsonElement.toByteOrNull(): Byte? =
    safeCast(Byte::class) { it.asByte }

internal fun JsonElement.toShortOrNull(): Short? =
    safeCast(Short::class) { it.asShort }

/**
 * A string primitive "42" parses to 42, while "abc" throws NumberFormatException and yields null.
 */
internal fun JsonElement.toIntOrNull(): Int? =
    safeCast(Int::class) { it.asInt }

internal fun JsonElement.toLongOrNull(): Long? =
    safeCast(Long::class) { it.asLong }

internal fun JsonElement.toFloatOrNull(): Float? =
    safeCast(Float::class) { it.asFloat }

internal fun JsonElement.toDoubleOrNull(): Double? =
    safeCast(Double::class) { it.asDouble }

internal fun JsonElement.toBigIntegerOrNull(): BigInteger? =
    safeCast(BigInteger::class) { it.asBigInteger }

internal fun JsonElement.toBigDecimalOrNull(): BigDecimal? =
    safeCast(BigDecimal::class) { it.asBigDecimal }

/**
 * Returns the receiver unchanged, so the result is never null.
 */
internal fun JsonElement.toJsonElementOrNull(): JsonElement? = this
