/*
 * Builds the time summary for a set of migraine events. It counts each event in the six-hour slot
 * where it started, and also gives the total and how many events started on a Saturday or Sunday,
 * both read from each event's start calendar in its own zone.
 */
package services.migraine.reports;

import com.google.common.collect.TreeMultiset;
import com.google.common.collect.SortedMultiset;

import java.util.Calendar;
import java.util.Collection;

import services.migraine.MigraineEvent;

public class TimeSummaryReportBuilder implements ReportBuilder<TimeSummaryReport> {

	@Override
	public TimeSummaryReport build (Collection<MigraineEvent> migraineEvents, long startTimeStamp, long endTimeStamp,int page, int pageSize) {
		// A TreeMultiset of an enum keeps the slots in declaration order, from _0_6 to _18_0.
		SortedMultiset<TimeSlot> timeSlots = TreeMultiset.create();

		int weekendCount = 0;
		
		for(MigraineEvent event:migraineEvents) {
			Calendar cal = event.getEventStartTimeZoneCalendar();
			timeSlots.add(TimeSlot.getTimeSlot(cal));
			
			cal = getDay(cal);
			if (isWeekend(cal)) {
				weekendCount++;
			}
		}
		
		TimeSummaryReport result = new TimeSummaryReport();
		result.setTotalCount(migraineEvents.size());
		result.setWeekendCount(weekendCount);
		result.setTimeSlots(timeSlots);		
		
		// With no events the result is null, not a report of zeros.
		return migraineEvents.isEmpty()?null:result;
	}
	
	private Calendar getDay(Calendar cal) {
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);	
		
		return cal;
	}	
	
	private static boolean isWeekend(Calendar day) {
		int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
	}
}
