/*
 * Reminder that recurs once a week on a chosen day at the stored hour and minute. The constructor
 * fixes the type to WEEKLY, and equals, hashCode and validate each extend the base logic with the
 * day field. getNextReminderDate places the reminder in the same calendar week as the base date
 * and moves it one week later if that moment has already passed.
 */
package services.medication;

import java.util.Calendar;
import java.util.Date;

import services.common.ValidatedEntity;

public class WeeklyReminder extends Reminder<WeeklyReminder> {
    private static final String DAY_OF_WEEK_ATTRIBUTE = "dayOfWeek";
    private static final long serialVersionUID = 3092884421020591533L;
    private DayOfWeek dayOfWeek;

    public WeeklyReminder() {
    }

    public WeeklyReminder(int hour, int minute, DayOfWeek dayOfWeek) {
        super(hour, minute, ReminderType.WEEKLY);
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this check and returns false; the base equals then also requires
        // the exact same class.
        if (!(o instanceof WeeklyReminder)) {
            return false;
        }
        final WeeklyReminder other = (WeeklyReminder) o;
        if (dayOfWeek == null) {
            if (other.getDayOfWeek() != null) {
                return false;
            }
        } else if (!dayOfWeek.equals(other.getDayOfWeek())) {
            return false;
        }
        return super.equals(other);
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    @Override
    public Date getNextReminderDate(Date baseDate) {

        Calendar baseCalendar = Calendar.getInstance();
        baseCalendar.setTime(baseDate);

        // Starts from the current time in the default time zone; year, month, week, day and time
        // are then overwritten from baseDate and the stored fields.
        Calendar reminderCal = Calendar.getInstance();
        reminderCal.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
        reminderCal.set(Calendar.MONTH, baseCalendar.get(Calendar.MONTH));
        reminderCal.set(Calendar.WEEK_OF_MONTH, baseCalendar.get(Calendar.WEEK_OF_MONTH));
        // Calendar numbers days of the week from 1, so the enum ordinal is shifted by one;
        // dayOfWeek must be set before this method is called, or this line throws
        // NullPointerException.
        reminderCal.set(Calendar.DAY_OF_WEEK, dayOfWeek.ordinal() + 1);
        reminderCal.set(Calendar.HOUR_OF_DAY, getHour());
        reminderCal.set(Calendar.MINUTE, getMinute());
        // Zeroing seconds and milliseconds removes the leftover from the current clock, so the
        // result lands exactly on the minute.
        reminderCal.set(Calendar.SECOND, 0);
        reminderCal.set(Calendar.MILLISECOND, 0);

        // Example: a base of Wednesday 10:00 with a Monday 08:00 reminder gives this week's
        // Monday, which is before the base, so one week is added to reach next Monday. A base
        // exactly equal to the reminder time is not after it and keeps the same day.
        if (baseDate.after(reminderCal.getTime())) {
            reminderCal.add(Calendar.WEEK_OF_MONTH, 1);
        }
        return reminderCal.getTime();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((dayOfWeek == null) ? 0 : dayOfWeek.hashCode());
        return result;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public String toString() {
        return "WeeklyReminder{dayOfWeek = " + (dayOfWeek == null ? "null" : dayOfWeek) + "} " + super.toString();
    }

    @Override
    public ValidatedEntity<WeeklyReminder> validate() {
        ValidatedEntity<WeeklyReminder> validatedEntity = super.validate();
        // Unlike the base, attaches this reminder and its class name to the result, then adds a
        // required error when dayOfWeek is missing.
        validatedEntity.setEntity(this);
        validatedEntity.setEntityType(WeeklyReminder.class.getName());
        if (dayOfWeek == null) {
            validatedEntity.addError(DAY_OF_WEEK_ATTRIBUTE, "error.required");
        }
        return validatedEntity;
    }

}
