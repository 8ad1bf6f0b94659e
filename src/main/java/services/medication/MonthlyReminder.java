/*
 * Schedules a reminder on the Nth given weekday of each month at a set hour and minute, for
 * example the second Monday at 09:30. getNextReminderDate builds that moment in the given date's
 * month through getCustomDayCalendar and moves to the following month once it has passed. validate
 * adds checks for the weekday and for a week number from 1 to 4 on top of the base reminder
 * checks.
 */
package services.medication;

import java.util.Calendar;
import java.util.Date;

import services.common.ValidatedEntity;

/**
 * The Monthly reminder class.
 *
 */
public class MonthlyReminder extends Reminder< MonthlyReminder > {

    /**
     * Public attribute keys under which validate files its errors.
     */
    public static final  String DAY_OF_WEEK_ATTRIBUTE = "dayOfWeek";
    public static final  String WEEK_NUMBER_ATTRIBUTE = "weekNumber";
    /**
     * serial version identifier
     */
    private static final long   serialVersionUID      = 8934055191356769241L;

    private static final String INVALID_WEEK_NUMBER_ATTRIBUTE = "error.invalidWeekNumber";
    /**
     * minimum week number
     */
    private static final int MIN_WEEK_NUMBER = 1;
    /**
     * maximum week number
     */
    private static final int MAX_WEEK_NUMBER = 4;
    /**
     * day of week to execute on
     */
    private DayOfWeek dayOfWeek;
    /**
     * week number to execute in
     */
    private int       weekNumber;

    public MonthlyReminder ( ) {
    }

    /**
     * @param hour      hour of day in 24 hour format
     * @param minute    minute of hour
     * @param dayOfWeek day of the week
     * @param weekNumber week number (1-4)
     */
    public MonthlyReminder ( int hour, int minute, DayOfWeek dayOfWeek, int weekNumber ) {
        super( hour, minute, ReminderType.MONTHLY );
        this.dayOfWeek = dayOfWeek;
        this.weekNumber = weekNumber;
    }

    /**
     * Only YEAR and MONTH come from forCalendar. Because DAY_OF_WEEK_IN_MONTH is set after
     * DAY_OF_WEEK, Calendar resolves the day from that pair and ignores the current day of month.
     * dayOfWeek must be non-null here.
     */
    private Calendar getCustomDayCalendar ( final Calendar forCalendar ) {
        Calendar calendar = Calendar.getInstance ( );
        calendar.set ( Calendar.YEAR, forCalendar.get ( Calendar.YEAR ) );
        calendar.set ( Calendar.MONTH, forCalendar.get ( Calendar.MONTH ) );
        // ordinal + 1 maps SUNDAY (0) to Calendar.SUNDAY (1) through SATURDAY (6) to
        // Calendar.SATURDAY (7), which relies on the enum's declared order.
        calendar.set ( Calendar.DAY_OF_WEEK, dayOfWeek.ordinal ( ) + 1 );
        calendar.set ( Calendar.DAY_OF_WEEK_IN_MONTH, weekNumber );
        calendar.set ( Calendar.HOUR_OF_DAY, getHour ( ) );
        calendar.set ( Calendar.MINUTE, getMinute ( ) );
        calendar.set ( Calendar.SECOND, 0 );
        calendar.set ( Calendar.MILLISECOND, 0 );
        return calendar;
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) return true;
        // The getClass comparison keeps other Reminder subclasses unequal to this one even when
        // their time fields match.
        if ( o == null || getClass ( ) != o.getClass ( ) ) return false;
        if ( !super.equals ( o ) ) return false;

        MonthlyReminder that = ( MonthlyReminder ) o;

        if ( weekNumber != that.weekNumber ) return false;
        if ( dayOfWeek != that.dayOfWeek ) return false;

        return true;
    }

    public DayOfWeek getDayOfWeek ( ) {
        return dayOfWeek;
    }

    /**
     * @param date today's date
     * @return the next date/time of the reminder execution
     */
    @Override
    public Date getNextReminderDate ( final Date date ) {
        Calendar now = Calendar.getInstance ( );
        now.setTime ( date );

        Calendar result = getCustomDayCalendar ( now );

        // A date equal to the computed moment is not after it, so that same moment is returned.
        // Otherwise, for example on the 20th when the second Monday fell on the 8th, the next
        // month's second Monday is built.
        if ( date.after ( result.getTime ( ) ) ) {
            Calendar nextMonth = ( Calendar ) result.clone ( );
            // Weeks 1 to 4 put the day on the 28th or earlier, so adding one month always lands in
            // the next calendar month.
            nextMonth.add ( Calendar.MONTH, 1 );
            result = getCustomDayCalendar ( nextMonth );
        }
        return result.getTime ( );
    }

    public int getWeekNumber ( ) {
        return weekNumber;
    }

    @Override
    public int hashCode ( ) {
        final int prime = 31;
        int result = super.hashCode ( );
        result = prime * result + ( ( dayOfWeek == null ) ? 0 : dayOfWeek.hashCode ( ) );
        result = prime * result + weekNumber;
        return result;
    }

    public void setDayOfWeek ( final DayOfWeek dayOfWeek ) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setWeekNumber ( final int weekNumber ) {
        this.weekNumber = weekNumber;
    }

    /**
     * @return string representing the entity
     */
    @Override
    public String toString ( ) {
        return "MonthlyReminder{" +
                "dayOfWeek=" + dayOfWeek +
                ", weekNumber=" + weekNumber +
                "} " + super.toString ( );
    }

    /**
     * @return {@link ValidatedEntity}  a validation wrapper around this object
     */
    @Override
    public ValidatedEntity< MonthlyReminder > validate ( ) {
        // Starts from the base checks, then points the wrapper's entity and type at this
        // MonthlyReminder before adding its own errors.
        ValidatedEntity< MonthlyReminder > result = super.validate ();
        result.setEntity ( this );
        result.setEntityType ( MonthlyReminder.class.getName () );
        if ( dayOfWeek == null ) {
            result.addError ( DAY_OF_WEEK_ATTRIBUTE, "error.required" );
        }
        // The range is inclusive, so 1 and 4 pass while 0 and 5 fail.
        if ( weekNumber < MIN_WEEK_NUMBER || weekNumber > MAX_WEEK_NUMBER ) {
            result.addError ( WEEK_NUMBER_ATTRIBUTE, INVALID_WEEK_NUMBER_ATTRIBUTE );
        }
        return result;
    }
}
