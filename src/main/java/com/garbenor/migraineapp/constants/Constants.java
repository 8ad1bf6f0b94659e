/*
 * Lists the Pinpoint session transitions that sendPinpointSessionEvent maps to session calls.
 */
package com.garbenor.migraineapp.constants;

public final class Constants {

    private Constants() {
    }

    public enum PinpointSessionEventType {
        START,
        STOP,
        RESUME,
        PAUSE
    }
}
