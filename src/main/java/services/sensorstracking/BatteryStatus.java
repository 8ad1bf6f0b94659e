/*
 * Battery charge states, persisted by ordinal; reordering them changes stored meanings.
 */
package services.sensorstracking;

public enum BatteryStatus
{
    UNKNOWN,
    DISCHARGING,
    NOT_CHARGING,
    CHARGING,
    FULL
}
