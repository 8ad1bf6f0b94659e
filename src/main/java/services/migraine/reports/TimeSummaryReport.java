/*
 * Result of the time summary report: how many events fell in each time slot, the total event count
 * and the weekend event count, held as a plain serializable bean.
 */
package services.migraine.reports;

import com.google.common.collect.SortedMultiset;

import java.io.Serializable;

public class TimeSummaryReport implements Serializable {

	private static final long serialVersionUID = -2691093139060973282L;

	/**
	 * Each event adds one occurrence of its slot, so the count of a slot is the number of events
	 * in it.
	 */
	private SortedMultiset<TimeSlot> timeSlots;	
	private int totalCount;
	private int weekendCount;	
	
	public SortedMultiset<TimeSlot> getTimeSlots() {
		return timeSlots;
	}

	public int getTotalCount() {
		return totalCount;
	}
	
	public int getWeekendCount() {
		return weekendCount;
	}

	public void setTimeSlots(SortedMultiset<TimeSlot> timeSlots) {
		this.timeSlots = timeSlots;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setWeekendCount(int weekendCount) {
		this.weekendCount = weekendCount;
	}

}
