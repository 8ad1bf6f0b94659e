/*
 * Lists the battery charging states, from DISCHARGING through CHARGING to FULL, plus UNKNOWN.
 */
package com.garbenor.service.sensorstracking;

public enum BatteryStatus {

    UNKNOWN,DISCHARGING,NOT_CHARGING,CHARGING, FULL

}
