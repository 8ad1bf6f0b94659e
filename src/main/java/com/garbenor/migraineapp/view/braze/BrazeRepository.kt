/*
 * Fetches one user's custom attributes from the Braze export API on the IO dispatcher and returns
 * the first returned user's attribute map, or null. HTTP errors log their status code and error
 * body, other exceptions are logged as well, and both return null instead of propagating.
 */
package com.garbenor.migraineapp.view.braze

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import retrofit2.HttpException
import services.migraine.rest.client.braze.BrazeApiService
import services.migraine.rest.client.request.BrazeRequest

class BrazeRepository(private val brazeApiService: BrazeApiService) {

    suspend fun fetchUserCustomAttributes(externalId: String?): Map<String, Any>? =
        withContext(Dispatchers.IO) {
            try {
                // A null externalId is sent as an empty id list rather than a list holding null.
                val response = brazeApiService.exportUserData(
                    BrazeRequest(
                        listOfNotNull(externalId),
                        listOf("custom_attributes")
                    )
                )

                response.users.firstOrNull()?.customAttributes
            } catch (e: HttpException) {
                val body = e.response()?.errorBody()?.string()
                Logger.logMessage("HTTP Error: ${e.code()}, Response: $body")
                null
            } catch (e: Exception) {
                Logger.logException(e, "Failed to fetch custom attributes")
                null
            }
        }
}
