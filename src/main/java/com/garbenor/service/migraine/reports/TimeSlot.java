/*
 * Divides the day into eight three-hour slots. overlaps checks whether a time range meets the slot
 * on the calendar day of the range's start or of its end, using that calendar's own time zone.
 * Ranges of 24 hours or more match every slot.
 */
package com.garbenor.service.migraine.reports;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public enum TimeSlot {
	_0_3(0,3), _3_6(3,6), _6_9(6,9),
	_9_12(9,12), _12_15(12, 15), _15_18(15, 18),
	/**
	 * The last slot ends at hour 0, which getExactHour moves to the following midnight.
	 */
	_18_21(18,21), _21_0(21,0);
	
	public final int startHour;
	public final int endHour;
	
	TimeSlot(int startHour, int endHour){
		this.startHour = startHour;
		this.endHour = endHour;
	}
	
	public boolean overlaps(Calendar cal1, Calendar cal2) {
		// a range of a full day or more covers every slot
		if(cal2.getTime().getTime() - cal1.getTime().getTime() >= 86400000L) 
			return true;
		
		// First it places the slot on the start day, then on the end day, so a range crossing
		// midnight is tested against both days.
		boolean res = dateRangesAreOverlaping(getExactHour(cal1, startHour), 
				getExactHour(cal1, endHour), cal1, cal2);
		if (!res)
			res = dateRangesAreOverlaping(getExactHour(cal2, startHour),
				getExactHour(cal2, endHour), cal1, cal2);
		return res;
	}
	
	/**
	 * A null bound counts as open. Because the comparisons are strict, ranges that only touch do
	 * not overlap; for example, slot 3–6 against 6:00–7:00 fails, since 6:00 is not after 6:00.
	 */
	public static boolean dateRangesAreOverlaping(Calendar left1, Calendar right1, Calendar left2, Calendar right2) {
		if(right1 == null || left2 == null || right1.after(left2)) {
			if(left1 == null || right2 == null || left1.before(right2)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean dateRangesAreOverlaping(Date left1, Date right1, Date left2, Date right2) {
		if(right1 == null || left2 == null || right1.after(left2)) {
			if(left1 == null || right2 == null || left1.before(right2)) {
				return true;
			}
		}
		return false;
	}
	
	private Calendar getExactHour(Calendar date, int hour) {
		// Switching to the input's zone before setting fields makes the hour apply in that zone.
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		result.setTimeZone(date.getTimeZone());
		result.setTime(date.getTime());
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		result.set(Calendar.HOUR_OF_DAY, hour);
		if(this.startHour == 21 && hour == 0) { // the last slot ends at midnight of the next day
			result.add(Calendar.DATE, 1);
		}
		return result;
	}
}
