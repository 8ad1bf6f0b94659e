/*
 * Models a medication reminder as an hour and minute of the day plus a recurrence type, in an
 * abstract base that subclasses extend with their own schedule and next-date calculation. Jackson
 * writes the concrete subclass name into an "@class" property and reads it back to pick
 * DailyReminder, WeeklyReminder or MonthlyReminder. The self-bounded type parameter lets validate
 * return a ValidatedEntity typed to the concrete subclass. Constructors and setters accept any
 * values; range checks happen only when validate is called.
 */
package services.medication;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

import services.common.Validatable;
import services.common.ValidatedEntity;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({@JsonSubTypes.Type(value = DailyReminder.class, name = "services.medication.DailyReminder"),
        @JsonSubTypes.Type(value = WeeklyReminder.class, name = "services.medication.WeeklyReminder"),
        @JsonSubTypes.Type(value = MonthlyReminder.class, name = "services.medication.MonthlyReminder")})
public abstract class Reminder<T extends Reminder<T>> implements Validatable<T>, Serializable {

    // Attribute names under which validate reports hour and minute errors; public, unlike the name
    // used for the type error.
    public static final String HOUR_ATTRIBUTE_NAME = "hour";
    public static final String MINUTE_ATTRIBUTE_NAME = "minute";

    // Inclusive bounds for a 24-hour clock checked by validate, so hour 24 or minute 60 is
    // reported as invalid.
    private static final int MIN_HOUR = 0;
    private static final int MAX_HOUR = 23;
    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 59;

    private static final String INVALID_HOUR_ERROR = "error.invalidHour";
    private static final String INVALID_MINUTE_ERROR = "error.invalidMinute";
    private static final String TYPE_ATTRIBUTE_NAME = "type";

    private static final long serialVersionUID = 3092884421020591532L;

    private int hour;
    private int minute;
    private ReminderType reminderType;

    // Leaves hour and minute at 0 and reminderType null until setters run; validate then reports
    // the missing type.
    public Reminder() {
    }

    public Reminder(int hour, int minute, ReminderType reminderType) {
        this.hour = hour;
        this.minute = minute;
        this.reminderType = reminderType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means reminders of two different subclasses are never equal,
        // even with the same time and type.
        if (o == null || getClass() != o.getClass()) return false;

        Reminder reminder = (Reminder) o;

        if (hour != reminder.hour) return false;
        if (minute != reminder.minute) return false;
        return reminderType == reminder.reminderType;

    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    // Each subclass computes the next firing time from baseDate using its own schedule.
    public abstract Date getNextReminderDate(Date baseDate);

    public ReminderType getReminderType() {
        return reminderType;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal reminders hash alike; a
        // null type contributes 0.
        int result = hour;
        result = 31 * result + minute;
        result = 31 * result + (reminderType != null ? reminderType.hashCode() : 0);
        return result;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setReminderType(ReminderType reminderType) {
        this.reminderType = reminderType;
    }

    public String toString() {
        return "Reminder{" +
                "hour=" + hour +
                ", minute=" + minute +
                ", reminderType=" + reminderType +
                '}';
    }

    @Override
    public ValidatedEntity<T> validate() {
        // The checks run independently and every failure is collected, so hour 25 with minute 70
        // yields two errors. The base result carries no entity; subclasses fill that in.
        ValidatedEntity<T> validatedEntity = new ValidatedEntity<T>();
        if (hour < MIN_HOUR || hour > MAX_HOUR) {
            validatedEntity.addError(HOUR_ATTRIBUTE_NAME, INVALID_HOUR_ERROR);
        }
        if (minute < MIN_MINUTE || minute > MAX_MINUTE) {
            validatedEntity.addError(MINUTE_ATTRIBUTE_NAME, INVALID_MINUTE_ERROR);
        }
        if (reminderType == null) {
            validatedEntity.addError(TYPE_ATTRIBUTE_NAME, "error.required");
        }
        return validatedEntity;
    }
}
