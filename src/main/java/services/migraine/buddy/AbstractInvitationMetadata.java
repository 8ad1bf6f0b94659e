/*
 * Base for invitation metadata, holding the sender's name. Jackson writes the concrete class name
 * as a type property and reads it back to rebuild either BuddyInvitationMetadata or
 * BotInvitationMetadata.
 */
package services.migraine.buddy;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
        @JsonSubTypes.Type(value = BuddyInvitationMetadata.class),
        @JsonSubTypes.Type(value = BotInvitationMetadata.class)
})
public abstract class AbstractInvitationMetadata
{
    public static final String SENDER_NAME_KEY  = "senderName";

    protected String senderName;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName( final String senderName ) {
        this.senderName = senderName;
    }
}
