/*
 * Base for invitations, holding the id of the user who sent them. The self-referencing type
 * parameter lets deepEquals and deepHashCode take the concrete subclass type; subclasses call
 * these first and then mix in their own fields, as BotInvitation does.
 */
package services.migraine.buddy;

import services.common.AbstractIdentifiable;

public abstract class AbstractInvitation<T extends AbstractInvitation< T > > extends AbstractIdentifiable< T >
{
    /**
     * Package-visible column name for the sender id, shared with storage code in this package.
     */
    static final String SENDER_USER_ID_COLUMN_NAME  = "senderUserId";

    private long        senderUserId;

    public AbstractInvitation() {
    }

    public AbstractInvitation( final long senderUserId ) {
        this.senderUserId = senderUserId;
    }

    @Override
    public boolean deepEquals( final T object ) {
        if ( this == object ) return true;
        if ( object == null || getClass() != object.getClass() ) return false;

        final AbstractInvitation invitation = (AbstractInvitation) object;

        if ( senderUserId != invitation.senderUserId ) return false;

        return true;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by xoring its high and low halves.
        result = prime * result + (int) ( senderUserId ^ ( senderUserId >>> 32 ) );
        return result;
    }

    public long getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId( final long senderUserId ) {
        this.senderUserId = senderUserId;
    }

    @Override
    public String toString() {
        return "AbstractInvitation{" +
                "senderUserId=" + senderUserId +
                '}';
    }
}
