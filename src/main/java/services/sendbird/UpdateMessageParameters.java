/*
 * Holds the replacement text and metadata for a chat message as four independent strings. Each is
 * null until its setter is called.
 */
package services.sendbird;

/** Body of the chat message update call. */
public class UpdateMessageParameters {
    private String message;
    /**
     * A String, so any structured data must already be encoded as text by the caller.
     */
    private String messageData;
    private String messageType;
    private String messageCustomType;

    public UpdateMessageParameters() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageCustomType() {
        return messageCustomType;
    }

    public void setMessageCustomType(String messageCustomType) {
        this.messageCustomType = messageCustomType;
    }
}
