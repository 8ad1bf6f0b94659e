/*
 * Lists the three states a buddy request can take.
 */
package services.migraine.buddy;

public enum BuddyRequestStatus {
	ACCEPTED, PENDING, DECLINED
}
