/*
 * Gives Gson JsonObject readers and writers that never throw on a missing or mistyped key unless
 * the OrThrow form is chosen. Writes go from addIfNotEmpty through addIf to addIfNonNull, which
 * picks a JSON form from the value's runtime type. Reads follow one pattern per type: get(key)
 * feeds a toXOrNull conversion. The OrDefault form replaces a null result with the caller's
 * default, and the OrThrow form raises SendbirdMalformedDataException. The closing helpers parse
 * text into an object and convert between JsonObject and Kotlin maps.
 */
package com.sendbird.android.internal.utils

import com.sendbird.android.exception.SendbirdMalformedDataException
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.BigInteger

// Add

internal fun JsonObject.addIfNotEmpty(key: String, collection: Collection<Any?>?) =
    addIf(key, collection) { collection.isNullOrEmpty().not() }

/**
 * Empty and null maps are both skipped, so a caller cannot write an empty JSON object under key
 * with this overload.
 */
internal fun JsonObject.addIfNotEmpty(key: String, map: Map<*, *>?) =
    addIf(key, map) { map.isNullOrEmpty().not() }

/**
 * A String argument resolves to this overload, so both null and "" leave key absent rather than
 * writing an empty string.
 */
internal fun JsonObject.addIfNotEmpty(key: String, value: String?) =
    addIf(key, value) { value.isNullOrEmpty().not() }

/**
 * The predicate runs first. Even when it passes, value is still filtered by addIfNonNull's type rules.
 */
internal fun JsonObject.addIf(key: String, value: Any?, predicate: () -> Boolean) {
    // The predicate is checked before the value is touched, so a passing predicate still lets an
    // unsupported type fall through addIfNonNull with nothing written.
    if (predicate()) addIfNonNull(key, value)
}

/**
 * The when has no else branch, so null and any type not listed (for example an array or an
 * arbitrary object) are dropped without error. A JsonNull is still a JsonElement, so it is written
 * even though the name suggests otherwise. JsonObject.add and addProperty replace an existing
 * member, so calling this twice with the same key keeps the last value.
 */
internal fun JsonObject.addIfNonNull(key: String, value: Any?) {
    when (value) {
        is Number -> addProperty(key, value)
        is String -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Char -> addProperty(key, value)
        is Collection<*> -> add(key, value.toJsonArray())
        is Map<*, *> -> add(key, value.toJsonObject())
        is JsonElement -> add(key, value)
    }
}

internal fun JsonObject.getAsBooleanList(
    key: String,
    default: List<Boolean>
): List<Boolean> = getAsBooleanListOrNull(key) ?: default

internal fun JsonObject.getAsBooleanListOrNull(key: String): List<Boolean>? {
    // Yields null when key is absent or toJsonArrayOrNull rejects the value. A new ArrayList is
    // passed in for each call, so callers never share a list between reads.
    return getJsonArrayOrNull(key)?.toBooleanList(ArrayList())
}

internal fun JsonObject.getAsCharList(
    key: String,
    default: List<Char>
): List<Char> = getAsCharListOrNull(key) ?: default

internal fun JsonObject.getAsCharListOrNull(key: String): List<Char>? {
    return getJsonArrayOrNull(key)?.toCharList(ArrayList())
}

internal fun JsonObject.getAsIntList(
    key: String,
    default: List<Int>
): List<Int> = getAsIntListOrNull(key) ?: default

internal fun JsonObject.getAsIntListOrNull(key: String): List<Int>? {
    return getJsonArrayOrNull(key)?.toIntList(ArrayList())
}

internal fun JsonObject.getAsJsonElementList(
    key: String,
    default: List<JsonElement>
): List<JsonElement> = getAsJsonElementListOrNull(key) ?: default

internal fun JsonObject.getAsJsonElementListOrNull(key: String): List<JsonElement>? {
    // mapNotNull drops every element for which toJsonElementOrNull gives null, so the returned
    // list can be shorter than the JSON array.
    return getJsonArrayOrNull(key)?.mapNotNull { jsonElement -> jsonElement.toJsonElementOrNull() }
}

internal fun JsonObject.getAsJsonObjectList(
    key: String,
    default: List<JsonObject>
): List<JsonObject> = getAsJsonObjectListOrNull(key) ?: default

internal fun JsonObject.getAsJsonObjectListOrNull(key: String): List<JsonObject>? {
    return getJsonArrayOrNull(key)?.toJsonObjectList(ArrayList())
}

internal fun JsonObject.getAsLongList(
    key: String,
    default: List<Long>
): List<Long> = getAsLongListOrNull(key) ?: default

internal fun JsonObject.getAsLongListOrNull(key: String): List<Long>? {
    return getJsonArrayOrNull(key)?.toLongList(ArrayList())
}

internal fun JsonObject.getAsStringList(
    key: String,
    default: List<String>
): List<String> = getAsStringListOrNull(key) ?: default

internal fun JsonObject.getAsStringListOrNull(key: String): List<String>? {
    return getJsonArrayOrNull(key)?.toStringList(ArrayList())
}

internal fun JsonObject.getBigDecimalOrDefault(key: String, default: BigDecimal) =
    getBigDecimalOrNull(key) ?: default

/**
 * JsonObject.get returns null for an absent key, and the safe call turns that into a null result
 * without calling the converter. The same holds for every getXOrNull below.
 */
internal fun JsonObject.getBigDecimalOrNull(key: String) =
    get(key)?.toBigDecimalOrNull()

/**
 * The message lambda runs only when the value is missing or unconvertible. Because its default
 * captures the receiver, the text embeds the whole object: getBigDecimalOrThrow("price") on
 * {"a":1} gives "Expected BigDecimal value with key=price in {"a":1}.".
 */
@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getBigDecimalOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("BigDecimal", key, this) }
) = getBigDecimalOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getBigIntegerOrDefault(key: String, default: BigInteger) =
    getBigIntegerOrNull(key) ?: default

internal fun JsonObject.getBigIntegerOrNull(key: String) =
    get(key)?.toBigIntegerOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getBigIntegerOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("BigInteger", key, this) }
) = getBigIntegerOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getBooleanOrDefault(key: String, default: Boolean) =
    getBooleanOrNull(key) ?: default

internal fun JsonObject.getBooleanOrNull(key: String) =
    get(key)?.toBooleanOrNull()

/**
 * The lambda's own default message is built only on failure, so a caller-supplied lambda with
 * costly formatting costs nothing on the success path.
 */
internal fun JsonObject.getBooleanOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Boolean", key, this) }
) = getBooleanOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getByteOrDefault(key: String, default: Byte) =
    getByteOrNull(key) ?: default

internal fun JsonObject.getByteOrNull(key: String) =
    get(key)?.toByteOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getByteOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Byte", key, this) }
) = getByteOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getCharOrDefault(key: String, default: Char) =
    getCharOrNull(key) ?: default

internal fun JsonObject.getCharOrNull(key: String) =
    get(key)?.toCharOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getCharOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Char", key, this) }
) = getCharOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getDoubleOrDefault(key: String, default: Double) =
    getDoubleOrNull(key) ?: default

internal fun JsonObject.getDoubleOrNull(key: String) =
    get(key)?.toDoubleOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getDoubleOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Double", key, this) }
) = getDoubleOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getFloatOrDefault(key: String, default: Float) =
    getFloatOrNull(key) ?: default

internal fun JsonObject.getFloatOrNull(key: String) =
    get(key)?.toFloatOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getFloatOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Float", key, this) }
) = getFloatOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getIntOrDefault(key: String, default: Int) =
    getIntOrNull(key) ?: default

internal fun JsonObject.getIntOrNull(key: String) =
    get(key)?.toIntOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getIntOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Int", key, this) }
) = getIntOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

/**
 * The default is returned as given, so a caller that mutates the result may be mutating its own
 * shared default array.
 */
internal fun JsonObject.getJsonArrayOrDefault(key: String, default: JsonArray): JsonArray =
    getJsonArrayOrNull(key) ?: default

internal fun JsonObject.getJsonArrayOrNull(key: String) =
    get(key)?.toJsonArrayOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getJsonArrayOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("JsonArray", key, this) }
) = getJsonArrayOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getJsonElementOrDefault(key: String, default: JsonElement): JsonElement =
    getJsonElementOrNull(key) ?: default

/**
 * When toJsonElementOrNull returns null, the OrDefault and OrThrow forms treat that the same as an
 * absent key.
 */
internal fun JsonObject.getJsonElementOrNull(key: String) =
    get(key)?.toJsonElementOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getJsonElementOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("JsonElement", key, this) }
) = getJsonElementOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getJsonObjectOrDefault(key: String, default: JsonObject): JsonObject =
    getJsonObjectOrNull(key) ?: default

internal fun JsonObject.getJsonObjectOrNull(key: String) =
    get(key)?.toJsonObjectOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getJsonObjectOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("JsonObject", key, this) }
) = getJsonObjectOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getLongOrDefault(key: String, default: Long) =
    getLongOrNull(key) ?: default

internal fun JsonObject.getLongOrNull(key: String) =
    get(key)?.toLongOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getLongOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Long", key, this) }
) = getLongOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getShortOrDefault(key: String, default: Short) =
    getShortOrNull(key) ?: default

internal fun JsonObject.getShortOrNull(key: String) =
    get(key)?.toShortOrNull()

@Throws(SendbirdMalformedDataException::class)
internal fun JsonObject.getShortOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Short", key, this) }
) = getShortOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

internal fun JsonObject.getStringOrDefault(key: String, default: String) =
    getStringOrNull(key) ?: default

internal fun JsonObject.getStringOrNull(key: String) =
    get(key)?.toStringOrNull()

/**
 * The thrown message comes from messageBuilder with type "String". getIntOrThrow and the other
 * getters differ only in the type label they pass.
 */
internal fun JsonObject.getStringOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("String", key, this) }
) = getStringOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())

/**
 * The whole JsonObject is rendered through its toString, so a large or sensitive payload ends up
 * in full in the exception text.
 */
private fun messageBuilder(type: String, key: String, jsonObject: JsonObject): String {
    return "Expected $type value with key=$key in $jsonObject."
}

/**
 * Any failure yields null rather than an exception. This covers malformed text, which makes
 * JsonParser throw, and well-formed non-objects such as "[1]" or "null", where asJsonObject throws
 * IllegalStateException.
 */
internal fun String.parseAsJsonObject(): JsonObject? {
    return try {
        JsonParser.parseString(this).asJsonObject
    } catch (ignored: Exception) {
        null
    }
}

/**
 * The map is built from a mutableMapOf, which keeps insertion order, so entries follow the
 * JsonObject's own order. Each value passes through toBooleanOrNull before putIfNonNull decides
 * what is stored.
 */
internal fun JsonObject.toBooleanMap(): Map<String, Boolean> =
    mutableMapOf<String, Boolean>().also { map ->
        entrySet().forEach { map.putIfNonNull(it.key, it.value.toBooleanOrNull()) }
    }

/**
 * The pattern matches toBooleanMap, with toIntOrNull as the converter. The map is mutable inside
 * but typed read-only for callers.
 */
internal fun JsonObject.toIntMap(): Map<String, Int> =
    mutableMapOf<String, Int>().also { map ->
        entrySet().forEach { map.putIfNonNull(it.key, it.value.toIntOrNull()) }
    }

internal fun JsonObject.toJsonArrayMap(): Map<String, JsonArray> =
    mutableMapOf<String, JsonArray>().also { map ->
        entrySet().forEach { map.putIfNonNull(it.key, it.value.toJsonArrayOrNull()) }
    }

internal fun JsonObject.toJsonElementMap(): Map<String, JsonElement> =
    mutableMapOf<String, JsonElement>().also { map ->
        entrySet().forEach { map.putIfNonNull(it.key, it.value.toJsonElementOrNull()) }
    }

/**
 * Keys are stringified with toString, so a null key becomes "null". Keys that stringify the same
 * collide and the later one wins: mapOf(1 to "a", "1" to "b") gives {"1":"b"}. Values follow
 * addIfNonNull's type rules, so null and unsupported values vanish, and nested collections and
 * maps go through toJsonArray and toJsonObject.
 */
internal fun Map<*, *>.toJsonObject(): JsonObject =
    JsonObject().also { jsonObject ->
        this.forEach { jsonObject.addIfNonNull(it.key.toString(), it.value) }
    }

/**
 * The map values are strings, not JsonObjects. Each comes from toJsonElementMap, so only entries
 * that conversion keeps appear.
 */
internal fun JsonObject.toJsonObjectMap(): Map<String, String> =
    toJsonElementMap().mapValues { (_, jsonElement) ->
        if (jsonElement.isJsonPrimitive) {
            // asString drops JSON quoting and renders numbers and booleans as text. The string "x"
            // gives x, 5 gives "5", and true gives "true".
            jsonElement.asString
        } else {
            // Objects and arrays keep their serialized JSON form. {"a":1} becomes the text {"a":1}
            // and [1,2] becomes [1,2], so a caller can parse them back.
            jsonElement.toString()
        }
    }

/**
 * This mirrors toIntMap, with toLongOrNull deciding which entries convert to Long.
 */
internal fun JsonObject.toLongMap(): Map<String, Long> =
    mutableMapOf<String, Long>().also { map ->
        entrySet().forEach { map.putIfNonNull(it.key, it.value.toLongOrNull()) }
    }

/**
 * Each value goes through toStringOrNull, unlike toJsonObjectMap, which renders every kept element
 * as text. Entries that toStringOrNull rejects are handed to putIfNonNull as null.
 */
internal fun JsonObject.toStringMap(): Map<String, String> =
    mutableMapOf<String, String>().also { map ->
        entrySet().forEach { map.putIfNonNull(it.key, it.value.toStringOrNull()) }
    }
