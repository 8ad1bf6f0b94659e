/*
 * Lists the available reports, pairing each with a builder instance and the class of the result it
 * produces.
 */
package services.migraine.reports;

import java.util.List;

public enum ReportType {
    MENSTRUAL_CYCLE_REPORT(new MenstrualCycleReportBuilder(), MenstrualCycleReport.class),
    /**
     * List-valued reports record List.class because generic element types are erased at run time.
     */
    RELIEF_SCALE_REPORT(new ReliefScaleReportBuilder<>(), List.class),
    SUMMARY_STATISTICS_REPORT(new SummaryStatisticsReportBuilder(), SummaryStatisticsReport.class),
    MEDICATION_DOSAGE_REPORT(new MedicationDosageReportBuilder<>(), List.class),
    TIME_SUMMARY_REPORT(new TimeSummaryReportBuilder(), TimeSummaryReport.class),
    PAIN_INTENSITY_REPORT(new PainIntensityReportBuilder(), PainIntensityReport.class),
    TOP_PAIN_TRIGGERS_REPORT(new PainTriggersReportBuilder<>(), List.class),
    TOP_SYMPTOMS_REPORT(new SymptomsReportBuilder<>(), List.class),
    TOP_LOCATIONS_REPORT(new LocationReportBuilder<>(), List.class),
    TOP_AURA_REPORT(new AuraReportBuilder<>(), List.class)
    ;

    /**
     * One builder per constant is created when the enum loads, and it is reused for every report
     * of that type.
     */
    public final ReportBuilder<?> builder;
    public final Class<?> reportClass;

    ReportType(ReportBuilder<?> reportBuilder, Class<?> reportClazz) {
        this.builder = reportBuilder;
        this.reportClass = reportClazz;
    }
}
