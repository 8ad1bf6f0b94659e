/*
 * Defines the migraine patient fixtures from shared common user summaries and collects all ten in
 * ALL. They are built through FixtureFactory.user overloads that take the summary alone or with
 * one or two more values.
 */
package com.garbenor.service.migraine.test;

import com.garbenor.service.common.test.CommonTestFixture$Defaults;
import com.garbenor.service.common.test.CommonTestFixture$UserSummaries;
import com.garbenor.service.migraine.Patient;

import java.util.Arrays;
import java.util.List;

/**
 * Definition of test data for Patients
 */
public interface MigraineTestFixture$Patients {

    /**
     * The standard patients vary the extra values: PATIENT_2 passes only null, PATIENT_4 passes
     * null then false, and PATIENT_1 and PATIENT_3 pass matching true or false pairs.
     */
    static final Patient PATIENT_1 = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PATIENT_1, Boolean.TRUE, true);
    static final Patient PATIENT_2 = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PATIENT_2, null);
    static final Patient PATIENT_3 = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PATIENT_3, Boolean.FALSE, false);
    static final Patient PATIENT_4 = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PATIENT_4, null, false);

    /**
     * Only PREMIUM_1 gets extra values, and the other premium patients use the single-argument
     * overload.
     */
    static final Patient PREMIUM_1  = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PREMIUM_1, CommonTestFixture$Defaults.GENDER, false);
    static final Patient PREMIUM_2  = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PREMIUM_2);
    static final Patient PREMIUM_3  = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PREMIUM_3);
    static final Patient PREMIUM_4  = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PREMIUM_4);

    static final Patient PATIENT_AWS  = FixtureFactory.user(CommonTestFixture$UserSummaries.MIG_PATIENT_AWS);
    static final Patient NO_ROLE_1  = FixtureFactory.user(CommonTestFixture$UserSummaries.NO_ROLE_1);

    /**
     * Interface fields are implicitly public, static and final. The list holds four standard
     * patients, then four premium ones, then the two remaining patients.
     */
    static final List<Patient> ALL = Arrays.asList(
            PATIENT_1,
            PATIENT_2,
            PATIENT_3,
            PATIENT_4,

            PREMIUM_1,
            PREMIUM_2,
            PREMIUM_3,
            PREMIUM_4,

            PATIENT_AWS,
            NO_ROLE_1
            );

}
