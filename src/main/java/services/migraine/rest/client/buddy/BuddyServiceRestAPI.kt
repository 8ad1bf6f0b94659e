/*
 * Describes the HTTP routes of the buddy and SendBird chat backend as Retrofit suspend functions.
 * Retrofit generates the implementation: it puts each @Path value into its URL segment, appends
 * @Query values, and serializes @Body objects through the configured converter. Every route starts
 * with a slash, so it resolves from the host root rather than below any path in the base URL.
 * Functions with no declared return type complete with Unit and discard the response body, while
 * the others decode the body into an ApiResult. The @Path annotation name, not the Kotlin
 * parameter name, picks the segment, as in findBuddy or getUserSendBirdInfo.
 */
package services.migraine.rest.client.buddy

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import services.common.ApiResult
import services.common.ValidatedEntity
import services.migraine.buddy.AbstractInvitationMetadata
import services.migraine.buddy.Bot
import services.migraine.buddy.Buddy
import services.migraine.buddy.BuddyRequest
import services.migraine.buddy.FindBuddiesParameters
import services.migraine.buddy.FindBuddiesResponse
import services.migraine.buddy.FindGroupChannelsResponse
import services.migraine.buddy.InviteJoinChannelParameters
import services.migraine.parameters.CreateBotParameters
import services.migraine.parameters.SendBuddyRequestParameters
import services.migraine.parameters.UpdateBuddyRequestParameters
import services.migraine.parameters.UpdateBuddyStatusParameters
import services.sendbird.RegisterDeviceTokenParameters
import services.sendbird.UpdateMessageParameters
import services.sendbird.UpdateSendBirdUserParameters
import services.sendbird.UpdateUserReactionMetadataParameters

interface BuddyServiceRestAPI {
  @POST("/v35/buddies/{buddyId}/buddyRequests")
  suspend fun sendBuddyRequest(@Body physicianId: SendBuddyRequestParameters,
                               @Path("buddyId") buddyId: Long): ApiResult<BuddyRequest>

  @GET("/v35/buddies/{buddyId}/buddyRequests/pending")
  suspend fun findPendingBuddyRequests(@Path("buddyId") patientId: Long):
      ApiResult<List<BuddyRequest>>

  /**
   * Has no counterpart in BuddyServiceClient; the {buddyId} segment is filled from the patientId
   * parameter.
   */
  @GET("/v35/sendBird/accessToken/{buddyId}")
  suspend fun getSendBirdAccessToken(@Path("buddyId") patientId: Long): ApiResult<String>

  @PUT("/v35/buddies/{patientId}/buddyRequests/{requestId}")
  suspend fun updateBuddyRequest(@Path("patientId") patientId: Long,@Path("requestId")  requestId: Long,@Body params: UpdateBuddyRequestParameters): ApiResult<BuddyRequest>

  /**
   * channelType is inserted as plain text into {type}; for example buddyId 7, type "open" and lang
   * "en" give /v35/buddies/7/groups/open?lang=en, and a null lang drops the query.
   */
  @GET("/v35/buddies/{buddyId}/groups/{type}")
  suspend fun findBuddiesGroups(@Path("buddyId")buddyId: Long, @Path("type")channelType: String, @Query("lang")lang: String?): ApiResult<FindGroupChannelsResponse>

  /**
   * When a caller omits params, the default empty string is still passed to the converter, so the
   * POST carries that serialized value as its body.
   */
  @POST("/v35/buddies/{buddyId}/bots/{botId}")
  suspend fun friendBot(@Path("buddyId")buddyId: Long,
                        @Path("botId")botId: Long,
                        @Body params: String = "")

  @POST("/v35/buddies/bots")
  suspend fun createBot(@Body params: CreateBotParameters): ApiResult<ValidatedEntity<Bot>>

  @DELETE("/v35/buddies/{buddyId}/bots/{botId}")
  suspend fun unfriendBot(@Path("buddyId")buddyId: Long, @Path("botId")botId: Long)

  @GET("/v35/buddies/{buddyId}/invite")
  suspend fun inviteBuddy(@Path("buddyId")buddyId: Long): ApiResult<Map<String,String>>

  @POST("/v35/buddies/invites/finder")
  suspend fun parseInviteLinkMetadata(@Body metadata: Map<String,String>): ApiResult<AbstractInvitationMetadata>

  @GET("/v35/buddies/{buddyId}/bots/{botId}/invite")
  suspend fun inviteJoinBot(@Path("buddyId")buddyId: Long, @Path("botId")botId: Long): ApiResult<Map<String, String>>

  @POST("/v35/sendBird/{buddyId}/groups/invite")
  suspend fun inviteUsersToChannel(@Path("buddyId")buddyId: Long, @Body params: InviteJoinChannelParameters): ApiResult<Map<Any, Any>>

  @GET("/v35/buddies/{buddyId}")
  suspend fun findBuddy(@Path("buddyId")userId: Long): ApiResult<Buddy>

  @PUT("/v35/buddies/{buddyId}/status")
  suspend fun updateBuddyStatus(@Path("buddyId")buddyId: Long, @Body params: UpdateBuddyStatusParameters)

  @POST("/v35/buddies/{buddyId}/buddies/finder")
  suspend fun findBuddies(@Path("buddyId")userId: Long, @Body params: FindBuddiesParameters): ApiResult<FindBuddiesResponse>

  @PUT("/v35/sendBird/{patientId}/reaction")
  suspend fun updateUserReactionMetadata(@Path("patientId")patientId: String, @Body params: UpdateUserReactionMetadataParameters)

  /**
   * channelUrl is percent-encoded as one path segment, so any slash in it becomes %2F rather than
   * adding segments.
   */
  @DELETE("/v35/sendBird/{patientId}/openChannels/{channelUrl}")
  suspend fun unfriendOpenChannel(@Path("patientId")patientId: String, @Path("channelUrl")channelUrl: String)

  @DELETE("/v35/buddies/{buddyId}/buddies/{friendId}")
  suspend fun unfriendBuddy(@Path("buddyId") userId: Long,
                            @Path("friendId") friendId: Long)

  @GET("/v35/sendBird/users/{patientId}")
  suspend fun getUserSendBirdInfo(@Path("patientId") buddyId: Long): ApiResult<Map<Any, Any>>

  @PUT("/v35/sendBird/{patientId}/{channelType}/{channelUrl}/messages/{messageId}")
  suspend fun updateSendBirdMessage(@Path("patientId")buddyId: Long,
                                    @Path("channelType")channelType: String,
                                    @Path("channelUrl")channelUrl: String,
                                    @Path("messageId")messageId: Long?,
                                    @Body params: UpdateMessageParameters)

  @PUT("/v35/sendBird/users/{patientId}")
  suspend fun updateUserSendBirdInfo(@Path("patientId")buddyId: Long, @Body params: UpdateSendBirdUserParameters)

  @POST("/v35/sendBird/users/{patientId}/push")
  suspend fun registerDeviceToken(@Path("patientId") patientId: String, @Body params: RegisterDeviceTokenParameters): ApiResult<Map<Any, Any>>

  /**
   * The token sits in the URL after a fixed gcm segment and is percent-encoded like any other path
   * value.
   */
  @DELETE("/v35/sendBird/users/{patientId}/push/gcm/{token}")
  suspend fun deleteDeviceToken(@Path("patientId")patientId: String, @Path("token")token: String): ApiResult<Map<Any, Any>>

  /**
   * Coordinates are written in their toString form, so 40.5 and -3.25 give /coords/40.5/-3.25; a
   * null coordinate makes Retrofit reject the call.
   */
  @POST("/v35/buddies/{patientId}/regionChat/coords/{latitude}/{longitude}")
  suspend fun addToRegionChat(@Path("patientId")patientId: String, @Path("latitude") latitude: Double?, @Path("longitude")longitude: Double?): ApiResult<Map<Any, Any>>

  /**
   * Deletes by bot id alone, unlike unfriendBot, whose DELETE also carries a buddyId.
   */
  @DELETE("/v35/buddies/bots/{botId}")
  suspend fun deleteBot(@Path("botId")botId: Long)
}
