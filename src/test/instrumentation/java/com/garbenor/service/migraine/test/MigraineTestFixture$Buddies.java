/*
 * Defines two buddy fixtures and gathers both in ALL. Each is built from a patient, a status
 * string or null, and a list of buddy entries made from other patients.
 */
package com.garbenor.service.migraine.test;

import com.garbenor.service.migraine.buddy.Buddy;

import java.util.Arrays;
import java.util.List;

/**
 * Definition of test data for Buddies
 */
public interface MigraineTestFixture$Buddies {

    /**
     * There are three entries here, and only the PATIENT_1 entry is given its own status string.
     */
    static final Buddy PATIENT4_BUDDY = FixtureFactory.buddy(MigraineTestFixture$Patients.PATIENT_4, "PATIENT4_BUDDY_STATUS", Arrays.asList(
            FixtureFactory.buddy(MigraineTestFixture$Patients.PATIENT_3),
            FixtureFactory.buddy(MigraineTestFixture$Patients.PATIENT_2),
            FixtureFactory.buddy(MigraineTestFixture$Patients.PATIENT_1, "PATIENT_1_STATUS")
    ));
    static final Buddy PATIENT_PREMIUM4_BUDDY = FixtureFactory.buddy(MigraineTestFixture$Patients.PREMIUM_4, null, Arrays.asList(
            FixtureFactory.buddy(MigraineTestFixture$Patients.PATIENT_3),
            FixtureFactory.buddy(MigraineTestFixture$Patients.PATIENT_2)
    ));

    static final List<Buddy> ALL = Arrays.asList(
            PATIENT4_BUDDY,
            PATIENT_PREMIUM4_BUDDY
    );

}
