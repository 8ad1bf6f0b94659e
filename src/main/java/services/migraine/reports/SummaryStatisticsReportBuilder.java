/*
 * Computes, for a time range, the number of events, their mean duration, and how many days in the
 * range overlap at least one event. Each end of the range becomes a calendar in a fixed GMT-based
 * zone with the given offset, and a day list is derived from the two calendars. Each event marks
 * every day it overlaps, and its duration is then added to a running total.
 */
package services.migraine.reports;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import services.migraine.MigraineEvent;

import utils.DateUtils2;

public class SummaryStatisticsReportBuilder implements ReportBuilder<SummaryStatisticsReport> {

    @Override
    public SummaryStatisticsReport build(Collection<MigraineEvent> events, long startTime, long endTime,
            int startTimeZoneOffset, int endTimeZoneOffset) {
        Calendar startCalendar = getCalendarWithTimestampAndTimeZoneOffset(startTime, startTimeZoneOffset);
        Calendar endCalendar = getCalendarWithTimestampAndTimeZoneOffset(endTime, endTimeZoneOffset);

        List<Calendar> days = DateUtils2.getDaysBetweenDates(startCalendar, endCalendar);
        List<Boolean> attackFreeDays = new ArrayList<Boolean>();
        for (Calendar c : days) {
            attackFreeDays.add(true);
        }

        SummaryStatisticsReport summaryStatisticsReport = new SummaryStatisticsReport();
        long totalDuration = 0;

        for (MigraineEvent event : events) {

            // Day i is an attack day when it starts no later than the event ends and the next day
            // starts after the event begins, so an event from 23:00 to 01:00 marks both days. An
            // event with no end marks its start day and every later day in the list.
            for (int i = 0; i < days.size(); i++) {
                Date currentDate = days.get(i).getTime();

                Calendar currentDayCalendar = (Calendar) days.get(i).clone();
                currentDayCalendar.add(Calendar.DATE, 1);

                Date nextDate = currentDayCalendar.getTime();
                if ((event.getEndTime() == null || currentDate.getTime() <= event.getEndTime().getTime())
                        && nextDate.getTime() > event.getStartTime().getTime()) {
                    attackFreeDays.set(i, false);
                }
            }

            // An open event counts up to the end of the range, so one starting 2 hours before the
            // range end adds 7,200,000 ms.
            totalDuration += (event.getEndTime() == null ? endCalendar.getTimeInMillis() : event.getEndTime().getTime())
                    - event.getStartTime().getTime();
        }

        summaryStatisticsReport.setCount(events.size());

        int daysWithoutAttacks = Collections.frequency(attackFreeDays, true);
        summaryStatisticsReport.setAttackDays(attackFreeDays.size() - daysWithoutAttacks);
        summaryStatisticsReport.setAttackFreeDays(daysWithoutAttacks);

        if (summaryStatisticsReport.getCount() > 0) {
            // This is integer division of milliseconds; with no events the division is skipped and
            // the average stays 0.
            summaryStatisticsReport.setAverageDuration(totalDuration / summaryStatisticsReport.getCount());
        }

        return summaryStatisticsReport;
    }

    /**
     * The offset is in milliseconds, as TimeZone.setRawOffset expects it. GMT has no daylight
     * saving, so the resulting zone is a fixed offset.
     */
    private Calendar getCalendarWithTimestampAndTimeZoneOffset(long timestamp, int timeZoneOffset) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("GMT");
        tz.setRawOffset(timeZoneOffset);
        calendar.setTimeZone(tz);
        calendar.setTimeInMillis(timestamp);

        return calendar;
    }
}
