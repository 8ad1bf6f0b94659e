/*
 * Chat request that adds no fields to AbstractChatRequest; its class alone marks the query.
 */
package services.migraine.buddy.chat;

public class SenderDisplayNameQueryRequest extends AbstractChatRequest {

    public SenderDisplayNameQueryRequest() {
        super();
    }

}
