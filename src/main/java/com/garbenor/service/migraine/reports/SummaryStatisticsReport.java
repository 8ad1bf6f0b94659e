/*
 * Holds the number of events and their average duration in milliseconds.
 */
package com.garbenor.service.migraine.reports;

import java.io.Serializable;

public class SummaryStatisticsReport implements Serializable {

	private static final long serialVersionUID = -854211236726039176L;
	
	/**
	 * SummaryStatisticsReportBuilder first stores a running total here and then replaces it with
	 * the mean.
	 */
	private long averageDuration;
	private int count;
	
	public SummaryStatisticsReport() {
	}
	
	public SummaryStatisticsReport(int count, long avgDuration) {
		this.averageDuration = avgDuration;
		this.count = count;
	}

	public long getAverageDuration() {
		return averageDuration;
	}

	public void setAverageDuration(long averageDuration) {
		this.averageDuration = averageDuration;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
