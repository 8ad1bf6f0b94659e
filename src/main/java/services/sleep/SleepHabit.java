/*
 * Holds a user's usual bedtime and wake-up time as separate hour and minute fields, plus a flag
 * for automatic sleep detection and an optional device id, persisted as one row. The static
 * validate checks the four time fields against clock ranges and reports errors keyed by attribute
 * name. The calendar getters turn the stored times into concrete instants on the current day,
 * moving the bedtime to the previous day when it falls after wake-up. deepEquals and deepHashCode
 * cover the same fields plus the inherited user id.
 */
package services.sleep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;

import services.common.AbstractUserCustomizable;
import services.common.ValidatedEntity;

@DatabaseTable(tableName = "c")
public class SleepHabit extends AbstractUserCustomizable<SleepHabit> implements Serializable {

	private static final long serialVersionUID = 7573866797690278351L;
	
	/**
	 * The attribute names are the error keys used by validate; the column names below are what the
	 * table stores.
	 */
	public static final String SLEEP_HOUR_ATTRIBUTE_NAME = "sleepHour";
	public static final String SLEEP_MINUTE_ATTRIBUTE_NAME = "sleepMinute";
	public static final String AWAKE_HOUR_ATTRIBUTE_NAME = "awakeHour";
	public static final String AWAKE_MINUTE_ATTRIBUTE_NAME = "awakeMinute";
	public static final String AWAKE_HOUR_COLUMN_NAME = "c";
	public static final String AWAKE_MINUTE_COLUMN_NAME = "d";
	public static final String DEVICE_ID_COLUMN_NAME = "f";
	public static final String SLEEP_DETECTION_COLUMN_NAME = "e";
	public static final String SLEEP_HOUR_COLUMN_NAME = "a";
	public static final String SLEEP_MINUTE_COLUMN_NAME = "b";
	
	
	/**
	 * Inclusive bounds used by validate and formatted into VALUE_OUT_OF_RANGE_ERROR_MESSAGE; for
	 * hours the message reads value must be between 0 and 23.
	 */
	public static final int MIN_ALLOWED_HOUR = 0;
    public static final int MAX_ALLOWED_HOUR = 23;
    public static final int MIN_ALLOWED_MINUTE = 0;
    public static final int MAX_ALLOWED_MINUTE = 59;
	public static final String VALUE_OUT_OF_RANGE_ERROR_MESSAGE = "value must be between %d and %d";

	@DatabaseField(canBeNull = false, columnName = SLEEP_HOUR_COLUMN_NAME)
	private int sleepHour;
	
	@DatabaseField(canBeNull = false, columnName = SLEEP_MINUTE_COLUMN_NAME)
	private int sleepMinute;

	@DatabaseField(canBeNull = false, columnName = AWAKE_HOUR_COLUMN_NAME)
	private int awakeHour;

	@DatabaseField(canBeNull = false, columnName = AWAKE_MINUTE_COLUMN_NAME)
	private int awakeMinute;

	@DatabaseField(canBeNull = false, columnName = SLEEP_DETECTION_COLUMN_NAME)
	private boolean automaticSleepDetection;

	@DatabaseField(columnName = DEVICE_ID_COLUMN_NAME)
	private String deviceId;
	
	/**
	 * Starts all four time fields at -1, outside the allowed ranges, so a habit built this way
	 * fails validate until each time is set.
	 */
	public SleepHabit() {
		super();
		awakeHour = -1;
        awakeMinute = -1;
        sleepHour = -1;
        sleepMinute = -1;
	}

	/**
	 * Sets every field except deviceId, which stays null.
	 */
	public SleepHabit(long userId, boolean automaticSleepDetection, int sleepHour, int sleepMinute, int awakeHour,
			          int awakeMinute) {
	    super(null, Long.valueOf(userId));
		this.automaticSleepDetection = automaticSleepDetection;
		this.sleepHour = sleepHour;
		this.sleepMinute = sleepMinute;
		this.awakeHour = awakeHour;
		this.awakeMinute = awakeMinute;
	}

	/**
	 * Checks each time field on its own and collects every failure rather than stopping at the
	 * first; a sleepHour of 24 and an awakeMinute of -5 give two errors. It never compares bedtime
	 * with wake-up, so equal times pass.
	 */
	public static ValidatedEntity<SleepHabit> validate(SleepHabit sleepHabit) {
		ValidatedEntity<SleepHabit> validatedEntity = new ValidatedEntity<SleepHabit>(sleepHabit);
		if (sleepHabit.getSleepHour() > MAX_ALLOWED_HOUR || sleepHabit.getSleepHour() < MIN_ALLOWED_HOUR) {
			validatedEntity.addError(SLEEP_HOUR_ATTRIBUTE_NAME,
					String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_HOUR, MAX_ALLOWED_HOUR));
		}

		if (sleepHabit.getSleepMinute() > MAX_ALLOWED_MINUTE || sleepHabit.getSleepMinute() < MIN_ALLOWED_MINUTE) {
			validatedEntity.addError(SLEEP_MINUTE_ATTRIBUTE_NAME,
					String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_MINUTE, MAX_ALLOWED_MINUTE));
		}

		if (sleepHabit.getAwakeHour() > MAX_ALLOWED_HOUR || sleepHabit.getAwakeHour() < MIN_ALLOWED_HOUR) {
			validatedEntity.addError(AWAKE_HOUR_ATTRIBUTE_NAME,
					String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_HOUR, MAX_ALLOWED_HOUR));
		}

		if (sleepHabit.getAwakeMinute() > MAX_ALLOWED_MINUTE || sleepHabit.getAwakeMinute() < MIN_ALLOWED_MINUTE) {
			validatedEntity.addError(AWAKE_MINUTE_ATTRIBUTE_NAME,
					String.format(VALUE_OUT_OF_RANGE_ERROR_MESSAGE, MIN_ALLOWED_MINUTE, MAX_ALLOWED_MINUTE));
		}

		return validatedEntity;
	}

	public int getAwakeHour() {
		return awakeHour;
	}

	public int getAwakeMinute() {
		return awakeMinute;
	}
	
	public Calendar getAwakeTimeCalendar() {
		// Uses today's date in the default time zone. Calendar is lenient by default, so
		// out-of-range values roll over instead of throwing: the -1 defaults give 22:59 on the
		// previous day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, getAwakeHour());
	    calendar.set(Calendar.MINUTE, getAwakeMinute());
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getSleepHour() {
		return sleepHour;
	}

	public int getSleepMinute() {
		return sleepMinute;
	}
	
	public Calendar getSleepTimeCalendar() {
		Calendar calendar = Calendar.getInstance();
		Calendar awakeTimeCalendar = getAwakeTimeCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, getSleepHour());
	    calendar.set(Calendar.MINUTE, getSleepMinute());
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    // sleep time after the awake time belongs to the previous day
	    if (calendar.after(awakeTimeCalendar)) {
	    	// Example: bedtime 23:30 and wake-up 07:00 give today 23:30, which is after today
	    	// 07:00, so it moves to yesterday 23:30, while a bedtime of 01:00 stays today. Equal
	    	// times are not after one another, so that bedtime stays on the same instant as
	    	// wake-up.
	    	calendar.add(Calendar.DATE, -1);
	    }
	    return calendar;
	}

	public boolean isAutomaticSleepDetection() {
		return this.automaticSleepDetection;
	}

	public void setAutomaticSleepDetection(boolean automaticSleepDetection) {
		this.automaticSleepDetection = automaticSleepDetection;
	}

	public void setAwakeHour(int awakeHour) {
		this.awakeHour = awakeHour;
	}

	public void setAwakeMinute(int awakeMinute) {
		this.awakeMinute = awakeMinute;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setSleepHour(int sleepHour) {
		this.sleepHour = sleepHour;
	}
	
	public void setSleepMinute(int sleepMinute) {
		this.sleepMinute = sleepMinute;
	}

	@Override
	public String toString() {
		return "SleepHabit{" +
				"awakeHour=" + awakeHour +
				", awakeMinute=" + awakeMinute +
				", sleepHour=" + sleepHour +
				", sleepMinute=" + sleepMinute +
				", automaticSleepDetection=" + automaticSleepDetection +
				", deviceId='" + deviceId + '\'' +
				"} " + super.toString();
	}

	@Override
	public int deepHashCode() {
		// Starts from 1 and ignores the base hash apart from the user id, mirroring deepEquals,
		// which never calls the base comparison.
		final int prime = 31;
		int result = 1;
		result = prime * result + (automaticSleepDetection ? 1231 : 1237);
		result = prime * result + awakeHour;
		result = prime * result + awakeMinute;
		result = prime * result + sleepHour;
		result = prime * result + sleepMinute;
		result = prime * result + ((getUserId() == null) ? 0 : getUserId().hashCode());
		result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
		return result;
	}

	/**
	 * Compares the same values that deepHashCode mixes in. Unlike SleepEvent, it returns true
	 * without consulting the base class, so other inherited state does not affect equality.
	 */
	@Override
	public boolean deepEquals(SleepHabit obj) {
		if (obj == this) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (automaticSleepDetection != obj.automaticSleepDetection) {
			return false;
		}
		
		if (awakeHour != obj.awakeHour) {
			return false;
		}
		
		if (awakeMinute != obj.awakeMinute) {
			return false;
		}
		
		if (sleepHour != obj.sleepHour) {
			return false;
		}
		
		if (sleepMinute != obj.sleepMinute) {
			return false;
		}
		
		if (getUserId() == null) {
			if (obj.getUserId() != null) {
				return false;
			}
		} else if (!getUserId().equals(obj.getUserId())) {
			return false;
		}
		
		if (deviceId == null) {
			if (obj.deviceId != null) {
				return false;
			}
		} else if (!deviceId.equals(obj.deviceId)) {
			return false;
		}
		
		return true;
	}

}
