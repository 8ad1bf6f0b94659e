/*
 * Finds the highest, lowest and mean pain intensity over a collection of migraine events, treating
 * an intensity of 0 as unrecorded and skipping it. A shared instance comes from getBuilder, but
 * the public default constructor also allows new instances.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;

import java.util.Collection;

public class PainIntensityReportBuilder implements ReportBuilder<PainIntensityReport> {
	
	private static final PainIntensityReportBuilder _instance = new PainIntensityReportBuilder();

	public static PainIntensityReportBuilder getBuilder() {
		return _instance;
	}

	@Override
	public PainIntensityReport build(Collection<MigraineEvent> events) {
		// An empty collection yields null, but a non-empty collection whose events all have
		// intensity 0 still yields a report.
		if(events.size() == 0)
			return null;
		
		float sum = 0;
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		float avg;
		int nonZeroCount = 0;
		
		for(MigraineEvent e : events){
			if(e.getPainIntensity() == 0)
				continue;
			if(e.getPainIntensity() > max)
				max = e.getPainIntensity();
			if(e.getPainIntensity() < min)
				min = e.getPainIntensity();
			sum += e.getPainIntensity();
			nonZeroCount++;
		}
		
		// With no nonzero event the sentinels stay unchanged, so max is Integer.MIN_VALUE, min is
		// Integer.MAX_VALUE, and avg falls back to sum, which is 0.
		avg = (nonZeroCount != 0) ? sum/(float)nonZeroCount : sum;
		
		return new PainIntensityReport(max, min, avg);
		
	}

}
