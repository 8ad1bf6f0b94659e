package sleepreports;

import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReportBuilder;

import java.util.ArrayList;
import java.util.List;

import services.sleep.SleepEvent;
import services.sleep.SleepHabit;
import services.sleep.reports.SleepDurationReport;

/**
 * Builds the sleep duration report from the recorded sleeps alone: with no migraines given, every
 * sleep counts as a normal night, averaged per distinct end day as in the correlation report.
 * Returns null when there are no sleeps.
 */
public class SleepDurationReportBuilder {

  public SleepDurationReport buildReport(List<SleepEvent> sleeps, SleepHabit sleepHabit) {
    SleepMigraineCorrelationReport correlation = new SleepMigraineCorrelationReportBuilder()
        .build(sleeps == null ? null : new ArrayList<>(sleeps), new ArrayList<>(), System.currentTimeMillis());
    if (correlation == null) {
      return null;
    }
    SleepDurationReport report = new SleepDurationReport();
    report.setAvgSleepBeforeMigraine(correlation.getAvgSleepBeforeMigraine());
    report.setAvgSleepNormalNight(correlation.getAvgSleepNormalNight());
    return report;
  }
}
