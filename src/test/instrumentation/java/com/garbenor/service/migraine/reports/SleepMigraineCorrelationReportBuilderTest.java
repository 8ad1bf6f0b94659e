/*
 * Tests the sleep–migraine correlation builder. It builds sleep events, migraine events and a
 * night habit, then checks the average sleep on migraine and non-migraine days, and checks that
 * the builder returns null when either event list is empty. Each test fills the lists through
 * helpers that wrap entity setters.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.sleep.SleepHabit;
import com.garbenor.service.sleep.SleepEvent;

import testing.support.BaseTestCase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SleepMigraineCorrelationReportBuilderTest extends BaseTestCase {

  private List<SleepEvent> addedSleepEvents = new ArrayList<SleepEvent>();
  private List<MigraineEvent> addedMigraineEvents = new ArrayList<MigraineEvent>();
  private final SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss SSS", Locale.ENGLISH);

  private long expectedAverageSleepWithMigraine = 0L;
  private long expectedAverageSleepWithoutMigraine = 0L;

  @Override
  public void setUp() {
    // Fresh lists and zeroed expectations keep each test from seeing events added by another.
    super.setUp();
    simpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    addedSleepEvents = new ArrayList<SleepEvent>();
    addedMigraineEvents = new ArrayList<MigraineEvent>();

    expectedAverageSleepWithMigraine = 0L;
    expectedAverageSleepWithoutMigraine = 0L;

  }

  /**
   * includeInStats becomes the event's confirmed flag, and the offset is in milliseconds.
   */
  private void createSleepEvents(Date startTime, Date endTime, int gmtOffsetMillis, boolean includeInStats) {
    SleepEvent se = new SleepEvent();
    se.setConfirmed(includeInStats);
    se.setStartTime(startTime);
    se.setEndTime(endTime);
    se.setTimeZone(gmtOffsetMillis);
    addedSleepEvents.add(se);

  }

  /**
   * The habit runs from 22:30 to 06:30.
   */
  private SleepHabit createNormalNightSleepHabit() {
    SleepHabit habit = new SleepHabit();
    habit.setAwakeHour(6);
    habit.setAwakeMinute(30);
    habit.setSleepHour(22);
    habit.setSleepMinute(30);
    return habit;
  }

  private void createMigraineEvents(Date startTime, Date endTime, int gmtOffsetMillis) {
    MigraineEvent me = new MigraineEvent();
    me.setStartTime(startTime);
    me.setEndTime(endTime);
    me.setTimeZone(gmtOffsetMillis);
    addedMigraineEvents.add(me);
  }

  /**
   * There are three migraine episodes and four sleep episode.
   * 
   */
  private void createSleepEventsForMigraineReportTest() {

    // getInstance keeps the current seconds and milliseconds, because only year, month, date, hour
    // and minute are set. The start and end built from the same calendar share those, so the
    // durations come out in whole minutes.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
    cal.set(Calendar.YEAR, 2014);
    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 5);
    cal.set(Calendar.HOUR_OF_DAY, 22);
    cal.set(Calendar.MINUTE, 15);
    Date startTime = cal.getTime();

    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 6);
    cal.set(Calendar.HOUR_OF_DAY, 6);
    cal.set(Calendar.MINUTE, 15);
    Date endTime = cal.getTime();

    // The first sleep runs from 22:15 to 06:15 the next day in Kolkata, which is 8 hours and
    // confirmed. The raw offset of this zone is 5 h 30 min, or 19,800,000 ms.
    createSleepEvents(startTime, endTime, cal.getTimeZone().getRawOffset(), true);

    cal.set(Calendar.YEAR, 2014);
    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 6);
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 15);
    startTime = cal.getTime();

    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 7);
    cal.set(Calendar.HOUR_OF_DAY, 8);
    cal.set(Calendar.MINUTE, 15);
    endTime = cal.getTime();

    // The second sleep runs from 23:15 to 08:15, which is 9 hours, and is passed as not confirmed.
    createSleepEvents(startTime, endTime, cal.getTimeZone().getRawOffset(), false);

    Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));

    cal1.set(Calendar.YEAR, 2014);
    cal1.set(Calendar.MONTH, Calendar.JUNE);
    cal1.set(Calendar.DATE, 9);
    cal1.set(Calendar.HOUR_OF_DAY, 23);
    cal1.set(Calendar.MINUTE, 15);
    startTime = cal1.getTime();

    cal1.set(Calendar.MONTH, Calendar.JUNE);
    cal1.set(Calendar.DATE, 10);
    cal1.set(Calendar.HOUR_OF_DAY, 6);
    cal1.set(Calendar.MINUTE, 15);
    endTime = cal1.getTime();

    // These two sleeps are in Cairo on the same night, both confirmed: 23:15–06:15 and
    // 23:30–06:00.
    createSleepEvents(startTime, endTime, cal1.getTimeZone().getRawOffset(), true);

    cal1.set(Calendar.YEAR, 2014);
    cal1.set(Calendar.MONTH, Calendar.JUNE);
    cal1.set(Calendar.DATE, 9);
    cal1.set(Calendar.HOUR_OF_DAY, 23);
    cal1.set(Calendar.MINUTE, 30);
    startTime = cal1.getTime();

    cal1.set(Calendar.MONTH, Calendar.JUNE);
    cal1.set(Calendar.DATE, 10);
    cal1.set(Calendar.HOUR_OF_DAY, 6);
    cal1.set(Calendar.MINUTE, 0);
    endTime = cal1.getTime();

    createSleepEvents(startTime, endTime, cal1.getTimeZone().getRawOffset(), true);


  }
  
  private void createMigraineEventsForMigraineReportTest() {

    // The first migraine spans two nights, from 22:15 on one date to 06:15 two days later, in
    // Kolkata.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
    cal.set(Calendar.YEAR, 2014);
    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 2);
    cal.set(Calendar.HOUR_OF_DAY, 22);
    cal.set(Calendar.MINUTE, 15);
    Date startTime = cal.getTime();

    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 4);
    cal.set(Calendar.HOUR_OF_DAY, 6);
    cal.set(Calendar.MINUTE, 15);
    
    Date endTime = cal.getTime();
    createMigraineEvents(startTime, endTime, cal.getTimeZone().getRawOffset());
    
    cal.set(Calendar.YEAR, 2014);
    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 6);
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 15);
    startTime = cal.getTime();

    cal.set(Calendar.MONTH, Calendar.JUNE);
    cal.set(Calendar.DATE, 7);
    cal.set(Calendar.HOUR_OF_DAY, 4);
    cal.set(Calendar.MINUTE, 15);
    endTime = cal.getTime();

    // The second migraine runs from 23:15 to 04:15, inside the unconfirmed sleep's night.
    createMigraineEvents(startTime, endTime, cal.getTimeZone().getRawOffset());
    

    Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));

    cal1.set(Calendar.YEAR, 2014);
    cal1.set(Calendar.MONTH, Calendar.JUNE);
    cal1.set(Calendar.DATE, 9);
    cal1.set(Calendar.HOUR_OF_DAY, 9);
    cal1.set(Calendar.MINUTE, 15);
    startTime = cal1.getTime();

    cal1.set(Calendar.MONTH, Calendar.JUNE);
    cal1.set(Calendar.DATE, 9);
    cal1.set(Calendar.HOUR_OF_DAY, 12);
    cal1.set(Calendar.MINUTE, 15);
    endTime = cal1.getTime();

    // The third migraine runs from 09:15 to 12:15 in Cairo on the day before the two Cairo sleeps
    // end.
    createMigraineEvents(startTime, endTime, cal1.getTimeZone().getRawOffset());

    // The expectations are computed in int arithmetic: 8.5 h = 30,600,000 ms and 13.5 h =
    // 48,600,000 ms, which both fit in an int.
    expectedAverageSleepWithMigraine = 8 * 3600 * 1000 + 30 * 60 * 1000; // 8.5 hours in milliseconds
    expectedAverageSleepWithoutMigraine = 13 * 3600 * 1000 + 30 * 60 * 1000; //13.5 hours in milliseconds

  }

  public void testCorrReportNormal() {

    createSleepEventsForMigraineReportTest();
    createMigraineEventsForMigraineReportTest();

    SleepMigraineCorrelationReportBuilder builder = new SleepMigraineCorrelationReportBuilder();
    // The builder takes the sleep events, the migraine events and the habit together.
    SleepMigraineCorrelationReport report = builder.build(addedSleepEvents, addedMigraineEvents,
        createNormalNightSleepHabit());
    assertEquals(Long.valueOf(expectedAverageSleepWithMigraine), report.getAvgSleepForMigraineDays());
    assertEquals(Long.valueOf(expectedAverageSleepWithoutMigraine), report.getAvgSleepForNonMigraineDays());

  }
  
  /**
   * With only migraine events and an empty sleep list, the report must be null.
   */
  public void testCorrReportNoSleepData() {

    createMigraineEventsForMigraineReportTest();

    SleepMigraineCorrelationReportBuilder builder = new SleepMigraineCorrelationReportBuilder();
    SleepMigraineCorrelationReport report = builder.build(addedSleepEvents, addedMigraineEvents,
        createNormalNightSleepHabit());
    assertNull(report);
  }
  

  /**
   * With only sleep events and no migraines, the report must also be null.
   */
  public void testDurationReportNoMigraineData() {

    createSleepEventsForMigraineReportTest();

    SleepMigraineCorrelationReportBuilder builder = new SleepMigraineCorrelationReportBuilder();
    SleepMigraineCorrelationReport report = builder.build(addedSleepEvents, addedMigraineEvents,
        createNormalNightSleepHabit());
    assertNull(report);
  }

  /**
   * The teardown only delegates to the base case.
   */
  @Override
  public void tearDown() {
    super.tearDown();
  }

}
