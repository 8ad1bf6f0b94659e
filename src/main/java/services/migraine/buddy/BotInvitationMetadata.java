/*
 * Invitation metadata naming the invited bot by id; Jackson records this class name so the subtype
 * survives a round trip, and BOT_ID_KEY names the key for that id.
 */
package services.migraine.buddy;

public class BotInvitationMetadata extends AbstractInvitationMetadata
{
    public static final String BOT_ID_KEY = "botId";

    private long botId;

    public BotInvitationMetadata() {
    }

    public BotInvitationMetadata( final long botId ) {
        this.botId = botId;
    }

    public long getBotId() {
        return botId;
    }

    public void setBotId( final long botId ) {
        this.botId = botId;
    }

    @Override
    public String toString() {
        return "BotInvitationMetadata{" +
                "botId=" + botId +
                '}';
    }
}
