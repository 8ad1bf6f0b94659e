/*
 * Lists four connection states, from connected through partially connected to never connected,
 * with no behavior attached.
 */
package com.garbenor.migraineapp.util.settings

enum class SettingsHealthAppIntegrationStatus {
    CONNECTED,
    PARTIALLY_CONNECTED,
    NOT_CONNECTED,
    NEVER_CONNECTED
}
