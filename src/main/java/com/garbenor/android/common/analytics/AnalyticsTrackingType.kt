/*
 * Enumerates four analytics tracking types, one per named service.
 */
package com.garbenor.android.common.analytics

enum class AnalyticsTrackingType {
    BRAZE,
    PINPOINT,
    FIREBASE,
    KINESIS;
}
