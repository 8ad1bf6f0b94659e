/*
 * Lists the ways a sleep event's confirmation can be recorded.
 */
package services.sleep;

public enum ConfirmationType {
	NORMAL,
	BULK,
	NOTIFICATION,
}
