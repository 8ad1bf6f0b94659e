/*
 * Checks MigraineEvent.validate with one event, a list of events taken to overlap it, and 0 as the
 * third argument, reading results from the attribute error map keyed by field name. Each test sets
 * its times as fixed day and hour offsets from the current clock. The tests expect a missing or
 * future time, or an end before the start, to give a field error. They expect overlap with an
 * event whose id differs from the validated one to give an error under the empty key, while a
 * listed entry with the same id is ignored.
 */
package com.garbenor.service.migraine;

import com.garbenor.core.ValidationResult;

import d.a.g;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MigraineEventValidationTestCases extends g {

  /**
   * A null start with an end of now must give exactly one error, the required-start message under
   * field.startTime.
   */
  public void testStartTimeNull() {
    MigraineEvent migraineEvent = new MigraineEvent();
    migraineEvent.setStartTime(null);
    migraineEvent.setEndTime(new Date());
    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, null, 0);

    assertNotNull(validationEnvelope.getAttributeErrors());
    assertEquals(1, validationEnvelope.getAttributeErrors().size());

    assertTrue(validationEnvelope.getAttributeErrors().containsKey("field.startTime"));
    assertEquals("error.eventStartTimeRequired", validationEnvelope.getAttributeErrors()
        .get("field.startTime").iterator().next());
  }

  public void testStartTimeInFuture() {
    MigraineEvent migraineEvent = new MigraineEvent();
    // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int; it is then added to the
    // long from currentTimeMillis.
    migraineEvent.setStartTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000)); // one day after now
    migraineEvent.setEndTime(null);

    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, null, 0);

    assertNotNull(validationEnvelope.getAttributeErrors());
    // Only checks that some error exists and that field.startTime's first message is
    // error.futureTime, so any other errors are not counted.
    assertFalse(validationEnvelope.getAttributeErrors().isEmpty());
    assertTrue(validationEnvelope.getAttributeErrors().containsKey("field.startTime"));
    assertEquals("error.futureTime",
        validationEnvelope.getAttributeErrors().get("field.startTime").iterator().next());
  }

  public void testEndTimeInFuture() {
    MigraineEvent migraineEvent = new MigraineEvent();
    // The future check on the end time is expected even when there is no start time.
    migraineEvent.setStartTime(null);
    migraineEvent.setEndTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000)); // one day after now

    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, null, 0);

    assertNotNull(validationEnvelope.getAttributeErrors());
    assertFalse(validationEnvelope.getAttributeErrors().isEmpty());
    assertTrue(validationEnvelope.getAttributeErrors().containsKey("field.endTime"));
    assertEquals("error.futureTime",
        validationEnvelope.getAttributeErrors().get("field.endTime").iterator().next());
  }


  public void testEndTimeBeforeStartTime() {
    MigraineEvent migraineEvent = new MigraineEvent();
    // Start is 23 hours ago (one day back plus one hour) and end is 24 hours ago, so the end lies
    // one hour before the start.
    migraineEvent.setStartTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000 + 3600 * 1000));
    migraineEvent.setEndTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));

    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, null, 0);

    assertNotNull(validationEnvelope.getAttributeErrors());
    // Exactly one error: the negative duration is reported only on field.endTime, not also on the
    // start.
    assertEquals(1, validationEnvelope.getAttributeErrors().size());

    assertTrue(validationEnvelope.getAttributeErrors().containsKey("field.endTime"));
    assertEquals("error.negativeDuration",
        validationEnvelope.getAttributeErrors().get("field.endTime").iterator().next());
  }


  public void testMigraineIsOverLappingWithSomeOtherEventForNonExistingEvent() {
    MigraineEvent migraineEvent = new MigraineEvent();
    // 2 * 24 * 3600 * 1000 is 172,800,000, below the int limit of 2,147,483,647, so the int
    // product does not overflow before the long addition.
    migraineEvent.setStartTime(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000 + 6 * 3600 * 1000)); // a day and 18 hours ago
    migraineEvent.setEndTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));      // a day ago
    List<MigraineEvent> overlappingMigraineList = new ArrayList<>();
    MigraineEvent m2 = new MigraineEvent();
    // The event under test has no id set here, so the listed event with id 4545 counts as a
    // different event.
    m2.setId(4545L);
    overlappingMigraineList.add(m2);

    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, overlappingMigraineList, 0);

    assertNotNull(validationEnvelope.getAttributeErrors());
    assertEquals(1, validationEnvelope.getAttributeErrors().size());

    // Overlap concerns the whole event, so it is keyed by the empty string rather than by a field
    // name.
    assertTrue(validationEnvelope.getAttributeErrors().containsKey(""));
    assertEquals("error.durationOverlap",
        validationEnvelope.getAttributeErrors().get("").iterator().next());
  }

  public void testMigraineIsOverLappingOnlyWithItSelfForExistingEvent() {
    MigraineEvent migraineEvent = new MigraineEvent();
    migraineEvent.setStartTime(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000 + 6 * 3600 * 1000)); // a day and 18 hours ago
    migraineEvent.setEndTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));      // a day ago
    migraineEvent.setId(4545L);     // MigraineEvent is an existing event

    List<MigraineEvent> overlappingMigraineList = new ArrayList<>();
    MigraineEvent m1 = new MigraineEvent();
    // Same id as the event being validated, so this entry is the event itself and must not count
    // as an overlap.
    m1.setId(4545L);
    overlappingMigraineList.add(m1);

    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, overlappingMigraineList, 0);

    assertNotNull(validationEnvelope.getAttributeErrors());
    assertTrue(validationEnvelope.getAttributeErrors().isEmpty());
  }

  public void testMigraineIsOverLappingWithItSelfAndSomeOtherEventForExistingEvent() {
    MigraineEvent migraineEvent = new MigraineEvent();
    migraineEvent.setStartTime(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000 + 6 * 3600 * 1000)); // a day and 18 hours ago
    migraineEvent.setEndTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));      // a day ago
    migraineEvent.setId(4545L);     // MigraineEvent is an existing event

    List<MigraineEvent> overlappingMigraineList = new ArrayList<>();
    MigraineEvent m1 = new MigraineEvent();
    m1.setId(4545L);
    MigraineEvent m2 = new MigraineEvent();
    // A second, distinct id makes the overlap real, yet only one error is expected although the
    // list holds two entries.
    m2.setId(4546L);
    overlappingMigraineList.add(m1);
    overlappingMigraineList.add(m2);

    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, overlappingMigraineList, 0);

    assertEquals(1, validationEnvelope.getAttributeErrors().size());
    assertTrue(validationEnvelope.getAttributeErrors().containsKey(""));
    assertEquals("error.durationOverlap",
        validationEnvelope.getAttributeErrors().get("").iterator().next());
  }

  public void testMigraineIsNotOverlapping() {
    MigraineEvent migraineEvent = new MigraineEvent();
    migraineEvent.setStartTime(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000 + 6 * 3600 * 1000)); // a day and 18 hours ago
    migraineEvent.setEndTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));      // a day ago
    migraineEvent.setId(4545L);

    // An empty overlap list with valid past times must leave the error map empty.
    List<MigraineEvent> overlappingMigraineList = new ArrayList<>();
    ValidationResult<MigraineEvent> validationEnvelope = MigraineEvent.validate(migraineEvent, overlappingMigraineList, 0);

    assertTrue(validationEnvelope
        .getAttributeErrors()
        .isEmpty());
  }
}
