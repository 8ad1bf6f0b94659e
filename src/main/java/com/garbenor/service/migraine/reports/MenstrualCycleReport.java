/*
 * Serializable pair of shares of migraine events by menstrual-cycle status, as produced by
 * MenstrualCycleReportBuilder, which fills each one as a fraction from 0 to 1 rather than scaling
 * it to 100.
 */
package com.garbenor.service.migraine.reports;

import java.io.Serializable;

public class MenstrualCycleReport implements Serializable{
    private static final long serialVersionUID = -1999958610520394209L;
    /**
     * Share of the events with a known status that are SOON; both fields stay 0.0 under the
     * no-argument constructor.
     */
    private double soonPercentage;
    private double yesPercentage;
    
    public MenstrualCycleReport(){}
    public MenstrualCycleReport(double soonPercentage, double yesPercentage){
        this.soonPercentage = soonPercentage;
        this.yesPercentage = yesPercentage;
    }
    
    public double getSoonPercentage() {
        return soonPercentage;
    }
    public void setSoonPercentage(double soonPercentage) {
        this.soonPercentage = soonPercentage;
    }
    public double getYesPercentage() {
        return yesPercentage;
    }
    public void setYesPercentage(double yesPercentage) {
        this.yesPercentage = yesPercentage;
    }

}
