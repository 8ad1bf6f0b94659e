/*
 * Pairs each report kind with its shared builder and the class of the report it yields. Reports
 * that produce ranked lists declare List.class.
 */
package com.garbenor.service.migraine.reports;

import java.util.List;

public enum ReportType {
  MENSTRUAL_CYCLE_REPORT(MenstrualCycleReportBuilder.getBuilder(), MenstrualCycleReport.class), 
  TOP_PAIN_TRIGGERS_REPORT(PainTriggersReportBuilder.getBuilder(), List.class), 
  HELPFUL_RELIEF_ACTIONS_REPORT(ReliefActionsReportRecordBuilder.getBuilder(), List.class), 
  SUMMARY_STATISTICS_REPORT(SummaryStatisticsReportBuilder.getBuilder(), SummaryStatisticsReport.class), 
  TIME_SUMMARY_REPORT(TimeSummaryReportBuilder.getBuilder(), TimeSummaryReport.class),
  PAIN_INTENSITY_REPORT(PainIntensityReportBuilder.getBuilder(), PainIntensityReport.class),
  TOP_SYMPTOMS_REPORT(SymptomsReportBuilder.getBuilder(), List.class);
  
  /**
   * Each builder comes from a static getBuilder call, so every report kind reuses a single
   * instance.
   */
  public final ReportBuilder<?> builder;
  public final Class<?> reportClass;
  
  ReportType(ReportBuilder<?> builder, Class<?> reportClass) {
    this.builder = builder;
    this.reportClass = reportClass;
  }
}
