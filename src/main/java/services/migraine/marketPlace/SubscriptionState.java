/*
 * Lists the states a subscription can be in, from purchase and renewal through pause, hold,
 * cancellation and expiry.
 */
package services.migraine.marketPlace;

public enum SubscriptionState
{
    NONE,
    PAUSED,
    RENEWED,
    REVOKED,
    ON_HOLD,
    UNKNOWN,
    EXPIRED,
    DEFERRED,
    CANCELED,
    RECOVERED,
    PURCHASED,
    RESTARTED,
    NOT_FOUND,
    UNVERIFIED,
    IN_GRACE_PERIOD,
    PAYMENT_PENDING,
    PAUSE_SCHEDULE_CHANGED,
    PRICE_CHANGE_CONFIRMED,
}
