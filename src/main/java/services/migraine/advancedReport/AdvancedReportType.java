/*
 * Kinds of advanced report, used as the keys of AdvancedReport's URL map.
 */
package services.migraine.advancedReport;

public enum AdvancedReportType
{
    WEATHER,
    TAS,
    WEATHER_V2,
    TRIGGERS_V2;
}
