/*
 * Lists the phone call states: ringing, dialing, connected, idle, or UNKNOWN.
 */
package com.garbenor.service.sensorstracking;

public enum CallStatus {

    UNKNOWN,RINGING,CONNECTED,DIALING, IDLE

}
