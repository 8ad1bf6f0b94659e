/*
 * Computes, over a collection of migraine events, the fraction of events with a recorded
 * menstrual-cycle status that are YES and the fraction that are SOON. Callers reach the one shared
 * instance through getBuilder, and the private constructor prevents any others from being created.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MenstrualCycleStatus;
import com.garbenor.service.migraine.MigraineEvent;

import java.util.Collection;

public class MenstrualCycleReportBuilder implements ReportBuilder<MenstrualCycleReport> {
    
    private static final MenstrualCycleReportBuilder _instance = new MenstrualCycleReportBuilder();

    public static final MenstrualCycleReportBuilder getBuilder() {
        return _instance;
    }

    private MenstrualCycleReportBuilder() {
    }
    @Override
    public MenstrualCycleReport build(Collection<MigraineEvent> events) {
        // Events whose status is null are left out of total, so both fractions are taken only over
        // events that have a status; for example, statuses YES, SOON, null and one other status
        // give total 3, with yes 1/3 and soon 1/3.
        int soonCounter = 0;
        int yesCounter = 0;
        int total = 0;
        for(MigraineEvent event : events){
            if(event.getMenstrualCycleStatus() != null){
                total++;
                if(event.getMenstrualCycleStatus() == MenstrualCycleStatus.YES)
                    yesCounter++;
                soonCounter = event.getMenstrualCycleStatus() == MenstrualCycleStatus.SOON ? soonCounter+1 : soonCounter;
            }
        }
        
        // When no event has a status, the result is null rather than a report with 0/0 fractions,
        // so callers must check for null.
        return total > 0 ?
                new MenstrualCycleReport((double)soonCounter/(double)total, (double)yesCounter/(double)total) :
                null;
    }
}
