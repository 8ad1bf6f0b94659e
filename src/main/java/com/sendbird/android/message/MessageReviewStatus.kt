/*
 * Maps the strings "InReview" and "Approved" to enum constants, matching case-insensitively and
 * returning null for null or any other text.
 */
package com.sendbird.android.message

enum class MessageReviewStatus(val value: String) {
    IN_REVIEW(value = "InReview"),
    APPROVED(value = "Approved");

    companion object {
        fun fromValue(value: String?): MessageReviewStatus? {
            return values().find { it.value.equals(value, true) }
        }
    }
}
