/*
 * Invitation from a user to a bot, identified by the bot id plus the inherited sender id.
 * TABLE_NAME and BOT_ID_COLUMN_NAME are package-visible names for where these invitations are
 * stored.
 */
package services.migraine.buddy;

public class BotInvitation extends AbstractInvitation< BotInvitation >
{
    private static final long serialVersionUID = 3092884421020591525L;

    static final String TABLE_NAME = "BOT_INVITATIONS";
    static final String BOT_ID_COLUMN_NAME = "botId";

    private long botId;

    public BotInvitation() {
    }

    public BotInvitation( long botId, long senderUserId ) {
        super( senderUserId );
        this.botId = botId;
    }

    /**
     * Delegates first to the parent, which checks identity, null, exact class and sender id; only
     * after that passes is botId compared.
     */
    @Override
    public boolean deepEquals( BotInvitation object ) {
        if ( !super.deepEquals( object ) ) {
            return false;
        }

        if ( this == object ) {
            return true;
        }

        if ( object == null || getClass() != object.getClass() ) {
            return false;
        }

        return botId == object.botId;
    }

    @Override
    public int deepHashCode() {
        // Starts from the parent's sender-based hash and folds in botId the same way, so the hash
        // agrees with deepEquals.
        final int prime = 31;
        int result = super.deepHashCode();
        result = prime * result + (int) (botId ^ (botId >>> 32));
        return result;
    }

    public long getBotId() {
        return botId;
    }

    public void setBotId( final long botId ) {
        this.botId = botId;
    }

    @Override
    public String toString() {
        return "BotInvitation{" +
                "botId=" + botId +
                "}";
    }
}
