/*
 * Gathers a date range and the per-period migraine reports into one serializable record, with a
 * no-argument constructor and a getter and setter for each field. PeriodsComparisonReportBuilder
 * reads the summary statistics, time summary, top triggers, menstrual-cycle and helpful relief
 * actions reports when comparing two periods, and from the relief list it reads only the first
 * record.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.util.Tuple;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A record summarising all information about a migraine period.
 */
public class PeriodSummary implements Serializable{

    private static final long serialVersionUID = 7036818864566261125L;
    private Date fromDate;
    private Date toDate;
    /**
     * Must be set on both periods passed to PeriodsComparisonReportBuilder, which reads count and
     * average duration from it directly, as it does for timeSummaryReport.
     */
    private SummaryStatisticsReport summaryStatisticsReport;
    private TimeSummaryReport timeSummaryReport;
    /**
     * Trigger-and-count pairs; the comparison extracts the triggers from all pairs and looks for
     * ones missing from the other period.
     */
    private List<Tuple<PainTrigger,Integer>> topTriggersReport;
    /**
     * May be null, as MenstrualCycleReportBuilder returns when no event has a status; the
     * comparison then leaves its menstrual-cycle fields null.
     */
    private MenstrualCycleReport menstrualCycleReport;
    /**
     * Only the first record's relief actions and duration feed the comparison, and only when both
     * periods have a non-empty list.
     */
    private List<ReliefActionsReportRecord> helpfulReliefActionsReport;
    
    public PeriodSummary(){
        
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public SummaryStatisticsReport getSummaryStatisticsReport() {
        return summaryStatisticsReport;
    }

    public void setSummaryStatisticsReport(SummaryStatisticsReport summaryStatisticsReport) {
        this.summaryStatisticsReport = summaryStatisticsReport;
    }

    public TimeSummaryReport getTimeSummaryReport() {
        return timeSummaryReport;
    }

    public void setTimeSummaryReport(TimeSummaryReport timeSummaryReport) {
        this.timeSummaryReport = timeSummaryReport;
    }

    public List<Tuple<PainTrigger, Integer>> getTopTriggersReport() {
        return topTriggersReport;
    }

    public void setTopTriggersReport(List<Tuple<PainTrigger, Integer>> topTriggersReport) {
        this.topTriggersReport = topTriggersReport;
    }

    public MenstrualCycleReport getMenstrualCycleReport() {
        return menstrualCycleReport;
    }

    public void setMenstrualCycleReport(MenstrualCycleReport menstrualCycleReport) {
        this.menstrualCycleReport = menstrualCycleReport;
    }

    public List<ReliefActionsReportRecord> getHelpfulReliefActionsReport() {
        return helpfulReliefActionsReport;
    }

    public void setHelpfulReliefActionsReport(List<ReliefActionsReportRecord> helpfulReliefActionsReport) {
        this.helpfulReliefActionsReport = helpfulReliefActionsReport;
    }

}
