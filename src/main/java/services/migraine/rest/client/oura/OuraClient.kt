package services.migraine.rest.client.oura

import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages

import services.migraine.rest.client.request.ConnectionRequestDto
import services.migraine.rest.client.response.OuraActivateResponse
import services.migraine.rest.client.response.OuraConnectionStatusResponse

/**
 * Adds app and device identity to the activation call. Every other call passes straight through to
 * the API.
 */
class OuraClient(
    private val api: OuraApiService,
    private val deviceInfoFetcher: DeviceInfo
) {
    companion object {
        /**
         * Messages key that resolves to the app id sent in the activation payload.
         */
        private const val MESSAGES_APP_ID = "MigraineService.appId"
    }

    /**
     * Ativa a conexão com o Oura.
     * Monta o DTO com o app id e o device id antes de chamar a API.
     */
    suspend fun activateConnection(userId: String): OuraActivateResponse? {
        // 1. Obtém o app_id via Messages
        val appId = Messages.getString(MESSAGES_APP_ID)

        // 2. Obtém o device_id
        val deviceId = deviceInfoFetcher.getDeviceId()

        // 3. Monta o Payload
        val dto = ConnectionRequestDto(
            appId = appId,
            deviceId = deviceId
        )

        // 4. Chama a API
        return api.activateConnection(userId, dto)
    }

    /**
     * Desativa a conexão.
     * Sem params de body necessários.
     */
    suspend fun deactivateConnection(userId: String): OuraConnectionStatusResponse? {
        // The return type is nullable, but this passes the API result through unchanged. Errors
        // from the call propagate to the caller.
        return api.deactivateConnection(userId)
    }

    /**
     * Verifica o status atual.
     */
    suspend fun getConnectionStatus(userId: String): OuraConnectionStatusResponse? {
        return api.getConnectionStatus(userId)
    }

    /**
     * Atualiza a conexão.
     */
    suspend fun updateConnection(userId: String): OuraActivateResponse? {
        return api.updateConnection(userId)
    }
}
