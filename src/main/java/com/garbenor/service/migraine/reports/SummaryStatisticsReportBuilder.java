/*
 * Counts the events and averages their durations into a SummaryStatisticsReport.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;

import java.util.Collection;

public class SummaryStatisticsReportBuilder implements ReportBuilder<SummaryStatisticsReport> {

	private static final SummaryStatisticsReportBuilder _instance = new SummaryStatisticsReportBuilder();

	public static SummaryStatisticsReportBuilder getBuilder() {
		return _instance;
	}

	private SummaryStatisticsReportBuilder() {
	}
	
	@Override
	public SummaryStatisticsReport build(Collection<MigraineEvent> events) {
		SummaryStatisticsReport ssa = new SummaryStatisticsReport();
		for (MigraineEvent me : events) {
			ssa.setCount(ssa.getCount() + 1);
			// The duration field holds the running sum of end minus start, in milliseconds, until
			// the loop ends.
			ssa.setAverageDuration(ssa.getAverageDuration() + me.getEndTime().getTime() - me.getStartTime().getTime());
		}
		if(ssa.getCount() > 0)
			ssa.setAverageDuration(ssa.getAverageDuration() / ssa.getCount());
		// An empty collection yields null rather than a zero report.
		return ssa.getCount() > 0 ? ssa : null;
	}

}
