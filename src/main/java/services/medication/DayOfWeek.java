package services.medication;

/**
 * Enumeration for the different days of the week
 *
 */
public enum DayOfWeek {
    /**
     * Order matters: MonthlyReminder maps ordinal()+1 to Calendar days, where SUNDAY is 1.
     */
    SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
