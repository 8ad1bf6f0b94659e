/*
 * Chat response that adds no data to its base class; toString prints an empty body before the base
 * text.
 */
package services.migraine.buddy.chat;

public class AckChatResponse extends AbstractChatResponse {

    public AckChatResponse() {
        super();
    }

    public AckChatResponse(String requestId) {
        super(requestId);
    }

    @Override
    public String toString() {
        return "AckChatResponse{} " + super.toString();
    }
}
