package services.sleep.reports;

import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport;

/**
 * The sleep duration report is the sleep-migraine correlation report under the name the reports
 * screens use: average sleep before a migraine and on normal nights, in milliseconds.
 */
public class SleepDurationReport extends SleepMigraineCorrelationReport {

  /**
   * The average sleep per night, in milliseconds: the builder gives no migraines, so every sleep
   * counts as a normal night.
   */
  public Long getAverageSleepDuration() {
    return getAvgSleepNormalNight();
  }
}
