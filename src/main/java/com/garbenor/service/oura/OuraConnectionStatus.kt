/*
 * Lists the states an Oura connection can report, parsed by name.
 */
package com.garbenor.service.oura

enum class OuraConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    PENDING,
    PENDING_UPDATE
}
