/*
 * Lists nine subscription error kinds, with no data or behaviour attached.
 */
package com.garbenor.service.inapppurchase

enum class SubscriptionError {
    NO_PURCHASES,
    USER_CANCELED,
    INVALID_PURCHASE,
    CONNECTION_FAILURE,
    UNEXPECTED_FAILURE,
    UNVERIFIED_PURCHASES,
    PENDING_PAYMENT,
    STATUS_UNKNOWN,
    NOT_SUPPORTED
}
