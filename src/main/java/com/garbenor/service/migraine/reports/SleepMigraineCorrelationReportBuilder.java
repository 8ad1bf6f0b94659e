/*
 * Splits sleep events into sleeps followed by a migraine and normal nights, then averages the
 * total sleep time of each group per distinct day. Each sleep is compared with the migraines in
 * start order, with all times cut to the minute via DateUtils2, to decide whether to skip it,
 * count it as a before-migraine sleep or count it as normal.
 */
package com.garbenor.service.migraine.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.event.Event;
import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

import utils.DateUtils2;

public class SleepMigraineCorrelationReportBuilder {

  /**
   * 24 h in milliseconds, which is 86,400,000; a migraine that starts within this window after a
   * sleep ends marks that sleep as before a migraine.
   */
  final static long BEFORE_A_MIGRAINE_THRESHOLD = 24l * 60l * 60l * 1000l; // sleep [threshold] before beginning of migraine
  
  /**
   * Changes the caller's objects: both lists are sorted in place, and migraines without an end
   * time get defaultSleepEndTime written into them.
   */
  public SleepMigraineCorrelationReport build(List<SleepEvent> sleeps, List<MigraineEvent> nonAuraMigraines, long defaultSleepEndTime) {
    // No sleeps gives null rather than a report of zeros, while a null migraine list is treated as
    // empty, so every sleep then counts as a normal night.
    if (sleeps == null || sleeps.isEmpty()) {
      return null;
    }

    if (nonAuraMigraines == null) {
      nonAuraMigraines = new ArrayList<>();
    }
    for (Event e : nonAuraMigraines) {
      if (e.getEndTime() == null) {
        e.setEndTime(new Date(defaultSleepEndTime));
      }
    }

    // Sorting by start time makes the inner loop meet earlier migraines first, which decides which
    // match wins when several overlap a sleep.
    Collections.sort(nonAuraMigraines, Comparator.comparing(MigraineEvent::getStartTime));
    Collections.sort(sleeps, Comparator.comparing(SleepEvent::getStartTime));

    SleepMigraineCorrelationReport report = new SleepMigraineCorrelationReport();
    report.setAvgSleepBeforeMigraine(0L);
    report.setAvgSleepNormalNight(0L);

    long totalBeforeMigraineSleepTimeInMs = 0;
    Set<Date> beforeMigraineDays = new HashSet<>();
    long totalNormalNightSleepTimeInMs = 0;
    Set<Date> normalNightDays = new HashSet<>();

    for (SleepEvent sleep : sleeps) {
      Date sleepStart = DateUtils2.getMinuteHeadInCurrentTimeZone(sleep.getStartTime());
      Date sleepEnd = DateUtils2.getMinuteHeadInCurrentTimeZone(sleep.getEndTime());

      boolean beforeMigraine = false;
      Date exclusiveEndWithThreshold = new Date(sleepEnd.getTime() + BEFORE_A_MIGRAINE_THRESHOLD);

      boolean ignoreSleepDueToStraddle = false;
      
      for (MigraineEvent nonAuraMigraine : nonAuraMigraines) {
        Date migraineStart = DateUtils2.getMinuteHeadInCurrentTimeZone(nonAuraMigraine.getStartTime());
        Date migraineEnd = DateUtils2.getMinuteHeadInCurrentTimeZone(nonAuraMigraine.getEndTime());

        // First match that lies fully inside a migraine skips the sleep at once. A migraine fully
        // inside the sleep only marks it as skipped and keeps scanning, so a later migraine
        // starting within 24 h of the sleep end can still clear the mark and count the sleep as
        // before a migraine.
        if (DateUtils2.isDateInRange(migraineStart, migraineEnd, sleepStart, true) && DateUtils2.isDateInRange(migraineStart, migraineEnd, sleepEnd, true)) {
          // ignore because the sleep is situated between the migraine start and end
          ignoreSleepDueToStraddle = true;
          break;
        } else if (DateUtils2.isDateInRange(sleepStart, sleepEnd, migraineStart, true) && DateUtils2.isDateInRange(sleepStart, sleepEnd, migraineEnd, true)) {
          // ignore because migraine start and end are situated within the sleep, unless a later migraine follows the sleep
          ignoreSleepDueToStraddle = true;
        } else if (DateUtils2.isDateInRange(sleepStart, sleepEnd, migraineStart, true) || DateUtils2.isDateInRange(sleepEnd, exclusiveEndWithThreshold, migraineStart, true)) {
          // migraine starts situated between the sleep or within BEFORE_A_MIGRAINE_THRESHOLD of the sleep end
          ignoreSleepDueToStraddle = false;
          beforeMigraine = true;
          break;
        }
      }

      if (ignoreSleepDueToStraddle) {
        continue;
      }
      
      // The duration uses the raw start and end, not the minute-truncated ones, so seconds are
      // kept: for example, 22:00:30 to 06:00:00 gives 7 h 59 m 30 s.
      long sleepTime = sleep.getEndTime().getTime() - sleep.getStartTime().getTime();
      if (beforeMigraine) {
        totalBeforeMigraineSleepTimeInMs += sleepTime;
        // Days are keyed by the sleep end's day, so two sleeps ending on the same day share one
        // divisor slot.
        beforeMigraineDays.add(DateUtils2.getDayHeadWithTimezoneOffset(sleep.getEndTime()));
      } else {
        totalNormalNightSleepTimeInMs += sleepTime;
        normalNightDays.add(DateUtils2.getDayHeadWithTimezoneOffset(sleep.getEndTime()));
      }
    }

    if (!beforeMigraineDays.isEmpty()) {
      // Divides by distinct days, not by sleeps: sleeps of 3 h and 5 h ending on the same day give
      // 8 h / 1 = 8 h.
      report.setAvgSleepBeforeMigraine(totalBeforeMigraineSleepTimeInMs / beforeMigraineDays.size());
    }
    if (!normalNightDays.isEmpty()) {
      report.setAvgSleepNormalNight(totalNormalNightSleepTimeInMs / normalNightDays.size());
    }
    return report;
  }
}
