/*
 * Phone call states, persisted by ordinal, so keep the constant order unchanged.
 */
package services.sensorstracking;

public enum CallStatus
{
    UNKNOWN,
    RINGING,
    CONNECTED,
    DIALING,
    IDLE
}
