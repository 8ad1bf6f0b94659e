/*
 * Declares the blocking buddy, bot, invitation and SendBird chat operations that callers use, set
 * against the suspending BuddyServiceRestAPI that maps onto HTTP routes. These methods return
 * plain values, while every REST method that returns data wraps it in ApiResult. Some names and
 * types differ between the two sides, such as inviteUsersToChannels against inviteUsersToChannel,
 * or GroupChannelType here against a String channel type there. The @Throws(InterruptedException)
 * markers declare that checked exception to Java callers of those methods.
 */
package services.migraine.rest.client.buddy

import services.common.ValidatedEntity
import services.migraine.buddy.AbstractInvitationMetadata
import services.migraine.buddy.Bot
import services.migraine.buddy.Buddy
import services.migraine.buddy.BuddyRequest
import services.migraine.buddy.FindBuddiesParameters
import services.migraine.buddy.FindBuddiesResponse
import services.migraine.buddy.FindGroupChannelsResponse
import services.migraine.buddy.GroupChannelType
import services.migraine.buddy.InviteJoinChannelParameters
import services.migraine.parameters.CreateBotParameters
import services.migraine.parameters.SendBuddyRequestParameters
import services.migraine.parameters.UpdateBuddyRequestParameters
import services.migraine.parameters.UpdateBuddyStatusParameters
import services.sendbird.RegisterDeviceTokenParameters
import services.sendbird.UpdateMessageParameters
import services.sendbird.UpdateSendBirdUserParameters
import services.sendbird.UpdateUserReactionMetadataParameters

interface BuddyServiceClient {
  /**
   * The parameters object is named physicianId; the REST route fills its {buddyId} segment with
   * the patientId value.
   */
  fun sendBuddyRequest(physicianId: SendBuddyRequestParameters, patientId: Long): BuddyRequest

  fun findPendingBuddyRequests(patientId: Long): List<BuddyRequest>

  fun updateBuddyRequest(patientId: Long,requestId: Long,params: UpdateBuddyRequestParameters): BuddyRequest

  /**
   * The REST route takes the channel type as a String path segment, so the GroupChannelType value
   * must be turned into text first; a null language omits the lang query.
   */
  fun findBuddiesGroups(buddyId: Long, channelType: GroupChannelType, language: String?): FindGroupChannelsResponse

  @Throws(InterruptedException::class)
  fun friendBot(buddyId: Long, botId: Long)

  fun unfriendBot(buddyId: Long, botId: Long)

  fun findBuddy(buddyId: Long): Buddy

  @Throws(InterruptedException::class)
  fun updateBuddyStatus(buddyId: Long, parameters: UpdateBuddyStatusParameters)

  fun inviteBuddy(buddyId: Long): Map<String,String>

  fun inviteJoinBot(buddyId: Long, botId: Long): Map<String, String>

  fun createBot(parameters: CreateBotParameters): ValidatedEntity<Bot>

  @Throws(InterruptedException::class)
  fun deleteBot(botId: Long)

  /**
   * Nullable here, although the REST side declares a non-null AbstractInvitationMetadata inside
   * its ApiResult.
   */
  @Throws(InterruptedException::class)
  fun parseInviteLinkMetadata(parameters: Map<String,String>): AbstractInvitationMetadata?

  fun inviteUsersToChannels(buddyId: Long, params: InviteJoinChannelParameters): Map<Any, Any>

  fun findBuddies(userId: Long, params: FindBuddiesParameters): FindBuddiesResponse

  @Throws(InterruptedException::class)
  fun unfriendBuddy(userId: Long,  friendId: Long)

  @Throws(InterruptedException::class)
  fun updateUserReactionMetadata(userId: String, params: UpdateUserReactionMetadataParameters)

  @Throws(InterruptedException::class)
  fun unfriendOpenChannel(patientId: String, channelUrl: String)

  fun getUserSendBirdInfo(buddyId: Long): Map<Any, Any>

  /**
   * Backed by the REST updateSendBirdMessage route, where messageId fills a path segment, so a
   * null id cannot form that URL.
   */
  @Throws(InterruptedException::class)
  fun updateMessage(patientId: Long,
                    channelType: String,
                    channelUrl: String,
                    messageId: Long?,
                    params: UpdateMessageParameters)

  @Throws(InterruptedException::class)
  fun updateUserSendBirdInfo(buddyId: Long, params: UpdateSendBirdUserParameters)

  fun registerDeviceToken(patientId: String, params: RegisterDeviceTokenParameters): Map<Any, Any>

  fun deleteDeviceToken(token: String, patientId: String): Map<Any, Any>

  /**
   * Both coordinates become path segments of the REST route, so each must be non-null for the
   * request to be built.
   */
  fun addToRegionChat(patientId: String, latitude: Double?, longitude: Double?): Map<Any, Any>
}
