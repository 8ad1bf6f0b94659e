/*
 * Two reaction kinds, LIKE and SHARE, with no further data.
 */
package services.migraine.insight;

public enum UserInsightCardReactionType
{
	LIKE, SHARE
}
