package services.migraine.rest.client.buddy;

import services.migraine.buddy.chat.ErrorChatResponse;
import services.migraine.buddy.chat.QueriedHistoryChatResponse;
import services.migraine.buddy.chat.ReceivedMessageChatResponse;
import services.migraine.buddy.chat.SenderDisplayNameQueryResponse;

/**
 * Callbacks through which ChatChannel hands decoded server messages to the app, called from the
 * socket's message callback.
 */
public interface ChatChannelListener {

    void onChatMessageReceived(ReceivedMessageChatResponse receivedMessage);

    /**
     * isMissedMessages is true for backward history queries and false for forward catch-up pages.
     */
    void onChatHistoryReceived(QueriedHistoryChatResponse queriedHistory, boolean isMissedMessages);

    void onSenderDisplayNameQueryResponseReceived(SenderDisplayNameQueryResponse response);

    void onErrorReceived(ErrorChatResponse response);

}
