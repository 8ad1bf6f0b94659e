/*
 * Serializable result of PeriodsComparisonReportBuilder, holding the two compared PeriodSummary
 * objects and the differences found between them. Each numeric variance is period1's value minus
 * period2's. Boxed types let a field stay null when the builder does not compute it, for example
 * when either period is null or a report needed for that field is missing.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.PatientEventInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A service report comparing two given {@link PeriodSummary} objects.
 */
public class PeriodsComparisonReport implements Serializable {
	private static final long serialVersionUID = 3658610580113070280L;
	private PeriodSummary period1;
	private PeriodSummary period2;
	/**
	 * Event count of period1 minus that of period2; for example, 5 and 3 give 2, while 3 and 5
	 * give -2.
	 */
	private Integer countVariance;
	/**
	 * Difference in average duration, in the same units that
	 * SummaryStatisticsReport.getAverageDuration returns.
	 */
	private Long averageDurationVariance;
	/**
	 * True when both time summaries report the same top time slot.
	 */
	private Boolean sameMostHappenedTimeSlot;
	/**
	 * True when both periods fall on the same side of 0.5 in their weekend share, so 0.3 and 0.45
	 * give true while 0.3 and 0.5 give false.
	 */
	private Boolean sameMostHappenedInWeekdays;
	/**
	 * Top triggers of period1 that are absent from period2's top triggers; an empty list, not
	 * null, if either top triggers report is missing.
	 */
	private List<PainTrigger> newMainTriggers;
	/**
	 * Difference of the YES fractions, set only when both menstrual-cycle reports exist; for
	 * example, 0.5 minus 0.25 gives 0.25.
	 */
	private Double percentageWithMenstrualCycleVariance;
	/**
	 * Difference of the SOON fractions, under the same condition.
	 */
	private Double percentageWithPreMenstrualCycleVariance;
	/**
	 * Relief actions in period1's first helpful relief record that period2's first record lacks;
	 * null unless both relief lists are non-empty.
	 */
	private List<PatientEventInfo<?>> newReliefMethods;
	/**
	 * Duration of period1's first helpful relief record minus period2's, set under the same
	 * condition as newReliefMethods.
	 */
	private Long averageDurationWithReliefVariance;

	public PeriodSummary getPeriod1() {
		return period1;
	}

	public void setPeriod1(PeriodSummary period1) {
		this.period1 = period1;
	}

	public PeriodSummary getPeriod2() {
		return period2;
	}

	public void setPeriod2(PeriodSummary period2) {
		this.period2 = period2;
	}

	public Integer getCountVariance() {
		return countVariance;
	}

	public void setCountVariance(Integer countVariance) {
		this.countVariance = countVariance;
	}

	public Long getAverageDurationVariance() {
		return averageDurationVariance;
	}

	public void setAverageDurationVariance(Long averageDurationVariance) {
		this.averageDurationVariance = averageDurationVariance;
	}

	public Boolean getSameMostHappenedTimeSlot() {
		return sameMostHappenedTimeSlot;
	}

	public void setSameMostHappenedTimeSlot(Boolean sameMostHappenedTimeSlot) {
		this.sameMostHappenedTimeSlot = sameMostHappenedTimeSlot;
	}

	public Boolean getSameMostHappenedInWeekdays() {
		return sameMostHappenedInWeekdays;
	}

	public void setSameMostHappenedInWeekdays(Boolean sameMostHappenedInWeekdays) {
		this.sameMostHappenedInWeekdays = sameMostHappenedInWeekdays;
	}

	public List<PainTrigger> getNewMainTriggers() {
		return newMainTriggers;
	}

	public void setNewMainTriggers(List<PainTrigger> newMainTriggers) {
		this.newMainTriggers = newMainTriggers;
	}

	public Double getPercentageWithMenstrualCycleVariance() {
		return percentageWithMenstrualCycleVariance;
	}

	public void setPercentageWithMenstrualCycleVariance(Double percentageWithMenstrualCycleVariance) {
		this.percentageWithMenstrualCycleVariance = percentageWithMenstrualCycleVariance;
	}

	public Double getPercentageWithPreMenstrualCycleVariance() {
		return percentageWithPreMenstrualCycleVariance;
	}

	public void setPercentageWithPreMenstrualCycleVariance(Double percentageWithPreMenstrualCycleVariance) {
		this.percentageWithPreMenstrualCycleVariance = percentageWithPreMenstrualCycleVariance;
	}

	public List<PatientEventInfo<?>> getNewReliefMethods() {
		return newReliefMethods;
	}

	public void setNewReliefMethods(List<PatientEventInfo<?>> newReliefMethods) {
		this.newReliefMethods = newReliefMethods;
	}

	public Long getAverageDurationWithReliefVariance() {
		return averageDurationWithReliefVariance;
	}

	public void setAverageDurationWithReliefVariance(Long averageDurationWithReliefVariance) {
		this.averageDurationWithReliefVariance = averageDurationWithReliefVariance;
	}

}
