/*
 * Reports the highest, lowest and mean pain intensity over the events that carry one; the time
 * range and offsets are not used.
 */
package services.migraine.reports;

import java.util.Collection;

import services.migraine.MigraineEvent;

public class PainIntensityReportBuilder implements ReportBuilder<PainIntensityReport> {

    @Override
    public PainIntensityReport build(Collection<MigraineEvent> events, long startTime, long endTime,
            int pStartTimeZoneOffset, int pEndTimeZoneOffset) {
        // An empty event collection gives null rather than a report.
        if (events.size() == 0) {
            return null;
        }

        float total = 0f;
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        int count = 0;

        for (MigraineEvent event : events) {
            if (event.getPainIntensityRelationValue() == null) {
                continue;
            }

            if (event.getPainIntensityRelationValue() > max) {
                max = event.getPainIntensityRelationValue();
            }
            if (event.getPainIntensityRelationValue() < min) {
                min = event.getPainIntensityRelationValue();
            }
            total += event.getPainIntensityRelationValue();

            ++count;
        }

        // If no event had an intensity, count and total are 0, so avg is 0 while max and min keep
        // their starting extremes; intensities 3, 7 and one missing give max 7, min 3, avg 5.
        float avg = count != 0 ? total / count : total;

        return new PainIntensityReport(max, min, avg);
    }

}
