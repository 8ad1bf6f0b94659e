/*
 * Reports a chat message to the backend, along with earlier messages from the same sender as
 * context. report runs in this class's own coroutine scope on the IO dispatcher. It fetches
 * earlier messages from the Sendbird channel, appends the reported message, converts each one with
 * toMessageRequest and wraps the list with buildReportRequest before sending it through the
 * client. The outcome reaches the caller's callback on the main thread as a ReportMessageResult.
 */
package com.garbenor.migraineapp.view.task

import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sendbird.SBCustomBaseMessage
import com.sendbird.android.SendbirdChat
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.ktx.extension.channel.awaitGetMessagesByTimestamp
import com.sendbird.android.params.MessageListParams
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient
import services.migraine.rest.client.request.MessageRequest
import services.migraine.rest.client.request.ReportMessageRequest

class ReportMessageHandler(
    private val client: MigraineBuddyClient,
    private val migraineService: MigraineService
) : CoroutineScope {
    enum class ReportMessageResult {
        SUCCESS,
        FAILED,
        RATE_LIMITED
    }

    /**
     * The SupervisorJob keeps one failed report coroutine from cancelling other reports launched
     * in the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private fun buildReportRequest(
        messages: List<MessageRequest>,
        reportedUserName: String,
        reportedUserId: String,
        channelUrl: String
    ): ReportMessageRequest {
        // Reporter nickname and id fall back to empty strings when no Sendbird user is signed in,
        // and the timestamp is taken when the request is built.
        return ReportMessageRequest(
            SendbirdChat.getCurrentUser()?.nickname ?: "",
            SendbirdChat.getCurrentUser()?.userId ?: "",
            migraineService.getUserId(),
            reportedUserName,
            reportedUserId,
            channelUrl,
            System.currentTimeMillis(),
            messages
        )
    }

    private fun toMessageRequest(message: SBCustomBaseMessage): MessageRequest {
        // Uses the text, or the preview image URL when there is no text; if both are null the !!
        // throws, and report turns that into FAILED.
        return MessageRequest(
            message.createdAt,
            message.sender.nickname,
            message.sender.userId,
            message.message ?: message.previewImageUrl!!,
            message.messageType,
            message.channelType
        )
    }

    companion object

    fun report(
        reportedMessage: SBCustomBaseMessage,
        channel: BaseChannel,
        callback: (result: ReportMessageResult) -> Unit
    ) = launch(Dispatchers.IO) {
        // A sender with no user id ends the coroutine here without calling the callback.
        val reportedUserId = reportedMessage.sender?.userId ?: return@launch
        val reportedUserName = reportedMessage.sender?.nickname ?: ""
        val channelUrl = channel.url
        val timestamp = reportedMessage.createdAt
        val messageQueryParams: MessageListParams = MessageListParams().apply {
            // Asks for up to 9 earlier messages, filtered to the reported sender only.
            previousResultSize = 9
            senderUserIds = arrayListOf(reportedUserId)
        }

        try {
            // Messages around the reported one are sent along with it as context
            val since30MessagesReversed = channel.awaitGetMessagesByTimestamp(
                timestamp,
                messageQueryParams
            )

            val sinceMessages = since30MessagesReversed
                .map { SBCustomBaseMessage(it) }
                .toMutableList()

            // The reported message goes last, after the fetched context messages.
            sinceMessages.add(reportedMessage)

            client.reportMessage(
                migraineService.getUserId(),
                buildReportRequest(
                    sinceMessages.map { toMessageRequest(it) },
                    reportedUserName,
                    reportedUserId,
                    channelUrl
                )
            )
        } catch (e: Exception) {
            // HTTP 429: too many requests
            if (e is HttpException && e.code() == 429) {
                withContext(Dispatchers.Main) {
                    callback(ReportMessageResult.RATE_LIMITED)
                }
                return@launch
            }

            MainApplication.logException(
                javaClass.simpleName,
                e
            )
            withContext(Dispatchers.Main) {
                callback(ReportMessageResult.FAILED)
            }
            return@launch
        }

        // Reached only when reportMessage returned without throwing.
        withContext(Dispatchers.Main) {
            callback(ReportMessageResult.SUCCESS)
        }
    }
}
