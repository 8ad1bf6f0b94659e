/*
 * Extends the basic buddy identity (id, email and names) with migraine status, presence, chat
 * details and a nested list of the buddy's own buddies. deepEquals and deepHashCode first defer to
 * the BuddySummary versions and then fold in the fields declared here, so both cover the same set
 * of fields. The UserSummary constructor copies the four identity values and leaves migraineStatus
 * and lastSeen null; everything else is set through setters.
 */
package services.migraine.buddy;

import java.util.Date;
import java.util.List;

import services.common.UserSummary;

public class Buddy extends BuddySummary<Buddy> {
	
	/**
	 * Bound on status text length; none of the setters here check it, so a longer buddyStatus is
	 * stored as given.
	 */
	public static final int MAX_STATUS_LENGTH = 140;

	private static final long serialVersionUID = 2918549840192729201L;
	
	private MigraineStatus migraineStatus;
	
	/**
	 * The last time the buddy was seen.
	 */
	private Date lastSeen;
	
	private String chatChannelName;
	
	/**
	 * Each entry is itself a Buddy; deep equality and hashing compare this list with List.equals
	 * and List.hashCode, which rely on each element's own equals and hashCode.
	 */
	private List<Buddy> buddies;
	
	private String buddyStatus;
	
	private int unreadMessagesCount;
	
	private boolean chatSupported;

	public Buddy() {
	}
	
	public Buddy(long id, String email, String firstName, String lastName, MigraineStatus migraineStatus, Date lastSeen) {
		super(id, email, firstName, lastName);
		this.migraineStatus = migraineStatus;
		this.lastSeen = lastSeen;
	}
	
	public Buddy(UserSummary userSummary) {
		this(userSummary.getId(), userSummary.getEmail(), userSummary.getFirstName(), userSummary.getLastName(), null, null);
	}

	@Override
	public boolean deepEquals(Buddy other) {
		// Returns early when the inherited email or name fields differ, so the fields below are
		// compared only when those match.
		if (!super.deepEquals(other)) {
			return false;
		}
		if (buddies != null ? !buddies.equals(other.buddies) : other.buddies != null)
			return false;
		if (lastSeen != null ? !lastSeen.equals(other.lastSeen) : other.lastSeen != null)
			return false;
		if (chatChannelName != null ? !chatChannelName.equals(other.chatChannelName) : other.chatChannelName != null)
			return false;
		// Compared by reference rather than with equals.
		if (migraineStatus != other.migraineStatus)
			return false;
		if (buddyStatus != null ? !buddyStatus.equals(other.buddyStatus) : other.buddyStatus != null)
			return false;
		if (unreadMessagesCount != other.unreadMessagesCount)
			return false;
		if (chatSupported != other.isChatSupported()){
			return false;
		}
		return true;
	}

	@Override
	public int deepHashCode() {
		final int prime = 31;
		int result = 1;
		// The inherited deep hash enters first, then each local field in a fixed order, with null
		// counted as 0.
		result = prime * result + super.deepHashCode();
		result = prime * result + ((migraineStatus == null) ? 0 : migraineStatus.hashCode());
		result = prime * result + ((lastSeen == null) ? 0 : lastSeen.hashCode());
		result = prime * result + ((chatChannelName == null) ? 0 : chatChannelName.hashCode());
		result = prime * result + ((buddies == null) ? 0 : buddies.hashCode());
		result = prime * result + ((buddyStatus == null) ? 0 : buddyStatus.hashCode());
		// The count is added as its raw int value, and chatSupported below adds 1 or 0.
		result = prime * result + unreadMessagesCount;
        result = prime * result + (chatSupported ? 1 : 0);
		return result;
	}

	public List<Buddy> getBuddies() {
	    return buddies;
	}

	public String getBuddyStatus() {
		return buddyStatus;
	}

	public String getChatChannelName() {
		return chatChannelName;
	}

	@Override
	public long getId() {
		return super.getId();
	}

	public Date getLastSeen() {
		return lastSeen;
	}

	public MigraineStatus getMigraineStatus() {
		return migraineStatus;
	}

	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

    public boolean isChatSupported() {
		return chatSupported;
	}
	
	public void setBuddies(List<Buddy> buddies) {
		this.buddies = buddies;
	}
	
	public void setBuddyStatus(String buddyStatus) {
		this.buddyStatus = buddyStatus;
	}

	public void setChatChannelName(String chatChannelName) {
		this.chatChannelName = chatChannelName;
	}

	public void setChatSupported(boolean chatSupported) {
		this.chatSupported = chatSupported;
	}

	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}
	
	public void setMigraineStatus(MigraineStatus migraineStatus) {
		this.migraineStatus = migraineStatus;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}

	@Override
	public String toString() {
		return "Buddy{" +
				"migraineStatus=" + migraineStatus +
				", lastSeen=" + lastSeen +
				", chatChannelName='" + chatChannelName + '\'' +
				", buddies=" + buddies +
				", buddyStatus='" + buddyStatus + '\'' +
				", unreadMessagesCount=" + unreadMessagesCount +
				", chatSupported=" + chatSupported +
				'}';
	}
}
