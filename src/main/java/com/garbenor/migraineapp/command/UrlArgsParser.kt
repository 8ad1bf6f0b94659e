/*
 * Turns deep-link URIs and Branch JSON payloads into the String-keyed arg maps that CommandFactory
 * matches on. It also offers typed getters that read those maps by string conversion. Branch
 * payloads are read into a mutable map, and their short mb_ keys are then replaced by the arg
 * names the commands expect. URI queries are parsed by UrlQuerySanitizer. Only the private
 * constructor exists, so callers share the lazily created instance.
 */
package com.garbenor.migraineapp.command

import android.net.Uri
import android.net.UrlQuerySanitizer
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.Multimap
import java8.util.stream.Collectors
import java8.util.stream.StreamSupport
import org.apache.commons.lang3.math.NumberUtils
import org.json.JSONObject
import utils.JsonUtils

/**
 * From URL Uri's to Command Args.
 *
 * Commands are constructed via construction args. These args can be provided in many formats,
 * including Url's, JSON objects, etc.
 *
 * This class is responsible for converting from formats to [Map<String, Object] of command args.
 */
class UrlArgsParser {
    private constructor()

    /**
     * Keys are the command arg names and values are the Branch short keys. A fresh multimap is
     * built on each call.
     */
    private fun getBranchKeyMap(): Multimap<String, String> {
        val result = ArrayListMultimap.create<String, String>()
        result.put("invitationBuddyId", "mb_b_id")
        result.put("invitationChannelUrl", "mb_channel_url")
        result.put("invitationBotId", "mb_bot_id")
        result.put("chatChannelTypeIsOpen", "mb_channel_type_open")
        result.put("BuddyInvitationSenderName", "mb_sender_name")
        return result
    }

    /**
     * Replaces the Branch short keys (mb_*) in the params with the arg names the commands expect.
     */
    private fun renameBranchKeys(params: MutableMap<String, Any>): Map<String, Any> {
        // For example, {mb_b_id=5, x=1} becomes {invitationBuddyId=5, x=1}. The passed map loses
        // its mb_ entries as a side effect. Leftover params are copied last, so a long-named key
        // already present overrides the renamed value.
        val result = HashMap<String, Any>()

        getBranchKeyMap().entries().forEach { entry ->
            val oldName = entry.key
            val newName = entry.value

            val paramValue = params[newName]
            if (paramValue != null) {
                result[oldName] = paramValue
                params.remove(newName)
            }
        }

        result.putAll(params)

        return result
    }

    /**
     * parseBoolean is true only for "true" in any case. A missing key or any other text gives
     * false.
     */
    fun getBoolean(key: String, args: Map<String, Any>): Boolean {
        return java.lang.Boolean.parseBoolean(getString(key, args))
    }

    /**
     * Null for a missing key. createLong follows Long.decode, so "0x10" gives 16, and non-numeric
     * text throws NumberFormatException.
     */
    fun getLong(key: String, args: Map<String, Any>): Long? {
        return NumberUtils.createLong(getString(key, args))
    }

    fun getString(key: String, args: Map<String, Any>): String? {
        val value = args[key]
        return value?.toString()
    }

    fun toLongValue(any: Any): Long? {
        return NumberUtils.createLong(any.toString())
    }

    /**
     * Null values are dropped, and every other value becomes its toString form.
     */
    fun stringifyValues(args: Map<String, Any>): Map<String, String> {
        val result = HashMap<String, String>()
        args.keys.forEach { property ->
            val value = args[property]
            if (value != null) {
                result[property] = value.toString()
            }
        }

        return result
    }

    fun fromBranchJson(branchParams: JSONObject): Map<String, Any> {
        // The JSON is round-tripped through its text form by JsonUtils into a mutable map, which
        // renameBranchKeys then edits.
        val params = JsonUtils.readFromJson(branchParams.toString(), MutableMap::class.java) as MutableMap<String, Any>
        return renameBranchKeys(params)
    }

    fun convertUrlQueriesToMap(uri: Uri): Map<String, Any> {
        // query and extendedUrl accept everything but NUL, since they carry free text and nested
        // URLs. Every other parameter gets the stricter URL-and-space sanitizer.
        val sanitizer = UrlQuerySanitizer()
        sanitizer.registerParameter("query", UrlQuerySanitizer.getAllButNulLegal())
        sanitizer.registerParameter("extendedUrl", UrlQuerySanitizer.getAllButNulLegal())
        sanitizer.unregisteredParameterValueSanitizer = UrlQuerySanitizer.getUrlAndSpaceLegal()
        sanitizer.allowUnregisteredParamaters = true

        sanitizer.parseUrl(uri.toString())

        val params = sanitizer.parameterList
        // On duplicate parameters the merge function keeps the later value, so "?a=1&a=2" gives
        // a=2.
        return (StreamSupport.stream(params).collect(Collectors.toMap( { input -> input.mParameter }, { input -> input.mValue  }, { _, later -> later }))) as Map<String, Any>
    }


    companion object {
        @JvmStatic
        val instance: UrlArgsParser by lazy { UrlArgsParser() }
    }
}
