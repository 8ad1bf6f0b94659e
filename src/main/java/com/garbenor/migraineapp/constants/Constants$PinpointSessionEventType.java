package com.garbenor.migraineapp.constants;

public enum Constants$PinpointSessionEventType {
    START,
    STOP,
    RESUME,
    PAUSE
}
