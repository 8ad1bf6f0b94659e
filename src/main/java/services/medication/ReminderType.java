/*
 * Recurrence kinds stored in a reminder's type field.
 */
package services.medication;

public enum ReminderType {
    DAILY, WEEKLY, MONTHLY
}
