/*
 * Compares two PeriodSummary objects into a PeriodsComparisonReport through one shared instance
 * from getBuilder. build fills the report in a fixed sequence: the periods, then counts and
 * durations, time slot and weekday pattern, new top triggers, menstrual-cycle shares, and finally
 * helpful relief actions, with each variance taken as period1 minus period2. The private helpers
 * getNewMainTriggers and getNewReliefMethods both return the items of the first collection that
 * the second does not contain, keeping the first collection's order and duplicates.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.PatientEventInfo;
import com.garbenor.service.migraine.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PeriodsComparisonReportBuilder {
	
	private static final PeriodsComparisonReportBuilder _instance = new PeriodsComparisonReportBuilder();

	public static final PeriodsComparisonReportBuilder getBuilder() {
		return _instance;
	}

	private PeriodsComparisonReportBuilder() {
	}
	
	public PeriodsComparisonReport build(PeriodSummary period1, PeriodSummary period2){
		List<PatientEventInfo<?>> newReliefMethods = null;
		List<PainTrigger> newMainTriggers = null;
		PeriodsComparisonReport report = new PeriodsComparisonReport();
		
		// Whichever periods are non-null are stored, even when the comparison itself cannot run.
		if(period1 != null)
			report.setPeriod1(period1);
		if(period2 != null)
			report.setPeriod2(period2);
		
		// If either period is missing, the report carries only the stored period and every
		// variance stays null.
		if(period1 == null || period2 == null)
			return report;
		
		// Both summary statistics reports and, below, both time summary reports are dereferenced
		// directly, so each period must have them set.
		SummaryStatisticsReport ss1 = period1.getSummaryStatisticsReport();
		SummaryStatisticsReport ss2 = period2.getSummaryStatisticsReport();
		
		report.setCountVariance(ss1.getCount() - ss2.getCount());
		report.setAverageDurationVariance(ss1.getAverageDuration() - ss2.getAverageDuration());
		TimeSummaryReport tsr1 = period1.getTimeSummaryReport();
		TimeSummaryReport tsr2 = period2.getTimeSummaryReport();
		
		report.setSameMostHappenedTimeSlot(tsr1.getTopTimeSlot() == tsr2.getTopTimeSlot());
		// A weekend share below 0.5 counts as mostly weekdays, and the field is true when both
		// periods land on the same side, so a share of exactly 0.5 counts as weekend-leaning.
		report.setSameMostHappenedInWeekdays(
				(tsr1.getWeekend() < 0.5) == (tsr2.getWeekend() < 0.5));
		
		// the triggers of each period's top triggers report
		List<PainTrigger> topTriggers1 = period1.getTopTriggersReport() != null ?
			(List) Tuple.fromTuples(period1.getTopTriggersReport(), period1.getTopTriggersReport().size()) : null;
		List<PainTrigger> topTriggers2 = period2.getTopTriggersReport()!= null ?
			(List) Tuple.fromTuples(period2.getTopTriggersReport(), period2.getTopTriggersReport().size()) : null;
		// This is an empty list, not null, when either period has no top triggers report.
		newMainTriggers = getNewMainTriggers(topTriggers1, topTriggers2);
		report.setNewMainTriggers(newMainTriggers);
		
		MenstrualCycleReport mcr1 = period1.getMenstrualCycleReport();
		MenstrualCycleReport mcr2 = period2.getMenstrualCycleReport();
		
		// Both menstrual fields stay null unless both periods have a menstrual-cycle report, which
		// is null when no event had a status.
		if(mcr1 != null && mcr2 != null){
			report.setPercentageWithMenstrualCycleVariance(mcr1.getYesPercentage() - mcr2.getYesPercentage());
			report.setPercentageWithPreMenstrualCycleVariance(mcr1.getSoonPercentage() - mcr2.getSoonPercentage());
		}
		
		// Only the first record of each relief list is compared, and only when both lists are
		// non-empty; otherwise both relief fields stay null.
		if(period1.getHelpfulReliefActionsReport() != null && !period1.getHelpfulReliefActionsReport().isEmpty() && period2.getHelpfulReliefActionsReport() != null && !period2.getHelpfulReliefActionsReport().isEmpty()){
			newReliefMethods = getNewReliefMethods(
				(period1.getHelpfulReliefActionsReport() == null ? null : period1.getHelpfulReliefActionsReport().get(0).getReliefActions()),
				(period2.getHelpfulReliefActionsReport() == null ? null : period2.getHelpfulReliefActionsReport().get(0).getReliefActions())
			);
			report.setNewReliefMethods(newReliefMethods);
			report.setAverageDurationWithReliefVariance(period1.getHelpfulReliefActionsReport().get(0).getDuration() - period2.getHelpfulReliefActionsReport().get(0).getDuration());
		}
		
		return report;
	}
	
	/**
	 * Membership is tested with contains, so it follows PatientEventInfo.equals; for example,
	 * reliefs1 [A, B] and reliefs2 [B] give [A].
	 */
	private static List<PatientEventInfo<?>> getNewReliefMethods(Collection<PatientEventInfo<?>> reliefs1, Collection<PatientEventInfo<?>> reliefs2){
		List<PatientEventInfo<?>> result = new ArrayList<>();
		for(PatientEventInfo<?> r1 : reliefs1){
			if(!reliefs2.contains(r1))
				result.add(r1);
		}
		return result;
	}
	
	/**
	 * For example, topTriggers1 [a, b, c] and topTriggers2 [b] give [a, c], and a null on either
	 * side gives an empty list.
	 */
	private static List<PainTrigger> getNewMainTriggers(List<PainTrigger> topTriggers1, List<PainTrigger> topTriggers2){
		List<PainTrigger> result = new ArrayList<>();
		if(topTriggers1 == null || topTriggers2 == null)
			return result;
		for(PainTrigger t1 : topTriggers1){
			if(!topTriggers2.contains(t1))
				result.add(t1);
		}
		return result;
	}

}
