/*
 * Holds one user's sleep schedule as an ORMLite-mapped row: bedtime and wake-up time as hour and
 * minute, plus an automatic sleep detection flag. Times start at -1, so a habit whose times were
 * never set fails validate, which gathers one error per out-of-range field into an EntityEnvelope
 * instead of throwing. deepEquals and deepHashCode cover all six stored fields.
 * getSleepTimeCalendar builds on getAwakeTimeCalendar, placing a bedtime later than the wake-up
 * time on the previous day.
 */
package com.garbenor.service.sleep;

import com.garbenor.common.DeepComparable;
import com.garbenor.common.EntityEnvelope;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;

@DatabaseTable(tableName = "c")
public class SleepHabit extends DeepComparable<SleepHabit> implements Serializable {

	private static final long serialVersionUID = 7573866797690278351L;

	/**
	 * The four MIN/MAX constants are inclusive bounds used by validate: hours 0 to 23, minutes 0
	 * to 59.
	 */
	public static final int MAX_ALLOWED_HOUR = 23;

	public static final int MAX_ALLOWED_MINUTE = 59;

	public static final int MIN_ALLOWED_HOUR = 0;

	public static final int MIN_ALLOWED_MINUTE = 0;

	public static final long NULL_USER_ID = -1;

	/**
	 * Takes the minimum then the maximum, giving for example "value must be between 0 and 23".
	 */
	public static final String VALUE_OUT_OF_RANGE_ERROR_MESSAGE = "value must be between %d and %d";

	/**
	 * COLUMN_NAME values are the stored column names ORMLite maps, while ATTRIBUTE_NAME values are
	 * the keys validate reports errors under.
	 */
	public static final String SLEEP_HOUR_COLUMN_NAME = "a";

	public static final String SLEEP_HOUR_ATTRIBUTE_NAME = "sleepHour";

	public static final String SLEEP_MINUTE_COLUMN_NAME = "b";

	public static final String SLEEP_MINUTE_ATTRIBUTE_NAME = "sleepMinute";

	public static final String AWAKE_HOUR_COLUMN_NAME = "c";

	public static final String AWAKE_HOUR_ATTRIBUTE_NAME = "awakeHour";

	public static final String AWAKE_MINUTE_COLUMN_NAME = "d";

	public static final String AWAKE_MINUTE_ATTRIBUTE_NAME = "awakeMinute";

	public static final String SLEEP_DETECTION_COLUMN_NAME = "e";

	public static final String ID_COLUMN_NAME = "f";

	/**
	 * The -1 defaults fall below the minimums, so validate flags any time that was never assigned.
	 */
	@DatabaseField(columnName = AWAKE_HOUR_COLUMN_NAME, canBeNull = false)
	private int awakeHour = -1;

	@DatabaseField(columnName = AWAKE_MINUTE_COLUMN_NAME, canBeNull = false)
	private int awakeMinute = -1;

	@DatabaseField(columnName = SLEEP_HOUR_COLUMN_NAME, canBeNull = false)
	private int sleepHour = -1;

	@DatabaseField(columnName = SLEEP_MINUTE_COLUMN_NAME, canBeNull = false)
	private int sleepMinute = -1;

	@DatabaseField(columnName = SLEEP_DETECTION_COLUMN_NAME, canBeNull = false)
	private boolean automaticSleepDetection;

	@DatabaseField(columnName = ID_COLUMN_NAME, canBeNull = false)
	private long userId;

	public SleepHabit() {
	}

	/**
	 * Stores every value as given with no range checks; call validate to check them.
	 */
	public SleepHabit(long userId, boolean automaticSleepDetection, int sleepHour, int sleepMinute, int awakeHour, int awakeMinute) {
		this.userId = userId;
		this.automaticSleepDetection = automaticSleepDetection;
		this.sleepHour = sleepHour;
		this.sleepMinute = sleepMinute;
		this.awakeHour = awakeHour;
		this.awakeMinute = awakeMinute;
	}

	/**
	 * Checks the four time fields independently, so one call can report up to four errors; for
	 * example sleepHour 24 and awakeMinute -1 give errors under sleepHour and awakeMinute. The
	 * flag and userId are not checked, and sleepHabit must not be null because its getters are
	 * called directly.
	 */
	public static EntityEnvelope<SleepHabit> validate(SleepHabit sleepHabit) {
		EntityEnvelope<SleepHabit> envelope = new EntityEnvelope<SleepHabit>(sleepHabit);

		if (sleepHabit.getSleepHour() > MAX_ALLOWED_HOUR || sleepHabit.getSleepHour() < MIN_ALLOWED_HOUR) {
			envelope.addError(SLEEP_HOUR_ATTRIBUTE_NAME, String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_HOUR, MAX_ALLOWED_HOUR));
		}

		if (sleepHabit.getSleepMinute() > MAX_ALLOWED_MINUTE || sleepHabit.getSleepMinute() < MIN_ALLOWED_MINUTE) {
			envelope.addError(SLEEP_MINUTE_ATTRIBUTE_NAME, String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_MINUTE, MAX_ALLOWED_MINUTE));
		}

		if (sleepHabit.getAwakeHour() > MAX_ALLOWED_HOUR || sleepHabit.getAwakeHour() < MIN_ALLOWED_HOUR) {
			envelope.addError(AWAKE_HOUR_ATTRIBUTE_NAME, String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_HOUR, MAX_ALLOWED_HOUR));
		}

		if (sleepHabit.getAwakeMinute() > MAX_ALLOWED_MINUTE || sleepHabit.getAwakeMinute() < MIN_ALLOWED_MINUTE) {
			envelope.addError(AWAKE_MINUTE_ATTRIBUTE_NAME, String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_MINUTE, MAX_ALLOWED_MINUTE));
		}

		return envelope;
	}

	public boolean isAutomaticSleepDetection() {
		return automaticSleepDetection;
	}

	public void setAutomaticSleepDetection(boolean automaticSleepDetection) {
		this.automaticSleepDetection = automaticSleepDetection;
	}

	public int getAwakeHour() {
		return awakeHour;
	}

	public int getAwakeMinute() {
		return awakeMinute;
	}

	public int getSleepHour() {
		return sleepHour;
	}

	public int getSleepMinute() {
		return sleepMinute;
	}

	public void setAwakeHour(int awakeHour) {
		this.awakeHour = awakeHour;
	}

	public void setAwakeMinute(int awakeMinute) {
		this.awakeMinute = awakeMinute;
	}

	public void setSleepHour(int sleepHour) {
		this.sleepHour = sleepHour;
	}

	public void setSleepMinute(int sleepMinute) {
		this.sleepMinute = sleepMinute;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * Mixes the same six fields deepEquals compares, so deep-equal habits hash equally. The
	 * boolean uses 1231/1237 as Boolean.hashCode does, and the long is folded to an int by XOR of
	 * its high and low halves.
	 */
	@Override
	public int deepHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (automaticSleepDetection ? 1231 : 1237);
		result = prime * result + awakeHour;
		result = prime * result + awakeMinute;
		result = prime * result + sleepHour;
		result = prime * result + sleepMinute;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public boolean deepEquals(SleepHabit other) {
		if (other == this) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (automaticSleepDetection != other.automaticSleepDetection) {
			return false;
		}
		if (awakeHour != other.awakeHour) {
			return false;
		}
		if (awakeMinute != other.awakeMinute) {
			return false;
		}
		if (sleepHour != other.sleepHour) {
			return false;
		}
		if (sleepMinute != other.sleepMinute) {
			return false;
		}
		if (userId != other.userId) {
			return false;
		}
		return true;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

    /**
     * Sets today's date to the bedtime with seconds and milliseconds zeroed, as the wake-up
     * calendar is, so equal times compare equal and stay on the same day. For example sleep 23:00
     * with awake 07:00 gives yesterday 23:00, while sleep 01:00 stays today.
     */
    public Calendar getSleepTimeCalendar() {
        Calendar calendar = Calendar.getInstance();
        Calendar awakeCalendar = getAwakeTimeCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, getSleepHour());
        calendar.set(Calendar.MINUTE, getSleepMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A sleep time later than the wake-up time belongs to the previous day
        if (calendar.after(awakeCalendar)) {
            calendar.add(Calendar.DATE, -1);
        }
        return calendar;
    }

    /**
     * Today's date in the default time zone at the wake-up hour and minute, seconds and
     * milliseconds zeroed. This time is never shifted, so the bedtime is placed relative to it.
     */
    public Calendar getAwakeTimeCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getAwakeHour());
        calendar.set(Calendar.MINUTE, getAwakeMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
