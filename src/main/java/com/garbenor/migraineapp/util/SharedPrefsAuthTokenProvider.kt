/*
 * Keeps the REST client's auth token and its expiry time in the settings repository under two
 * fixed keys, and tells the client that requests may go out without a token. Reads give null for a
 * missing token and 0 for a missing expiry.
 */
package com.garbenor.migraineapp.util

import com.garbenor.service.migraine.impl.settings.SettingsRepository
import services.migraine.rest.client.AuthTokenProvider

class SharedPrefsAuthTokenProvider(
        private val settings: SettingsRepository
) : AuthTokenProvider {
    override fun allowRequestsWithoutToken(): Boolean = true

    override fun getAuthToken() = settings.getString(AUTH_TOKEN_KEY, null)

    override fun getAuthTokenExpirationTime(): Long = settings.getLong(TOKEN_EXPIRATION_KEY, 0)
    override fun setAuthToken(authToken: String) {
        val editor = settings.edit()
        editor.putString(AUTH_TOKEN_KEY, authToken)
        editor.apply()
    }

    /**
     * A null expiration time leaves the stored value as it was instead of clearing it.
     */
    override fun updateAuthTokenExpirationTime(expirationTime: Long?) {
        expirationTime?.let {
            settings.edit(true) {
                putLong(TOKEN_EXPIRATION_KEY, it)
            }
        }
    }

    companion object {
        private const val AUTH_TOKEN_KEY = "login.authToken"
        private const val TOKEN_EXPIRATION_KEY = "login.tokenExpiration"
    }
}
