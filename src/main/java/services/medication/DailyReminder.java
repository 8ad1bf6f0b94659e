package services.medication;

import java.util.Calendar;
import java.util.Date;

import services.common.ValidatedEntity;

/**
 * This class implements the daily reminder behaviour
 *
 */
public class DailyReminder extends Reminder<DailyReminder> {

    private static final long serialVersionUID = 8934055491356769250L;

    public DailyReminder ( ) {
    }

    /**
     * Constructor
     *
     * @param hour   hour of day in 24 hour format
     * @param minute minute of hour
     */
    public DailyReminder ( int hour, int minute ) {
        super ( hour, minute, ReminderType.DAILY );
    }


    /**
     * @param simulatedDate today's date
     * @return the next date/time of the reminder execution
     */
    @Override
    public Date getNextReminderDate ( final Date simulatedDate ) {
        // The calendar takes the JVM default time zone, so the hour and minute are read as local
        // wall-clock time.
        Calendar calendar = Calendar.getInstance ( );
        calendar.setTime ( simulatedDate );
        calendar.set ( Calendar.HOUR_OF_DAY, getHour ( ) );
        calendar.set ( Calendar.MINUTE, getMinute ( ) );
        calendar.set ( Calendar.SECOND, 0 );
        calendar.set ( Calendar.MILLISECOND, 0 );
        // A time exactly equal to the reminder counts as still due. For a 08:00 reminder, 07:30
        // and 08:00:00.000 both give 08:00 the same day.
        if ( !simulatedDate.after ( calendar.getTime ( ) ) ) {
            return calendar.getTime ( );
        }
        // 08:00:01 gives 08:00 the next day. Calendar rolls the month and year when needed.
        calendar.add ( Calendar.DATE, 1 ); // If it's already after the hour of day has passed return next day reminder date
        return calendar.getTime ( );
    }

    /**
     * @return {@link ValidatedEntity}  a validation wrapper around this object
     */
    @Override
    public ValidatedEntity< DailyReminder > validate ( ) {
        // The wrapper from super is re-pointed at this subclass so errors report the daily type.
        ValidatedEntity< DailyReminder > validator = super.validate ( );
        validator.setEntity ( this );
        validator.setEntityType ( DailyReminder.class.getName ( ) );
        return validator;
    }
}
