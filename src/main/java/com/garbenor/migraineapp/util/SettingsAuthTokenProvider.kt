/*
 * Stores the REST client's auth token and its expiry in the SettingsRepository under
 * login.authToken and login.tokenExpiration. A missing token reads as null and a missing expiry as
 * 0.
 */
package com.garbenor.migraineapp.util

import com.garbenor.service.migraine.impl.settings.SettingsRepository
import services.migraine.rest.client.AuthTokenProvider

class SettingsAuthTokenProvider(private val settings: SettingsRepository) : AuthTokenProvider {

    override fun getAuthToken(): String? = settings.getString("login.authToken", null)

    override fun getAuthTokenExpirationTime(): Long = settings.getLong("login.tokenExpiration", 0)

    override fun setAuthToken(authToken: String) {
        settings.edit().also {
            it.putString("login.authToken", authToken)
            it.apply()
        }
    }

    override fun updateAuthTokenExpirationTime(expiration: Long?) {
        // A null expiration leaves the stored value as it was instead of clearing it.
        if (expiration != null) {
            settings.edit(true) {
                putLong("login.tokenExpiration", expiration)
            }
        }
    }

    override fun allowRequestsWithoutToken(): Boolean = true
}
