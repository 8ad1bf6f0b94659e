/*
 * Maps between the public AuthLogLevel and a finer internal scale whose extra INTERNAL and DEV
 * levels sit below VERBOSE; order ranks the levels, and NONE uses Int.MAX_VALUE so it outranks
 * every other level.
 */
package com.sendbird.android.auth.log

import com.sendbird.android.auth.internal.AuthLogLevel

internal enum class AuthInternalLogLevel(val order: Int) {
    INTERNAL(0),
    DEV(1),
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NONE(Int.MAX_VALUE);

    fun toExternalLevel(): AuthLogLevel {
        return when (this) {
            // The two internal-only levels collapse to VERBOSE, so converting DEV with
            // toExternalLevel and back with fromExternalLevel yields VERBOSE, not DEV.
            VERBOSE, DEV, INTERNAL -> AuthLogLevel.VERBOSE
            DEBUG -> AuthLogLevel.DEBUG
            INFO -> AuthLogLevel.INFO
            WARN -> AuthLogLevel.WARN
            ERROR -> AuthLogLevel.ERROR
            NONE -> AuthLogLevel.NONE
        }
    }

    companion object {
        fun fromExternalLevel(level: AuthLogLevel): AuthInternalLogLevel {
            return when (level) {
                AuthLogLevel.VERBOSE -> VERBOSE
                AuthLogLevel.DEBUG -> DEBUG
                AuthLogLevel.INFO -> INFO
                AuthLogLevel.WARN -> WARN
                AuthLogLevel.ERROR -> ERROR
                AuthLogLevel.NONE -> NONE
            }
        }
    }
}
