/*
 * Entity describing a user within the buddy feature: contact fields, migraine status, last-seen
 * time, a nested list of buddies and a free-text status. toSummary reduces it to a BuddySummary.
 * deepEquals and deepHashCode compare the same seven content fields.
 */
package com.garbenor.service.migraine.buddy;

import com.garbenor.model.BaseEntity;

import java.util.Date;
import java.util.List;

public class Buddy extends BaseEntity<Buddy> {

	private static final long serialVersionUID = 2918549840192729201L;
	/**
	 * Length limit for buddyStatus; setBuddyStatus itself stores whatever it receives.
	 */
	public static final int MAX_STATUS_LENGTH = 140;

	private String email;
	private String firstName;
	private String lastName;
	private MigraineStatus migraineStatus;
	private Date lastSeen;
	/**
	 * Neither constructor sets this or buddyStatus, so both are null until their setters are
	 * called.
	 */
	private List<Buddy> buddies;
	private String buddyStatus;

	public Buddy() {
	}

	public Buddy(long id, String email, String firstName, String lastName, MigraineStatus migraineStatus, Date lastSeen) {
		super(id);
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.migraineStatus = migraineStatus;
		this.lastSeen = lastSeen;
	}

	/**
	 * Only the id, email and names carry over; migraine status, last seen, buddies and buddyStatus
	 * are dropped.
	 */
	public BuddySummary toSummary() {
		return new BuddySummary(id, email, firstName, lastName);
	}

	public Date getLastSeen() {
		return lastSeen;
	}

	public MigraineStatus getMigraineStatus() {
		return migraineStatus;
	}

	public List<Buddy> getBuddies() {
		return buddies;
	}

	public void setMigraineStatus(MigraineStatus migraineStatus) {
		this.migraineStatus = migraineStatus;
	}

	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}


	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setBuddies(List<Buddy> buddies) {
		this.buddies = buddies;
	}

	public String getBuddyStatus() {
		return buddyStatus;
	}

	public void setBuddyStatus(String buddyStatus) {
		this.buddyStatus = buddyStatus;
	}

	@Override
	public boolean deepEquals(Buddy o) {
		// Null-safe comparison of every content field except id, so o must be non-null.
		// migraineStatus is an enum, so == is enough. Comparing buddies with List.equals calls
		// equals on each nested Buddy in order.
		return (buddies != null ? buddies.equals(o.buddies) : o.buddies == null)
				&& (email != null ? email.equals(o.email) : o.email == null)
				&& (firstName != null ? firstName.equals(o.firstName) : o.firstName == null)
				&& (lastName != null ? lastName.equals(o.lastName) : o.lastName == null)
				&& (lastSeen != null ? lastSeen.equals(o.lastSeen) : o.lastSeen == null)
				&& migraineStatus == o.migraineStatus
				&& (buddyStatus != null ? buddyStatus.equals(o.buddyStatus) : o.buddyStatus == null);
	}

	@Override
	public int deepHashCode() {
		// Folds the same seven fields as deepEquals with multiplier 31, counting null as 0, so
		// deep-equal objects hash alike. Int arithmetic wraps: with every field null the result is
		// 31^7 wrapped, 1742810335.
		int hashCode = 31 + (email != null ? email.hashCode() : 0);
		hashCode = 31 * hashCode + (firstName != null ? firstName.hashCode() : 0);
		hashCode = 31 * hashCode + (lastName != null ? lastName.hashCode() : 0);
		hashCode = 31 * hashCode + (migraineStatus != null ? migraineStatus.hashCode() : 0);
		hashCode = 31 * hashCode + (lastSeen != null ? lastSeen.hashCode() : 0);
		hashCode = 31 * hashCode + (buddies != null ? buddies.hashCode() : 0);
		hashCode = 31 * hashCode + (buddyStatus != null ? buddyStatus.hashCode() : 0);
		return hashCode;
	}
}
