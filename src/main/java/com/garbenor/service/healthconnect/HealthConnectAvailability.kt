/*
 * Three Health Connect availability states: installed, not installed, not supported.
 */
package com.garbenor.service.healthconnect

enum class HealthConnectAvailability {
    INSTALLED, NOT_INSTALLED, NOT_SUPPORTED
}
