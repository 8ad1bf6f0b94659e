/*
 * Response to a history query carrying the request id and a list of received messages. The list is
 * stored and returned exactly as given, and it stays null after the no-arg constructor.
 */
package services.migraine.buddy.chat;

import java.util.List;

public class QueriedHistoryChatResponse extends AbstractChatResponse {

    private List<ReceivedMessageChatResponse> history;

    public QueriedHistoryChatResponse() {
        super();
    }

    public QueriedHistoryChatResponse(String requestId, List<ReceivedMessageChatResponse> history) {
        super(requestId);
        this.history = history;
    }

    public List<ReceivedMessageChatResponse> getHistory() {
        return history;
    }

    public void setHistory(List<ReceivedMessageChatResponse> history) {
        this.history = history;
    }

    @Override
    public String toString() {
        return "QueriedHistoryChatResponse{history=" + history + "} " + super.toString();
    }
}
