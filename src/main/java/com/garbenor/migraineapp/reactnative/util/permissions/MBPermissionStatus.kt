package com.garbenor.migraineapp.reactnative.util.permissions

/**
 * Represents the permission status.
 *
 * - [GRANTED] : Permission fully granted
 * - [DENIED] : Permission denied - can be requested
 * - [BLOCKED] : Permission denied and no rationale is to be shown
 * - [UNKNOWN] : Status could not be determined
 */
enum class MBPermissionStatus(val reactName: String) {
    /**
     * reactName is the lowercase string handed to React, so keep it stable if constants are
     * renamed.
     */
    GRANTED("granted"),
    DENIED("denied"),
    BLOCKED("blocked"),
    UNKNOWN("unknown");

    fun isGranted(): Boolean = this == GRANTED
}
