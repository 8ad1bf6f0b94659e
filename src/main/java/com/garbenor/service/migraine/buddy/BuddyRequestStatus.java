/*
 * Values held by BuddyRequest.status, compared there with ==.
 */
package com.garbenor.service.migraine.buddy;

public enum BuddyRequestStatus {
	ACCEPTED, PENDING, DECLINED
}
