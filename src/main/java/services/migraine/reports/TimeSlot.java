/*
 * Splits the day into four six-hour slots and finds the slot a calendar's time falls in, judged in
 * that calendar's own time zone; it also checks whether two date ranges overlap.
 */
package services.migraine.reports;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public enum TimeSlot {
	_0_6(0, 6),
	_6_12(6, 12),
	_12_18(12, 18),
	/**
	 * An end hour of 0 here means midnight of the following day, which getExactHour adds.
	 */
	_18_0(18, 0);


	public final int startHour;
	public final int endHour;

	private TimeSlot(int startHour, int endHour) {
		this.startHour = startHour;
		this.endHour = endHour;
	}

	/**
	 * Comparisons are strict, so two ranges that only touch, one ending exactly when the other
	 * starts, do not count as overlapping.
	 */
	public static boolean dateRangesAreOverlaping(Date rangeOneStart, Date rangeOneEnd, Date rangeTwoStart, Date rangeTwoEnd) {
		// A null boundary leaves that side of the check open
		return (rangeOneEnd == null || rangeTwoStart == null || rangeOneEnd.after(rangeTwoStart))
				&& (rangeOneStart == null || rangeTwoEnd == null || rangeOneStart.before(rangeTwoEnd));
	}

	private Calendar getExactHour(Calendar cal, int hour) {
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		result.setTimeZone(cal.getTimeZone());
		result.setTime(cal.getTime());
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		result.set(Calendar.HOUR_OF_DAY, hour);

		if (startHour == TimeSlot._18_0.startHour && hour == 0) {
			result.add(Calendar.DAY_OF_MONTH, 1);
		}

		return result;
	}

	public static TimeSlot getTimeSlot (Calendar cal) {
		for (TimeSlot slot:TimeSlot.values()) {
			Calendar slotStartTime = slot.getExactHour(cal, slot.startHour);
			Calendar slotEndTime = slot.getExactHour(cal, slot.endHour);
			// The start is inclusive and the end exclusive: 6:00 falls in _6_12, and 19:30 falls
			// in _18_0, whose end is the next day's 00:00.
			if (!cal.before(slotStartTime) && cal.before(slotEndTime)) {
				return slot;
			}
		}

		return null;
	}
}
