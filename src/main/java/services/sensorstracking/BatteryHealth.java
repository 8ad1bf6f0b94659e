/*
 * Battery health states, persisted by ordinal, so keep the constant order fixed.
 */
package services.sensorstracking;

public enum BatteryHealth
{
    UNKNOWN,
    GOOD,
    COLD,
    OVERHEAT,
    OVER_VOLTAGE,
    UNKNOWN_FAILURE,
    DEAD
}
