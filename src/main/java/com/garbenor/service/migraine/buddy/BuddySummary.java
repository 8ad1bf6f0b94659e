/*
 * Lightweight id, email and name view of a user. It is built from raw values, from a UserAccount,
 * or by Buddy.toSummary, and serves as sender and receiver in BuddyRequest.
 */
package com.garbenor.service.migraine.buddy;

import com.garbenor.model.BaseEntity;
import com.garbenor.model.UserAccount;

public class BuddySummary extends BaseEntity<BuddySummary> {

	private static final long serialVersionUID = 8807677604368739611L;

	private String email;
	private String firstName;
	private String lastName;

	public BuddySummary() {
	}

	public BuddySummary(long id, String email, String firstName, String lastName) {
		super(id);
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
	}
	
	/**
	 * userAccount must be non-null. Its values are copied once, so later reassignments on the
	 * account do not show up here.
	 */
	public BuddySummary(UserAccount userAccount) {
		this(userAccount.getId(), userAccount.getEmail(), 
				userAccount.getFirstName(), userAccount.getLastName());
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

	@Override
	public boolean deepEquals(BuddySummary o) {
		// The id is not compared: two summaries with the same email and names but different ids
		// are deep-equal. o must be non-null.
		return (email == null ? o.email == null : email.equals(o.email))
				&& (firstName == null ? o.firstName == null : firstName.equals(o.firstName))
				&& (lastName == null ? o.lastName == null : lastName.equals(o.lastName));
	}

	@Override
	public int deepHashCode() {
		// Uses the same three fields as deepEquals, nulls counting as 0.
		int hashCode = 31 + (email == null ? 0 : email.hashCode());
		hashCode = 31 * hashCode + (firstName == null ? 0 : firstName.hashCode());
		hashCode = 31 * hashCode + (lastName == null ? 0 : lastName.hashCode());
		return hashCode;
	}
}
