/*
 * Builds a request url that carries its arguments in the query string, for the two request kinds
 * that use it. Both getters run the same steps: url-encode each plain param, then each body param,
 * into one map, and append the map after "?". An entry is skipped when its key or value fails to
 * encode.
 */
package app.net

import com.sendbird.android.auth.internal.utils.toQueryString
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8

/**
 * The request url with the url-encoded params and body params appended as a query string.
 */
internal val ApiRequest2.queryUrl: String
    get() {
        // Holds already-encoded pairs, so the keys being compared are encoded strings, not raw
        // ones.
        val params = hashMapOf<String, String>()

        for ((key, value) in this.params ?: emptyMap<String, String>()) {
            val encodedKey = key.urlEncodeUtf8() ?: continue
            val encodedValue = value.urlEncodeUtf8() ?: continue

            params[encodedKey] = encodedValue
        }

        // These are added after the plain params, so a body key that encodes to the same string
        // overwrites that param. Each value must be a collection, or the cast throws
        // ClassCastException.
        for ((key, value) in this.bodyParams) {
            val encodedKey = key.urlEncodeUtf8() ?: continue
            val encodedValue = (value as Collection<String>).urlEncodeUtf8() ?: continue
            params[encodedKey] = encodedValue
        }

        // With no params left, the bare url is returned, with no trailing "?".
        return if (params.isNotEmpty()) {
            url + "?" + toQueryString(params)
        } else {
            url
        }
    }

/**
 * The request url with the url-encoded params and body params appended as a query string.
 */
internal val BodyRequest.queryUrl: String
    get() {
        val params = hashMapOf<String, String>()

        for ((key, value) in this.params ?: emptyMap<String, String>()) {
            val encodedKey = key.urlEncodeUtf8() ?: continue
            val encodedValue = value.urlEncodeUtf8() ?: continue

            params[encodedKey] = encodedValue
        }

        for ((key, value) in this.bodyParams) {
            val encodedKey = key.urlEncodeUtf8() ?: continue
            val encodedValue = (value as Collection<String>).urlEncodeUtf8() ?: continue
            params[encodedKey] = encodedValue
        }

        return if (params.isNotEmpty()) {
            url + "?" + toQueryString(params)
        } else {
            url
        }
    }
