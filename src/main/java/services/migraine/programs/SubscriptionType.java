/*
 * Two subscription levels: free and premium.
 */
package services.migraine.programs;

public enum SubscriptionType {
	FREE, PREMIUM
}
