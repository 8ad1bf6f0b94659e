/*
 * Computes what share of migraine events with a recorded menstrual-cycle status had it as yes or
 * as soon; the time range and offsets are not used.
 */
package services.migraine.reports;

import java.util.Collection;

import services.migraine.MenstrualCycleStatus;
import services.migraine.MigraineEvent;

public class MenstrualCycleReportBuilder implements ReportBuilder<MenstrualCycleReport> {

    @Override
    public MenstrualCycleReport build(Collection<MigraineEvent> events, long startTime, long endTime,
            int pStartTimeZoneOffset, int pEndTimeZoneOffset) {
        int withPeriodCount = 0;
        int soonCount = 0;
        int yesCount = 0;
        for (MigraineEvent event : events) {
            // Events without a status are left out of the denominator as well as both counts.
            if (event.getMenstrualCycleStatusRelationValue() == null) {
                continue;
            }

            ++withPeriodCount;

            if (event.getMenstrualCycleStatusRelationValue() == MenstrualCycleStatus.YES) {
                ++yesCount;
            }

            if (event.getMenstrualCycleStatusRelationValue() == MenstrualCycleStatus.SOON) {
                ++soonCount;
            }
        }

        // For example, 4 events with a status, 1 yes and 2 soon, give soon 0.5 and yes 0.25; with
        // no such event the result is null.
        if (withPeriodCount > 0) {
            return new MenstrualCycleReport((double) soonCount / withPeriodCount, (double) yesCount / withPeriodCount);
        } else {
            return null;
        }
    }

}
