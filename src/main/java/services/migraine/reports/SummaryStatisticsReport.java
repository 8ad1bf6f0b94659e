/*
 * Holds the summary statistics of a period: the number of events, their average duration, and the
 * counts of days with and without an attack.
 */
package services.migraine.reports;

import java.io.Serializable;

public class SummaryStatisticsReport implements Serializable {
	private static final long serialVersionUID = -854211236726039176L;

	private int attackDays;
	private int attackFreeDays;
	/**
	 * Milliseconds as its builder computes them; stays 0 when there are no events.
	 */
	private long averageDuration;
	private int count;

	public SummaryStatisticsReport() {

	}

	/**
	 * Leaves both day counts at 0; they are set separately.
	 */
	public SummaryStatisticsReport( int count, long averageDuration ) {
		this.averageDuration = averageDuration;
		this.count = count;
	}

	public int getAttackDays() {
		return attackDays;
	}

	public int getAttackFreeDays() {
		return attackFreeDays;
	}

	public long getAverageDuration() {
		return averageDuration;
	}

	public int getCount() {
		return count;
	}

	public void setAttackDays( int attackDays ) {
		this.attackDays = attackDays;
	}

	public void setAttackFreeDays( int attackFreeDays ) {
		this.attackFreeDays = attackFreeDays;
	}

	public void setAverageDuration( long averageDuration ) {
		this.averageDuration = averageDuration;
	}

	public void setCount( int count ) {
		this.count = count;
	}
}
