/*
 * Implements the program-detail client by running each suspend Retrofit call through
 * RestAPIUtils.unwrapBlocking. That turns the ApiResult into the plain list that callers without a
 * coroutine receive.
 */
package services.migraine.rest.client.jsoncards

import services.jsoncards.ProgramInfo
import services.migraine.rest.client.RestAPIUtils

internal class JsonCardsServiceClientImpl(private val service: JsonCardsRestAPI) : JsonCardsServiceClient
{
    override fun getAllProgramInfo(): List<ProgramInfo>
    {
        return RestAPIUtils.unwrapBlocking { service.getAllProgramInfo() }
    }

    override fun getProgramInfoByProgramId(programId: Int): List<ProgramInfo>
    {
        return RestAPIUtils.unwrapBlocking { service.getProgramInfoById(programId) }
    }

}
