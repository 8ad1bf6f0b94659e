/*
 * Exposes a bot's id, type, name, display and chat channel names, unread count, last-seen time and
 * the descriptive fields Bot carries. Jackson picks the class from the existing botType property:
 * CITY gives CityBotResponse, while PRESSURE, CHAT and CUSTOM_BUDDY all give BotResponseImpl.
 */
package services.migraine.buddy;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "botType", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = BotResponseImpl.class, name = "PRESSURE"),
        @JsonSubTypes.Type(value = CityBotResponse.class, name = "CITY"),
        @JsonSubTypes.Type(value = BotResponseImpl.class, name = "CHAT"),
        @JsonSubTypes.Type(value = BotResponseImpl.class, name = "CUSTOM_BUDDY")
})
public interface BotResponse extends Serializable {

    Long getBotId();
    BotType getBotType();
    String getBotName();
    String getDisplayName();
    String getChatChannelName();
    int getUnreadMessagesCount();
    Date getLastSeen();
    String getStatus();
    String getIconUrl();
    String getBaseUrl();
    List<String> getAppIds();
    boolean isAllowOffline();
}
