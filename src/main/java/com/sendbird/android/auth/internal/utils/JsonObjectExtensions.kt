/*
 * Reads typed values out of Gson JsonObject instances and writes Kotlin values back into them.
 * Every typed getter has a nullable form that looks the key up with get and hands the element to a
 * shared converter. OrDefault and OrThrow wrappers around it only replace a null result, with a
 * fallback or with a SendbirdMalformedDataException. The to…Map functions walk entrySet into a
 * fresh map, and the add… functions route every write through addIfNonNull, which picks the Gson
 * add overload by runtime type. String input enters through parseAsJsonObject.
 */
package com.sendbird.android.auth.internal.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.exception.SendbirdMalformedDataException
import java.math.BigDecimal
import java.math.BigInteger

/**
 * The default is returned as the same instance, not a copy, when the key is absent or its value
 * does not convert to an array. The other list getters follow the same shape for their element
 * types.
 */
internal fun JsonObject.getAsBooleanList(key: String, default: List<Boolean>): List<Boolean> {
    return getAsBooleanListOrNull(key) ?: default
}

/**
 * A new ArrayList is created on each call and passed to the array converter as the destination, so
 * two calls never hand back the same list instance.
 */
internal fun JsonObject.getAsBooleanListOrNull(key: String): List<Boolean>? {
    return getJsonArrayOrNull(key)?.toBooleanList(ArrayList())
}

internal fun JsonObject.getAsCharList(key: String, default: List<Char>): List<Char> {
    return getAsCharListOrNull(key) ?: default
}

internal fun JsonObject.getAsCharListOrNull(key: String): List<Char>? {
    return getJsonArrayOrNull(key)?.toCharList(ArrayList())
}

internal fun JsonObject.getAsIntList(key: String, default: List<Int>): List<Int> {
    return getAsIntListOrNull(key) ?: default
}

internal fun JsonObject.getAsIntListOrNull(key: String): List<Int>? {
    return getJsonArrayOrNull(key)?.toIntList(ArrayList())
}

internal fun JsonObject.getAsJsonElementList(
    key: String,
    default: List<JsonElement>
): List<JsonElement> {
    return getAsJsonElementListOrNull(key) ?: default
}

internal fun JsonObject.getAsJsonElementListOrNull(key: String): List<JsonElement>? {
    // Unlike the other list getters, this one maps element by element with mapNotNull. Entries
    // whose conversion yields null are dropped, so the result can be shorter than the array: three
    // elements with one null conversion give a two-element list.
    return getJsonArrayOrNull(key)?.mapNotNull { it.toJsonElementOrNull() }
}

internal fun JsonObject.getAsJsonObjectList(
    key: String,
    default: List<JsonObject>
): List<JsonObject> {
    return getAsJsonObjectListOrNull(key) ?: default
}

internal fun JsonObject.getAsJsonObjectListOrNull(key: String): List<JsonObject>? {
    return getJsonArrayOrNull(key)?.toJsonObjectList(ArrayList())
}

internal fun JsonObject.getAsLongList(key: String, default: List<Long>): List<Long> {
    return getAsLongListOrNull(key) ?: default
}

internal fun JsonObject.getAsLongListOrNull(key: String): List<Long>? {
    return getJsonArrayOrNull(key)?.toLongList(ArrayList())
}

internal fun JsonObject.getAsStringList(key: String, default: List<String>): List<String> {
    return getAsStringListOrNull(key) ?: default
}

internal fun JsonObject.getAsStringListOrNull(key: String): List<String>? {
    return getJsonArrayOrNull(key)?.toStringList(ArrayList())
}

internal fun JsonObject.getBigDecimalOrDefault(key: String, default: BigDecimal): BigDecimal {
    return getBigDecimalOrNull(key) ?: default
}

internal fun JsonObject.getBigDecimalOrNull(key: String): BigDecimal? {
    return get(key)?.toBigDecimalOrNull()
}

/**
 * The default message lambda captures the receiver object and runs only on the failure path. The
 * message text, which embeds the whole object's JSON, is therefore built only when a throw
 * happens, and a caller-supplied lambda replaces it. Every OrThrow getter below follows this
 * pattern.
 */
internal fun JsonObject.getBigDecimalOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("BigDecimal", key, this) }
): BigDecimal {
    // A missing key and a present value that fails conversion both end here, and the exception
    // does not tell the two apart.
    return getBigDecimalOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getBigIntegerOrDefault(key: String, default: BigInteger): BigInteger {
    return getBigIntegerOrNull(key) ?: default
}

internal fun JsonObject.getBigIntegerOrNull(key: String): BigInteger? {
    return get(key)?.toBigIntegerOrNull()
}

internal fun JsonObject.getBigIntegerOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("BigInteger", key, this) }
): BigInteger {
    return getBigIntegerOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getBooleanOrDefault(key: String, default: Boolean): Boolean {
    return getBooleanOrNull(key) ?: default
}

internal fun JsonObject.getBooleanOrNull(key: String): Boolean? {
    return get(key)?.toBooleanOrNull()
}

internal fun JsonObject.getBooleanOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Boolean", key, this) }
): Boolean {
    return getBooleanOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getByteOrDefault(key: String, default: Byte): Byte {
    return getByteOrNull(key) ?: default
}

internal fun JsonObject.getByteOrNull(key: String): Byte? {
    return get(key)?.toByteOrNull()
}

internal fun JsonObject.getByteOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Byte", key, this) }
): Byte {
    return getByteOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getCharOrDefault(key: String, default: Char): Char {
    return getCharOrNull(key) ?: default
}

internal fun JsonObject.getCharOrNull(key: String): Char? {
    return get(key)?.toCharOrNull()
}

internal fun JsonObject.getCharOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Char", key, this) }
): Char {
    return getCharOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getDoubleOrDefault(key: String, default: Double): Double {
    return getDoubleOrNull(key) ?: default
}

internal fun JsonObject.getDoubleOrNull(key: String): Double? {
    return get(key)?.toDoubleOrNull()
}

internal fun JsonObject.getDoubleOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Double", key, this) }
): Double {
    return getDoubleOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getFloatOrDefault(key: String, default: Float): Float {
    return getFloatOrNull(key) ?: default
}

internal fun JsonObject.getFloatOrNull(key: String): Float? {
    return get(key)?.toFloatOrNull()
}

internal fun JsonObject.getFloatOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Float", key, this) }
): Float {
    return getFloatOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getIntOrDefault(key: String, default: Int): Int {
    return getIntOrNull(key) ?: default
}

internal fun JsonObject.getIntOrNull(key: String): Int? {
    return get(key)?.toIntOrNull()
}

internal fun JsonObject.getIntOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Int", key, this) }
): Int {
    return getIntOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getJsonArrayOrDefault(key: String, default: JsonArray): JsonArray {
    return getJsonArrayOrNull(key) ?: default
}

/**
 * The list getters above all start from this lookup, so whatever it rejects makes them return null
 * or their default.
 */
internal fun JsonObject.getJsonArrayOrNull(key: String): JsonArray? {
    return get(key)?.toJsonArrayOrNull()
}

internal fun JsonObject.getJsonArrayOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("JsonArray", key, this) }
): JsonArray {
    return getJsonArrayOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getJsonElementOrDefault(key: String, default: JsonElement): JsonElement {
    return getJsonElementOrNull(key) ?: default
}

internal fun JsonObject.getJsonElementOrNull(key: String): JsonElement? {
    return get(key)?.toJsonElementOrNull()
}

internal fun JsonObject.getJsonElementOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("JsonElement", key, this) }
): JsonElement {
    return getJsonElementOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getJsonObjectOrDefault(key: String, default: JsonObject): JsonObject {
    return getJsonObjectOrNull(key) ?: default
}

internal fun JsonObject.getJsonObjectOrNull(key: String): JsonObject? {
    return get(key)?.toJsonObjectOrNull()
}

internal fun JsonObject.getJsonObjectOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("JsonObject", key, this) }
): JsonObject {
    return getJsonObjectOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getLongOrDefault(key: String, default: Long): Long {
    return getLongOrNull(key) ?: default
}

internal fun JsonObject.getLongOrNull(key: String): Long? {
    return get(key)?.toLongOrNull()
}

internal fun JsonObject.getLongOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Long", key, this) }
): Long {
    return getLongOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getShortOrDefault(key: String, default: Short): Short {
    return getShortOrNull(key) ?: default
}

internal fun JsonObject.getShortOrNull(key: String): Short? {
    return get(key)?.toShortOrNull()
}

internal fun JsonObject.getShortOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("Short", key, this) }
): Short {
    return getShortOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

internal fun JsonObject.getStringOrDefault(key: String, default: String): String {
    return getStringOrNull(key) ?: default
}

internal fun JsonObject.getStringOrNull(key: String): String? {
    return get(key)?.toStringOrNull()
}

internal fun JsonObject.getStringOrThrow(
    key: String,
    lazyMessage: () -> String = { messageBuilder("String", key, this) }
): String {
    return getStringOrNull(key) ?: throw SendbirdMalformedDataException(lazyMessage())
}

/**
 * For type "Int", key "age" and the object {"name":"a"}, this produces: Expected Int value with
 * key=age in {"name":"a"}.
 */
private fun messageBuilder(type: String, key: String, json: JsonObject): String {
    return "Expected $type value with key=$key in $json."
}

/**
 * Any failure is mapped to null. Malformed text makes parseString throw, and well-formed JSON that
 * is not an object, such as [1,2] or 42, makes asJsonObject throw IllegalStateException. Null
 * therefore covers both cases, and callers cannot distinguish them.
 */
internal fun String.parseAsJsonObject(): JsonObject? {
    return try {
        JsonParser.parseString(this).asJsonObject
    } catch (e: Exception) {
        null
    }
}

/**
 * Each entry's value goes through the same converter the single-key getters use, then through
 * putIfNonNull. The map is a LinkedHashMap filled in entrySet order, so the order of the JSON
 * members is kept.
 */
internal fun JsonObject.toBooleanMap(): Map<String, Boolean> {
    return mutableMapOf<String, Boolean>().also { map ->
        entrySet().forEach { (key, element) -> map.putIfNonNull(key, element.toBooleanOrNull()) }
    }
}

internal fun JsonObject.toIntMap(): Map<String, Int> {
    return mutableMapOf<String, Int>().also { map ->
        entrySet().forEach { (key, element) -> map.putIfNonNull(key, element.toIntOrNull()) }
    }
}

internal fun JsonObject.toJsonArrayMap(): Map<String, JsonArray> {
    return mutableMapOf<String, JsonArray>().also { map ->
        entrySet().forEach { (key, element) -> map.putIfNonNull(key, element.toJsonArrayOrNull()) }
    }
}

internal fun JsonObject.toJsonElementMap(): Map<String, JsonElement> {
    return mutableMapOf<String, JsonElement>().also { map ->
        entrySet().forEach { (key, element) -> map.putIfNonNull(key, element.toJsonElementOrNull()) }
    }
}

/**
 * Keys are stringified with a template, so an Int key 1 becomes "1" and a null key becomes "null".
 * Two keys with the same string form collide, and the later one in iteration order replaces the
 * earlier, because JsonObject.add overwrites existing members. Values pass through addIfNonNull,
 * so nested maps recurse into this function, and null or unsupported values leave no member.
 */
internal fun Map<*, *>.toJsonObject(): JsonObject = JsonObject().also {
    this.forEach { (k, v) -> it.addIfNonNull("$k", v) }
}

internal fun JsonObject.toJsonObjectMap(): Map<String, String> {
    // Primitives are unwrapped with asString, so the number 5 becomes "5" and the JSON string "a"
    // becomes a without quotes. Objects and arrays keep their JSON text, for example {"x":1} stays
    // as that text, so every value in the result is a String.
    return toJsonElementMap().mapValues { (_, v) -> if (v.isJsonPrimitive) v.asString else v.toString() }
}

internal fun JsonObject.toLongMap(): Map<String, Long> {
    return mutableMapOf<String, Long>().also { map ->
        entrySet().forEach { (key, element) -> map.putIfNonNull(key, element.toLongOrNull()) }
    }
}

internal fun JsonObject.toStringMap(): Map<String, String> {
    return mutableMapOf<String, String>().also { map ->
        entrySet().forEach { (key, element) -> map.putIfNonNull(key, element.toStringOrNull()) }
    }
}

/**
 * Null and empty collections add nothing, and a non-empty one reaches addIfNonNull, which converts
 * it to a JsonArray.
 */
internal fun JsonObject.addIfNotEmpty(key: String, collection: Collection<*>?) {
    addIf(key, collection) { !collection.isNullOrEmpty() }
}

internal fun JsonObject.addIfNotEmpty(key: String, map: Map<*, *>?) {
    addIf(key, map) { !map.isNullOrEmpty() }
}

/**
 * Both null and "" are skipped, so an empty string never reaches the object. Comparing with true
 * turns the null-safe call into a plain Boolean.
 */
internal fun JsonObject.addIfNotEmpty(key: String, value: String?) {
    addIf(key, value) { value?.isNotEmpty() == true }
}

/**
 * The predicate runs first and is not given the value. When it passes, the value still goes
 * through addIfNonNull, so a null or unsupported value is dropped even if the predicate returned
 * true.
 */
internal fun JsonObject.addIf(key: String, value: Any?, predicate: () -> Boolean) {
    if (predicate()) addIfNonNull(key, value)
}

internal fun JsonObject.addIfNonNull(key: String, value: Any?) {
    // Branches are tested in order, so a value takes the first type it matches, and Gson stores a
    // Char as a one-character string primitive. Anything else, including null and arbitrary
    // objects, falls to else and adds nothing; an existing member under that key is then left as
    // it was, while matched values replace it.
    when (value) {
        is Number -> addProperty(key, value)
        is String -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Char -> addProperty(key, value)
        is Collection<*> -> add(key, value.toJsonArray())
        is Map<*, *> -> add(key, value.toJsonObject())
        is JsonElement -> add(key, value)
        else -> Unit
    }
}
