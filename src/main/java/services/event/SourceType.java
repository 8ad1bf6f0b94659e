/*
 * Fixed set of data source kinds, as constants without fields or behavior.
 */
package services.event;

public enum SourceType {
    MB,
    FITBIT,
    GARMIN,
    HEALTH_CONNECT,
    HEALTH_KIT,
    OURA
}
