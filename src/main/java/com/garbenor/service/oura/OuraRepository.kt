/*
 * Keeps the local Oura connection state in step with the server. Calls to OuraClient are keyed by
 * the migraine user id, and their results are written into OuraStorage. isConnected and
 * allScopesGranted then read that storage without a network call.
 */
package com.garbenor.service.oura

import com.garbenor.service.migraine.MigraineService
import models.ConnectionScopes
import services.migraine.rest.client.oura.OuraClient

class OuraRepository(
    private val client: OuraClient,
    private val storage: OuraStorage,
    private val migraineService: MigraineService,
) {
    private val userIdString: String
        get() = "${migraineService.getUserId()}"

    suspend fun fetchConnectionStatus() {
        // No response or no data leaves the stored state unchanged; an unknown status name makes
        // valueOf throw.
        val data = client.getConnectionStatus(userIdString)?.data ?: return
        val status = OuraConnectionStatus.valueOf(data.status)
        // Scopes with null values are dropped, and PENDING_UPDATE counts as connected alongside
        // CONNECTED.
        val scopes = data.scopes.filterValues { it != null }.map { (k, v) -> ConnectionScopes(k, v ?: false) }
        val connected = status == OuraConnectionStatus.CONNECTED  || status == OuraConnectionStatus.PENDING_UPDATE
        storage.isConnected = connected
        storage.scopes = scopes
    }

    suspend fun activateConnection(): String? =
        client.activateConnection(userIdString)?.data?.url

    suspend fun updateConnection(): String? =
        client.updateConnection(userIdString)?.data?.url

    suspend fun deactivateConnection() {
        client.deactivateConnection(userIdString)
        storage.isConnected = false
    }

    fun allScopesGranted(): Boolean = storage.scopes.all { it.isGranted() }
    fun isConnected(): Boolean = storage.isConnected
}
