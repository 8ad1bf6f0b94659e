/*
 * Defines migraine event fixtures for several patients using the dates from the Defaults fixture,
 * and groups them into per-patient lists and one ALL list. Start dates come straight from
 * Defaults. End times are either given as an offset added to the start or left to the
 * FixtureFactory helper chosen for the event. Referencing Defaults here runs its static block
 * first, so every derived date exists before any event is built.
 */
package com.garbenor.service.migraine.test;

import com.garbenor.service.migraine.MigraineEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Definition of test data for MigraineEvents
 */
public final class MigraineTestFixture$MigraineEvents {

    /**
     * The end time is the start plus 600000 ms, which is ten minutes.
     */
    public static final MigraineEvent MIGRAINE_EVENT_1 = FixtureFactory.migraineEvent(MigraineTestFixture$Patients.PATIENT_1, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_1, new Date(MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_1.getTime() + 600000L));
    /**
     * This has the same start as MIGRAINE_EVENT_1 but belongs to PREMIUM_1, and it is built with
     * the overload that takes no end date.
     */
    public static final MigraineEvent MIGRAINE_EVENT_2 = FixtureFactory.migraineEvent(MigraineTestFixture$Patients.PREMIUM_1, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_1);
    public static final MigraineEvent MIGRAINE_EVENT_3 = FixtureFactory.migraineEvent1DayLong(MigraineTestFixture$Patients.PREMIUM_4, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_10DAYSLATER);
    /**
     * This ends 1800000 ms, or thirty minutes, after MIGRAINE_CREATION_DATE_2. It is the only
     * event kept outside the per-patient lists, and it is added to ALL on its own.
     */
    public static final MigraineEvent READ_ONLY = FixtureFactory.migraineEvent(MigraineTestFixture$Patients.PATIENT_AWS, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_2, new Date(MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_2.getTime() + 1800000L));

    /**
     * PREMIUM_2 gets nine events on the Defaults base series, one per derived date from
     * CURRENTDATE to 70DAYSLATER. The helper changes by position: 1DayLong for the first two,
     * 2DayLong for the next three and 3DayLong for the last four.
     */
    public static final MigraineEvent MIGRAINE_EVENT_4 = FixtureFactory.migraineEvent1DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_CURRENTDATE);
    public static final MigraineEvent MIGRAINE_EVENT_5 = FixtureFactory.migraineEvent1DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_10DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_6 = FixtureFactory.migraineEvent2DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_20DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_7 = FixtureFactory.migraineEvent2DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_30DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_8 = FixtureFactory.migraineEvent2DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_40DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_9 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_43DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_10 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_50DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_11 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_60DAYSLATER);
    public static final MigraineEvent MIGRAINE_EVENT_12 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_2, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_70DAYSLATER);

    /**
     * PREMIUM_3 repeats the PREMIUM_2 pattern of helpers on the premium series, whose first date
     * equals 70DAYSLATER, so its events sit 70 to 140 days before DATE_3.
     */
    public static final MigraineEvent MIGRAINE_EVENT_1_P3 = FixtureFactory.migraineEvent1DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_2_P3 = FixtureFactory.migraineEvent1DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_10DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_3_P3 = FixtureFactory.migraineEvent2DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_20DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_4_P3 = FixtureFactory.migraineEvent2DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_30DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_5_P3 = FixtureFactory.migraineEvent2DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_40DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_6_P3 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_43DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_7_P3 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_50DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_8_P3 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_60DAYSLATER_PREMIUM_3);
    public static final MigraineEvent MIGRAINE_EVENT_9_P3 = FixtureFactory.migraineEvent3DayLong(MigraineTestFixture$Patients.PREMIUM_3, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_70DAYSLATER_PREMIUM_3);

    /**
     * This copies MIGRAINE_EVENT_1's timing, start plus ten minutes, for the NO_ROLE_1 patient.
     */
    public static final MigraineEvent MIGRAINE_EVENT_1_N1 = FixtureFactory.migraineEvent(MigraineTestFixture$Patients.NO_ROLE_1, MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_1, new Date(MigraineTestFixture$Defaults.MIGRAINE_CREATION_DATE_1.getTime() + 600000L));

    /**
     * Arrays.asList lists are fixed size: set works, but add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<MigraineEvent> PATIENT_1_MIGRAINE_EVENTS = Arrays.asList(MIGRAINE_EVENT_1);
    public static final List<MigraineEvent> PREMIUM_1_MIGRAINE_EVENTS = Arrays.asList(MIGRAINE_EVENT_2);
    public static final List<MigraineEvent> PREMIUM_4_MIGRAINE_EVENTS = Arrays.asList(MIGRAINE_EVENT_3) ;
    /**
     * The events are listed in the order the dates were derived, so each later entry starts
     * earlier than the one before it.
     */
    public static final List<MigraineEvent> PREMIUM_2_MIGRAINE_EVENTS = Arrays.asList(MIGRAINE_EVENT_4, MIGRAINE_EVENT_5, MIGRAINE_EVENT_6, MIGRAINE_EVENT_7, MIGRAINE_EVENT_8, MIGRAINE_EVENT_9, MIGRAINE_EVENT_10, MIGRAINE_EVENT_11, MIGRAINE_EVENT_12);
    public static final List<MigraineEvent> PREMIUM_3_MIGRAINE_EVENTS = Arrays.asList(MIGRAINE_EVENT_1_P3, MIGRAINE_EVENT_2_P3, MIGRAINE_EVENT_3_P3, MIGRAINE_EVENT_4_P3, MIGRAINE_EVENT_5_P3, MIGRAINE_EVENT_6_P3,  MIGRAINE_EVENT_7_P3, MIGRAINE_EVENT_8_P3, MIGRAINE_EVENT_9_P3);
    public static final List<MigraineEvent> NO_ROLE_1_MIGRAINE_EVENTS = Arrays.asList(MIGRAINE_EVENT_1_N1);

    /**
     * ALL starts as null and is filled by the static block below, which runs after the lists above
     * because static initialisers run in textual order.
     */
    public static List<MigraineEvent> ALL = null;
    static {
        // This is a fresh ArrayList, unlike the fixed-size lists it copies from, so it accepts add
        // and remove, but it holds the same event objects rather than copies.
        ALL = new ArrayList<>();
        // The order is PATIENT_1, PREMIUM_1, PREMIUM_4, READ_ONLY, PREMIUM_2's nine, PREMIUM_3's
        // nine, then NO_ROLE_1, giving 23 events in all.
        ALL.addAll(PATIENT_1_MIGRAINE_EVENTS);
        ALL.addAll(PREMIUM_1_MIGRAINE_EVENTS);
        ALL.addAll(PREMIUM_4_MIGRAINE_EVENTS);
        ALL.add(READ_ONLY);
        ALL.addAll(PREMIUM_2_MIGRAINE_EVENTS);
        ALL.addAll(PREMIUM_3_MIGRAINE_EVENTS);
        ALL.addAll(NO_ROLE_1_MIGRAINE_EVENTS);
   }



}
