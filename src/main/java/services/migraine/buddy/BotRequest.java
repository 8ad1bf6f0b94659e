/*
 * Request addressed to a bot by name and type for a user. Jackson reads the existing botType
 * property to choose the class: CITY, CHAT and CUSTOM_BUDDY each map to one implementation, and
 * visible keeps botType set on the created object.
 */
package services.migraine.buddy;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "botType", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = CityBotRequest.class, name = "CITY"),
        @JsonSubTypes.Type(value = BotRequestImpl.class, name = "CHAT"),
        @JsonSubTypes.Type(value = CustomBuddyBotRequest.class, name = "CUSTOM_BUDDY")
})
public interface BotRequest extends Serializable {
    String getBotName();
    BotType getBotType();
    long getUserId();
}
