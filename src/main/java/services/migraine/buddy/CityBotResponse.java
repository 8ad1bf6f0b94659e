package services.migraine.buddy;

/** The reply for a CITY bot (botType "CITY"); it reads like the other bots' replies. */
public class CityBotResponse extends BotResponseImpl {
    private static final long serialVersionUID = 1L;
}
