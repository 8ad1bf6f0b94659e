/*
 * Names the kinds of bot and pairs each with its request and response classes; CHAT and
 * CUSTOM_BUDDY share the generic pair, while CITY has its own.
 */
package services.migraine.buddy;

public enum BotType {
    CITY(CityBotRequest.class, CityBotResponse.class),
    CHAT(BotRequestImpl.class, BotResponseImpl.class),
    CUSTOM_BUDDY(BotRequestImpl.class, BotResponseImpl.class)
    ;
    
    public final Class<? extends BotRequest> requestClass;
    
    public final Class<? extends BotResponse> responseClass;
    
    BotType(Class<? extends BotRequest> requestClass, Class<? extends BotResponse> responseClass) {
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }
}
