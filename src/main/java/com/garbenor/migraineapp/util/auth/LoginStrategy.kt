package com.garbenor.migraineapp.util.auth

import com.garbenor.service.migraine.MigraineServiceFactory
import services.common.AccessToken
import services.common.AccessTokenType
import services.common.LoginResult

/**
 * Strategies are stateless singletons.
 */
sealed interface LoginStrategy {

    /**
     * Executes the specific login logic for the given credentials.
     *
     * @param credentials The user's credentials.
     * @return The result of the login attempt, or null if the credentials
     * do not match this strategy's type.
     */
    suspend fun login(credentials: AuthCredentials): LoginResult?

    /**
     * Factory responsible for choosing the correct [LoginStrategy] instance
     * based on the type of [AuthCredentials] provided.
     **/
    companion object LoginStrategyFactory {
        /**
         * Returns the appropriate [LoginStrategy] for the given [authType].
         *
         * @param authType The credentials that determine which strategy to use.
         * @return An instance of the corresponding [LoginStrategy].
         */
        fun strategyFor(authType: AuthCredentials): LoginStrategy {
            // Exhaustive over the sealed AuthCredentials; the compiler flags any subtype without a
            // branch here.
            return when (authType) {
                is AuthCredentials.EmailCredentials -> EmailLoginStrategy
                is AuthCredentials.GoogleTokenCredentials -> GoogleLoginStrategy
                is AuthCredentials.FacebookTokenCredentials -> FacebookLoginStrategy
            }
        }
    }

    /**
     * Implements the [LoginStrategy] for email and password authentication.
     */
    object EmailLoginStrategy : LoginStrategy {
        /**
         * A mismatched credentials type gives null instead of throwing, so a wrong pairing only
         * shows as a null result.
         */
        override suspend fun login(credentials: AuthCredentials): LoginResult? {
            return if (credentials is AuthCredentials.EmailCredentials) {
                MigraineServiceFactory.migraineService.login(
                    credentials.email,
                    credentials.password
                )
            } else null
        }
    }

    /**
     * Implements the [LoginStrategy] for Google authentication using an access token.
     */
    object GoogleLoginStrategy : LoginStrategy {
        override suspend fun login(credentials: AuthCredentials): LoginResult? {
            return if (credentials is AuthCredentials.GoogleTokenCredentials) {
                // Google and Facebook share loginWithAccessToken; only the AccessTokenType
                // differs.
                MigraineServiceFactory.migraineService.loginWithAccessToken(
                    AccessToken(
                        AccessTokenType.GOOGLE,
                        credentials.token
                    )
                )
            } else null
        }
    }

    /**
     * Implements the [LoginStrategy] for Facebook authentication using an access token.
     */
    object FacebookLoginStrategy : LoginStrategy {
        override suspend fun login(credentials: AuthCredentials): LoginResult? {
            return if (credentials is AuthCredentials.FacebookTokenCredentials) {
                MigraineServiceFactory.migraineService.loginWithAccessToken(
                    AccessToken(
                        AccessTokenType.FACEBOOK,
                        credentials.token
                    )
                )
            } else null
        }
    }
}
