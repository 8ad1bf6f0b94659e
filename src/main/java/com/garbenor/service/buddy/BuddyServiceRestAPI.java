/*
 * Retrofit 1 declaration of the buddy endpoints. Each method maps to one HTTP call: its @Path ids
 * fill the path segments, and its parameter object, where present, becomes the request body.
 * Because every method returns a value rather than taking a callback, each call runs
 * synchronously. ApiResult wraps the decoded body, while the status update and the unfriend call
 * return the raw Response.
 */
package com.garbenor.service.buddy;

import com.garbenor.service.common.rest.ApiResult;
import com.garbenor.service.migraine.buddy.Buddy;
import com.garbenor.service.migraine.buddy.BuddyRequest;
import com.garbenor.service.migraine.parameters.SendBuddyRequestParameters;
import com.garbenor.service.migraine.parameters.UpdateBuddyRequestParameters;
import com.garbenor.service.migraine.parameters.UpdateBuddyStatusParameters;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface BuddyServiceRestAPI {

    @GET("/v14/buddies/{buddyId}")
    public ApiResult<Buddy> findBuddy(@Path("buddyId") long buddyId);

    @PUT("/v14/buddies/{buddyId}/status")
    public Response updateBuddyStatus(@Path("buddyId") long buddyId,
                                      @Body UpdateBuddyStatusParameters updateBuddyStatusParameters);


    @GET("/v14/buddies/{buddyId}/buddies")
    public ApiResult<List<Buddy>> findFriends(@Path("buddyId") long buddyId);


    @DELETE("/v14/buddies/{buddyId}/buddies/{friendId}")
    public Response unfriendBuddy(@Path("buddyId") long buddyId, @Path("friendId") long friendId);

    /**
     * The body parameter comes first here; Retrofit binds parameters by annotation, not by
     * position.
     */
    @POST("/v14/buddies/{buddyId}/buddyRequests")
    public ApiResult<BuddyRequest> sendBuddyRequest(@Body SendBuddyRequestParameters params,
                                                    @Path("buddyId") long buddyId);


    /**
     * The first path segment is named patientId here, but it sits in the same place as buddyId in
     * the other paths.
     */
    @PUT("/v14/buddies/{patientId}/buddyRequests/{requestId}")
    public ApiResult<BuddyRequest> updateBuddyRequest(@Path("patientId") long patientId,
                                                      @Path("requestId") long requestId,
                                                      @Body UpdateBuddyRequestParameters updateBuddyRequestParameters);


    @GET("/v14/buddies/{buddyId}/buddyRequests/pending")
    public ApiResult<List<BuddyRequest>> findPendingBuddyRequests(
        @Path("buddyId") long buddyId);
}
