/*
 * Converts between Gson JsonArrays and Kotlin lists. The to...List functions append each
 * convertible element to a list the caller passes in and return that same list, skipping elements
 * whose conversion gives null. toJsonArray goes the other way, for primitives and JsonElements.
 */
package com.sendbird.android.auth.internal.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal fun JsonArray.isNotEmpty(): Boolean = isEmpty().not()

/**
 * Returns null both for malformed JSON and for valid JSON that is not an array, because
 * asJsonArray throws in that case.
 */
internal fun String.parseAsJsonArray(): JsonArray? = try {
    JsonParser.parseString(this).asJsonArray
} catch (_: Exception) {
    null
}

internal fun JsonArray.toBooleanList(destination: MutableList<Boolean>): List<Boolean> {
    // return@forEach skips only the current element when its conversion gives null. Entries
    // already in destination are kept.
    forEach { destination.add(it.toBooleanOrNull() ?: return@forEach) }
    return destination
}

internal fun JsonArray.toCharList(destination: MutableList<Char>): List<Char> {
    forEach { destination.add(it.toCharOrNull() ?: return@forEach) }
    return destination
}

internal fun JsonArray.toIntList(destination: MutableList<Int>): List<Int> {
    forEach { destination.add(it.toIntOrNull() ?: return@forEach) }
    return destination
}

internal fun Collection<*>.toJsonArray(): JsonArray {
    val jsonArray = JsonArray()
    forEach {
        // Values of any other type, including null, are dropped without notice, so the array can
        // be shorter than the collection.
        when (it) {
            is Char -> jsonArray.add(it)
            is String -> jsonArray.add(it)
            is Number -> jsonArray.add(it)
            is Boolean -> jsonArray.add(it)
            is JsonElement -> jsonArray.add(it)
        }
    }
    return jsonArray
}

internal fun JsonArray.toJsonObjectList(destination: MutableList<JsonObject>): List<JsonObject> {
    forEach { destination.add(it.toJsonObjectOrNull() ?: return@forEach) }
    return destination
}

/**
 * Elements that are not objects are dropped. Primitive values become their plain string, while
 * nested objects, arrays and JSON null are written out as JSON text.
 */
internal fun JsonArray.toJsonObjectMapList(): List<Map<String, String>> = filterIsInstance<JsonObject>()
    .map { jsonObject -> jsonObject.toJsonElementMap().mapValues { if (it.value.isJsonPrimitive) it.value.asString else it.value.toString() } }

internal fun JsonArray.toLongList(destination: MutableList<Long>): List<Long> {
    forEach { destination.add(it.toLongOrNull() ?: return@forEach) }
    return destination
}

internal fun JsonArray.toStringList(destination: MutableList<String>): List<String> {
    forEach { destination.add(it.toStringOrNull() ?: return@forEach) }
    return destination
}
