/*
 * Declares only getters for a conversation record: its messages, owner, name, settings,
 * timestamps, unread count, id, status, description, channel URL and options.
 */
package app.aiagent;

import com.sendbird.android.aiagent.conversation.ConversationStatus;

import java.util.List;

public interface AiAgentConversation {
    List getMessages();
    Handoff getOwner();
    String getName();
    ConversationChannelInfo getSettings();
    Long getCreatedAt();
    Long getUpdatedAt();
    Integer getUnreadCount();
    int getId();
    ConversationStatus getStatus();
    String getDescription();
    String getChannelUrl();
    ConversationResolution getOptions();
}
