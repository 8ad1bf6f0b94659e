/*
 * Exposes a suspending BuddyServiceRestAPI through the blocking BuddyServiceClient interface:
 * every method runs its request inside runBlocking, so the calling thread waits until the request
 * finishes. Methods that return a value pass the suspending call to RestAPIUtils.unwrapBlocking.
 * Methods declared without a result call runBlocking directly and ignore whatever the service call
 * produces. parseInviteLinkMetadata is the only method that handles errors itself, turning "no
 * content" outcomes into null. The injected service is the only state, and calls need no
 * particular order.
 */
package services.migraine.rest.client.buddy

import java.net.HttpURLConnection
import kotlinx.coroutines.runBlocking

import retrofit2.HttpException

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
import services.migraine.rest.client.RestAPIUtils
import services.sendbird.RegisterDeviceTokenParameters
import services.sendbird.UpdateMessageParameters
import services.sendbird.UpdateSendBirdUserParameters
import services.sendbird.UpdateUserReactionMetadataParameters

/**
 * Each method blocks its caller, so calling these from a coroutine or a UI thread ties that thread
 * up for the whole network round trip.
 */
class BuddyServiceClientImpl(private val service: BuddyServiceRestAPI) : BuddyServiceClient {
    override fun addToRegionChat(
        patientId: String,
        latitude: Double?,
        longitude: Double?
    ): Map<Any, Any> {
        // Null coordinates are passed on unchanged, so the service decides what a missing location
        // means.
        return RestAPIUtils.unwrapBlocking { service.addToRegionChat(patientId, latitude, longitude) }
    }

    override fun createBot(parameters: CreateBotParameters): ValidatedEntity<Bot> {
        return RestAPIUtils.unwrapBlocking { service.createBot(parameters) }
    }

    override fun deleteBot(botId: Long) {
        // There is no unwrapping and no catch here, so any exception thrown by the service call
        // reaches the caller as is.
        runBlocking { service.deleteBot(botId) }
    }

    override fun deleteDeviceToken(patientId: String, deviceToken: String): Map<Any, Any> {
        return RestAPIUtils.unwrapBlocking { service.deleteDeviceToken(patientId, deviceToken) }
    }

    override fun findBuddies(
        patientId: Long,
        parameter: FindBuddiesParameters
    ): FindBuddiesResponse {
        return RestAPIUtils.unwrapBlocking { service.findBuddies(patientId, parameter) }
    }

    override fun findBuddiesGroups(
        buddyId: Long,
        type: GroupChannelType,
        lang: String?
    ): FindGroupChannelsResponse {
        // The request carries the enum constant's declared name, so renaming a GroupChannelType
        // constant changes the value sent to the server.
        return RestAPIUtils.unwrapBlocking { service.findBuddiesGroups(buddyId, type.name, lang) }
    }

    override fun findBuddy(buddyId: Long): Buddy {
        return RestAPIUtils.unwrapBlocking { service.findBuddy(buddyId) }
    }

    override fun findPendingBuddyRequests(buddyId: Long): List<BuddyRequest> {
        return RestAPIUtils.unwrapBlocking { service.findPendingBuddyRequests(buddyId) }
    }

    override fun friendBot(buddyId: Long, botId: Long) {
        // The third argument is a fixed literal, so callers of friendBot have no way to set it.
        runBlocking { service.friendBot(buddyId, botId, "") }
    }

    override fun getUserSendBirdInfo(patientId: Long): Map<Any, Any> {
        return RestAPIUtils.unwrapBlocking { service.getUserSendBirdInfo(patientId) }
    }

    override fun inviteBuddy(buddyId: Long): Map<String, String> {
        return RestAPIUtils.unwrapBlocking { service.inviteBuddy(buddyId) }
    }

    override fun inviteJoinBot(buddyId: Long, botId: Long): Map<String, String> {
        return RestAPIUtils.unwrapBlocking { service.inviteJoinBot(buddyId, botId) }
    }

    override fun inviteUsersToChannels(
        buddyId: Long,
        inviteJoinChannelParameters: InviteJoinChannelParameters
    ): Map<Any, Any> {
        return RestAPIUtils.unwrapBlocking { service.inviteUsersToChannel(buddyId, inviteJoinChannelParameters) }
    }

    override fun parseInviteLinkMetadata(metadata: Map<String, String>): AbstractInvitationMetadata? {
        return runBlocking {
            try {
                // Only the result field of the response body is returned; the rest of the body is
                // dropped.
                service.parseInviteLinkMetadata(metadata).result
            } catch (e: HttpException) {
                // A 204 becomes a null result instead of an error. Any other HTTP status is
                // rethrown with its code in the message, for example a 404 becomes a
                // RuntimeException reading "HTTP 404".
                if (e.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    null
                } else {
                    throw RuntimeException("HTTP ${e.code()}", e)
                }
            } catch (e: KotlinNullPointerException) {
                // A null that surfaces as this exception while the result is read is treated the
                // same way as an HTTP 204.
                null // No Content
            } catch (e: Exception) {
                // Catch clauses are tried in order, so this general clause must stay last. Placed
                // earlier, it would catch the HttpException and null cases and turn them into
                // failures.
                throw RuntimeException("Request failed", e)
            }
        }
    }

    override fun registerDeviceToken(
        patientId: String,
        parameters: RegisterDeviceTokenParameters
    ): Map<Any, Any> {
        return RestAPIUtils.unwrapBlocking { service.registerDeviceToken(patientId, parameters) }
    }

    override fun sendBuddyRequest(
        parameters: SendBuddyRequestParameters,
        buddyId: Long
    ): BuddyRequest {
        return RestAPIUtils.unwrapBlocking { service.sendBuddyRequest(parameters, buddyId) }
    }

    override fun unfriendBot(buddyId: Long, botId: Long) {
        runBlocking { service.unfriendBot(buddyId, botId) }
    }

    override fun unfriendBuddy(userId: Long, buddyId: Long) {
        runBlocking { service.unfriendBuddy(userId, buddyId) }
    }

    override fun unfriendOpenChannel(patientId: String, channelUrl: String) {
        runBlocking { service.unfriendOpenChannel(patientId, channelUrl) }
    }

    override fun updateBuddyRequest(
        patientId: Long,
        requestId: Long,
        parameters: UpdateBuddyRequestParameters
    ): BuddyRequest {
        return RestAPIUtils.unwrapBlocking { service.updateBuddyRequest(patientId, requestId, parameters) }
    }

    override fun updateBuddyStatus(buddyId: Long, parameters: UpdateBuddyStatusParameters) {
        // The runBlocking value is Unit here, so the return only passes through an empty result.
        return runBlocking { service.updateBuddyStatus(buddyId, parameters) }
    }

    override fun updateMessage(
        patientId: Long,
        channelType: String,
        channelUrl: String,
        messageId: Long?,
        parameters: UpdateMessageParameters
    ) {
        // A null messageId is passed through to updateSendBirdMessage unchanged.
        runBlocking { service.updateSendBirdMessage(patientId, channelType, channelUrl, messageId, parameters) }
    }

    override fun updateUserReactionMetadata(
        patientId: String,
        parameters: UpdateUserReactionMetadataParameters
    ) {
        runBlocking {
            service.updateUserReactionMetadata(patientId, parameters)
        }
    }

    override fun updateUserSendBirdInfo(
        patientId: Long,
        parameters: UpdateSendBirdUserParameters
    ) {
        // As with the other methods that return no result, success is judged only by whether the
        // call throws.
        runBlocking { service.updateUserSendBirdInfo(patientId, parameters) }
    }
}
