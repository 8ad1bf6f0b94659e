/*
 * Holds the two leading time slots with their percentages and a weekend value. Index 0 is the top
 * slot and index 1 the second.
 */
package com.garbenor.service.migraine.reports;

import java.io.Serializable;

public class TimeSummaryReport implements Serializable {

	private static final long serialVersionUID = -2691093139060973282L;
	
	/**
	 * This array runs in parallel with slotsValues: each slot's percentage is at the same index.
	 */
	private TimeSlot[] topSlots = new TimeSlot[2];
	private double[] slotsValues = new double[2];
	private double weekend;
	
	public TimeSummaryReport() {
	}
	
	public TimeSummaryReport(double weekend, TimeSlot slt1, double val1, TimeSlot slt2, double val2) {
		this.weekend = weekend;
		this.topSlots[0] = slt1;
		this.topSlots[1] = slt2;
		this.slotsValues[0] = val1;
		this.slotsValues[1] = val2;
	}
	
	public double getWeekend() {
		return weekend;
	}
	public void setWeekend(double weekend) {
		this.weekend = weekend;
	}

	/**
	 * Sets the slot and its percentage together so the two arrays stay aligned.
	 */
	public void setTopTimeSlot(TimeSlot value, double percentage) {
		this.topSlots[0] = value;
		this.slotsValues[0] = percentage;
	}

	public void setSecondTimeSlot(TimeSlot value, double percentage) {
		this.topSlots[1] = value;
		this.slotsValues[1] = percentage;
	}
	public TimeSlot getTopTimeSlot() {
		return topSlots[0];
	}

	public double getTopTimeSlotPercentage() {
		return slotsValues[0];
	}

	public TimeSlot getSecondTimeSlot() {
		return topSlots[1];
	}

	public double getSecondSlotTimePercentage() {
		return slotsValues[1];
	}
	
}
