/*
 * Holds two average sleep durations in milliseconds, one for sleeps before a migraine and one for
 * other nights, as filled in by SleepMigraineCorrelationReportBuilder.
 */
package com.garbenor.service.migraine.reports;

public class SleepMigraineCorrelationReport {

  /**
   * Both averages stay at -1 until set, while the builder sets them to 0 before it computes
   * anything.
   */
  private Long avgSleepBeforeMigraine = -1l;
  private Long avgSleepNormalNight = -1l;

  public Long getAvgSleepBeforeMigraine() {
    return avgSleepBeforeMigraine;
  }

  public Long getAvgSleepNormalNight() {
    return avgSleepNormalNight;
  }

  public void setAvgSleepBeforeMigraine(Long avgSleepBeforeMigraine) {
    this.avgSleepBeforeMigraine = avgSleepBeforeMigraine;
  }

  public void setAvgSleepNormalNight(Long avgSleepNormalNight) {
    this.avgSleepNormalNight = avgSleepNormalNight;
  }
}
