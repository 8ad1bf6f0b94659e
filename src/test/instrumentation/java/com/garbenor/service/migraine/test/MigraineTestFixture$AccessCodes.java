/*
 * Builds the standard and premium patient access-code lists from inherited code lists, all under
 * the same doctor and lifetime, and joins them into ALL. The accessors read entries through
 * counters inherited from the parent, so the order of calls across tests decides which code each
 * test gets.
 */
package com.garbenor.service.migraine.test;

import com.garbenor.collect.CollectionUtils;
import com.garbenor.service.common.test.CommonTestFixture$AccessCodes;
import com.garbenor.service.common.test.CommonTestFixture$UserSummaries;
import com.garbenor.service.migraine.AccessCode;
import com.garbenor.service.migraine.PatientType;

import java.util.List;

/**
 * Definition of test data for commonly used content
 */
public final class MigraineTestFixture$AccessCodes extends CommonTestFixture$AccessCodes {

    // codes valid for one year (31536000000 ms)
    public static final List<AccessCode> MIG_PATIENTS = FixtureFactory.accessCodes(MIG_PATIENT_CODES,
            CommonTestFixture$UserSummaries.DOCTOR_1, PatientType.STANDARD, 31536000000L);
    public static final List<AccessCode> MIG_PREMIUM_PATIENTS = FixtureFactory.accessCodes(MIG_PREMIUM_CODES,
            CommonTestFixture$UserSummaries.DOCTOR_1, PatientType.PREMIUM, 31536000000L);
    /**
     * Standard codes come first, then the premium ones.
     */
    public static final List<AccessCode> ALL = CollectionUtils.concat(MIG_PATIENTS,  MIG_PREMIUM_PATIENTS);

    public static AccessCode nextMigPatient() {
        // The post-increment returns index 0 on the first call and index 1 on the next.
        return MIG_PATIENTS.get(migPatientIndex++);
    }

    public static AccessCode nextMigPremium() {
        return MIG_PREMIUM_PATIENTS.get(migPremiumIndex++);
    }

    public static AccessCode any() {
        return ALL.get(anyIndex());
    }

}
