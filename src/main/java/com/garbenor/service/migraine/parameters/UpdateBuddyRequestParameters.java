/*
 * Wraps one BuddyRequest as request parameters; the no-argument constructor delegates to the
 * one-argument form with null, so both constructors go through the same assignment.
 */
package com.garbenor.service.migraine.parameters;

import com.garbenor.service.migraine.buddy.BuddyRequest;

public class UpdateBuddyRequestParameters {
	private BuddyRequest buddyRequest;

	public BuddyRequest getBuddyRequest() {
		return buddyRequest;
	}

	public void setBuddyRequest(BuddyRequest buddyRequest) {
		this.buddyRequest = buddyRequest;
	}

	public UpdateBuddyRequestParameters(BuddyRequest buddyRequest) {
		super();
		this.buddyRequest = buddyRequest;
	}

	public UpdateBuddyRequestParameters() {
		this(null);
	}

}
