/*
 * Four categories of health event, stored in the healthEventType column.
 */
package services.migraine.health.history;

public enum HealthEventType {
    PERIOD, TREATMENT, MEDICAL_CONDITION, OTHER_EVENT;
}
