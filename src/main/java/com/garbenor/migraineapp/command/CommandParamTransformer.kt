/*
 * Turns incoming command parameters, from JSON link payloads or URL queries, into key-value maps
 * and reads values from them as strings, booleans or longs. A JSON payload is read into a mutable
 * map, and its short invitation keys are swapped for longer names before the map is returned. A
 * URL goes through a query sanitizer into a map. The getters and stringifyValues work on either
 * map and convert each value through toString.
 */
package com.garbenor.migraineapp.command

import android.net.Uri
import android.net.UrlQuerySanitizer
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.X_2
import java8.util.stream.Collectors
import java8.util.stream.StreamSupport
import org.json.JSONObject
import q6.a_2
import utils.JsonUtils

class CommandParamTransformer private constructor() {
    companion object {
        private val instance: CommandParamTransformer by lazy {
            CommandParamTransformer()
        }

        @JvmStatic
        fun getInstance(): CommandParamTransformer {
            return instance
        }
    }

    private fun getInvitationParamAliases(): X_2<String, String> {
        val multimap = ArrayListMultimap.create<String, String>()
        multimap.put("invitationBuddyId", "mb_b_id")
        multimap.put("invitationChannelUrl", "mb_channel_url")
        multimap.put("invitationBotId", "mb_bot_id")
        multimap.put("chatChannelTypeIsOpen", "mb_channel_type_open")
        multimap.put("BuddyInvitationSenderName", "mb_sender_name")
        return multimap
    }

    // Replaces the short invitation keys with their full names
    private fun renameInvitationKeys(args: MutableMap<String, Any?>): Map<String, Any?> {
        val renamedArgs = hashMapOf<String, Any?>()

        for ((easyKey, opaqueKey) in getInvitationParamAliases().entries()) {
            val value = args[opaqueKey]
            if (value != null) {
                renamedArgs[easyKey] = value
                // The short key is removed before putAll below, so the value does not appear under
                // both names.
                args.remove(opaqueKey)
            }
        }

        // Keys with no alias are copied unchanged. If a payload holds both a short key and its
        // long name, the payload's own long-name entry overwrites the renamed one.
        renamedArgs.putAll(args)
        return renamedArgs
    }

    fun getBoolean(key: String, args: Map<String, Any?>): Boolean {
        // A missing key gives null, which converts to false. Any text other than "true", ignoring
        // case, also gives false.
        return getString(key, args).toBoolean()
    }

    fun getLong(key: String, args: Map<String, Any?>): Long? {
        return a_2.createLong(getString(key, args))
    }

    fun getString(key: String, args: Map<String, Any?>): String? {
        val valueAsString = args[key]
        return if (valueAsString == null) null else valueAsString.toString()
    }

    fun stringifyValues(args: Map<String, Any?>): Map<String, String> {
        val stringifiedMap = hashMapOf<String, String>()
        for (key in args.keys) {
            val value = args[key]
            // Null values are dropped, so the result can have fewer keys than the input.
            if (value != null) {
                stringifiedMap[key] = value.toString()
            }
        }

        return stringifiedMap
    }

    fun parseBranchParams(branchParams: JSONObject): Map<String, Any?> {
        // The payload is written to JSON text and read back as a mutable map, which
        // renameInvitationKeys then edits in place.
        return renameInvitationKeys(JsonUtils.readFromJson(branchParams.toString(), MutableMap::class.java) as MutableMap<String, Any?>)
    }

    fun convertUrlQueriesToMap(uri: Uri): Map<String, Any?> {
        val sanitizer = UrlQuerySanitizer()
        // Query and extendedUrl keep every character except NUL. Unregistered parameters are
        // accepted and cleaned with the URL-and-space sanitizer.
        sanitizer.registerParameter("query", UrlQuerySanitizer.getAllButNulLegal())
        sanitizer.registerParameter("extendedUrl", UrlQuerySanitizer.getAllButNulLegal())
        sanitizer.unregisteredParameterValueSanitizer = UrlQuerySanitizer.getUrlAndSpaceLegal()
        sanitizer.allowUnregisteredParamaters = true
        sanitizer.parseUrl(uri.toString())

        // A parameter repeated in the URL keeps its last value.
        val paramMap = StreamSupport.stream(sanitizer.parameterList)
                .collect(Collectors.toMap(
                        { pair: UrlQuerySanitizer.ParameterValuePair -> pair.mParameter },
                        { pair: UrlQuerySanitizer.ParameterValuePair -> pair.mValue },
                        { _: String, last: String -> last }
                ))

        return paramMap
    }

    fun toLong(any: Any): Long? {
        return a_2.createLong(any.toString())
    }
}
