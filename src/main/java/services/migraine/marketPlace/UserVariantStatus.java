/*
 * Status of a user's purchased variant: none, valid, invalid or consumed.
 */
package services.migraine.marketPlace;

public enum UserVariantStatus
{
    NONE,
    VALID,
    INVALID,
    CONSUMED
}
