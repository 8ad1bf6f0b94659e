/*
 * Lists the battery health states, from GOOD through specific faults to DEAD.
 */
package com.garbenor.service.sensorstracking;

public enum BatteryHealth {

    UNKNOWN,GOOD,COLD,OVERHEAT,OVER_VOLTAGE, UNKNOWN_FAILURE, DEAD

}
