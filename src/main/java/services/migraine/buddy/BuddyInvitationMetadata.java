package services.migraine.buddy;

/** What an invite link of a patient (not of a bot) carries: the inviting buddy. */
public class BuddyInvitationMetadata extends AbstractInvitationMetadata
{
    private long buddyId;

    public long getBuddyId() {
        return buddyId;
    }

    public void setBuddyId( final long buddyId ) {
        this.buddyId = buddyId;
    }
}
