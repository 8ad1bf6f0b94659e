/*
 * Retrofit interface for two program-detail GET endpoints, one for all programs and one where
 * programId fills the path, e.g. 7 gives /program-details/7.
 */
package services.migraine.rest.client.migraine;

import services.jsoncards.ProgramInfo;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

import services.common.ApiResult;

public interface MigraineServiceWithCacheRestAPI {

    @GET("/v36/json-cards/program-details")
    public ApiResult<List<ProgramInfo>> getAllProgramInfo();

    @GET("/v36/json-cards/program-details/{programId}")
    public ApiResult<List<ProgramInfo>> getProgramInfoById(@Path("programId") int programId);

}
