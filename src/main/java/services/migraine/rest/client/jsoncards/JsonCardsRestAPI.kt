/*
 * Declares Retrofit suspend endpoints for version 36 program details. One reads all programs and
 * one reads a single program id, and both return a list wrapped in ApiResult.
 */
package services.migraine.rest.client.jsoncards

import services.jsoncards.ProgramInfo
import retrofit2.http.GET
import retrofit2.http.Path
import services.common.ApiResult

interface JsonCardsRestAPI
{
    @GET("/v36/json-cards/program-details")
    suspend fun getAllProgramInfo(): ApiResult<List<ProgramInfo>>

    @GET("/v36/json-cards/program-details/{programId}")
    suspend fun getProgramInfoById( @Path("programId") programId: Int): ApiResult<List<ProgramInfo>>

}
