package com.garbenor.migraineapp.util.auth

/**
 * Closed set of login inputs. LoginStrategyFactory.strategyFor has no else branch, so a new
 * subtype must get a matching strategy.
 */
sealed interface AuthCredentials {

    /**
     * Holds credentials for an email and password login request.
     * @property email The user's email address.
     * @property password The user's password.
     */
    class EmailCredentials(
        val email: String,
        val password: String
    ) : AuthCredentials

    /**
     * Holds a token from a Google authentication flow.
     * @property token The access token string provided by Google.
     */
    class GoogleTokenCredentials(
        val token: String
    ) : AuthCredentials

    /**
     * Holds a token from a Facebook authentication flow.
     * @property token The access token string provided by Facebook.
     */
    class FacebookTokenCredentials(
        val token: String
    ) : AuthCredentials
}
