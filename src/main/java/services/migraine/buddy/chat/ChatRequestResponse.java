/*
 * Common type for every chat request and response, which lets Jackson handle them polymorphically.
 * Each JSON object gets a property holding its fully qualified class name, and reading that
 * property selects the concrete class.
 */
package services.migraine.buddy.chat;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
  * marker super interface for all chat events
  */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CLASS)
@JsonSubTypes(
{
    @JsonSubTypes.Type(SendMessageChatRequest.class),    
    @JsonSubTypes.Type(QueryHistoryChatRequest.class),
    @JsonSubTypes.Type(SenderDisplayNameQueryRequest.class), 

    @JsonSubTypes.Type(ReceivedMessageChatResponse.class),
    @JsonSubTypes.Type(QueriedHistoryChatResponse.class),
    @JsonSubTypes.Type(SenderDisplayNameQueryResponse.class),
    
    @JsonSubTypes.Type(ErrorChatResponse.class),
    @JsonSubTypes.Type(AckChatResponse.class)
}) 
public interface ChatRequestResponse extends Serializable {
}
