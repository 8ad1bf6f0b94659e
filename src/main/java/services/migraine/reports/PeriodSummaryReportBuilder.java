/*
 * Builds one period summary by running the pain-intensity and summary-statistics builders over the
 * same events and range, then copying selected values into a single report. Both builders can be
 * injected. The no-argument constructor creates default instances.
 */
package services.migraine.reports;

import java.util.Collection;

import services.migraine.MigraineEvent;

public class PeriodSummaryReportBuilder implements ReportBuilder<PeriodSummaryReport> {

    private final PainIntensityReportBuilder painIntensityReportBuilder;
    private final SummaryStatisticsReportBuilder summaryStatisticsReportBuilder;

    public PeriodSummaryReportBuilder() {
        this(new PainIntensityReportBuilder(), new SummaryStatisticsReportBuilder());
    }

    public PeriodSummaryReportBuilder(PainIntensityReportBuilder painIntensityReportBuilder,
            SummaryStatisticsReportBuilder summaryStatisticsReportBuilder) {
        this.painIntensityReportBuilder = painIntensityReportBuilder;
        this.summaryStatisticsReportBuilder = summaryStatisticsReportBuilder;
    }

    @Override
    public PeriodSummaryReport build(Collection<MigraineEvent> events, long startTime, long endTime,
            int startTimeZoneOffset, int endTimeZoneOffset) {
        // The intensity builder returns null for an empty event list, so its result is checked
        // below; the statistics result is used directly.
        PainIntensityReport painIntensityReport = painIntensityReportBuilder.build(events, startTime, endTime,
                startTimeZoneOffset, endTimeZoneOffset);
        SummaryStatisticsReport summaryStatisticsReport = summaryStatisticsReportBuilder.build(events, startTime, endTime,
                startTimeZoneOffset, endTimeZoneOffset);

        PeriodSummaryReport periodSummaryReport = new PeriodSummaryReport();
        periodSummaryReport.setAttackDays(summaryStatisticsReport.getAttackDays());
        periodSummaryReport.setAttackFreeDays(summaryStatisticsReport.getAttackFreeDays());
        // The statistics count is the number of events passed in, which the summary stores as
        // attacks.
        periodSummaryReport.setAttacks(summaryStatisticsReport.getCount());
        periodSummaryReport.setAverageDuration(summaryStatisticsReport.getAverageDuration());

        // Without an intensity report, the average pain intensity keeps its default of 0.
        if (painIntensityReport != null) {
            periodSummaryReport.setAveragePainIntensity(painIntensityReport.getAvg());
        }

        return periodSummaryReport;
    }
}
