/*
 * Shared test data for instrumentation tests: time units in milliseconds, default user fields, a
 * fixed set of UserAccount instances and a pool of generated access codes. UserSummaries and
 * AccessCodes build their data once, at class initialization, through FixtureFactory. Their ids,
 * emails and codes therefore depend on FixtureFactory counters that other callers in the JVM also
 * advance.
 */
package com.garbenor.service.common.test;

import com.garbenor.model.UserAccount;
import com.garbenor.util.CollectionUtils;
import com.garbenor.service.common.Constants;
import com.garbenor.service.common.util.ModelHelpers;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public interface CommonTestFixture extends Constants {

    public static final String TEST_APP_ID = "test-app";

    public static interface Units {

        public static final long SECOND = 1000;
        public static final long MINUTE = 60 * SECOND;
        public static final long HOUR = 60 * MINUTE;
        public static final long DAY = 24 * HOUR;
        /**
         * All units are long because YEAR, 31,536,000,000 ms, exceeds int range; a year is fixed
         * at 365 days.
         */
        public static final long YEAR = 365 * DAY;
    }

    public static interface Defaults {

        public static final String PASSWORD = "password-placeholder";

        public static final String EMAIL_PREFIX = "user";
        public static final String EMAIL_DOMAIN = "@users.example";

        public static final String FIRST_NAME = "";
        public static final String LAST_NAME = "Smith";
        public static final Boolean GENDER = true;
        public static final Date BIRTHDATE = new Date(946731600000L);
        public static final String PHONE_NUMBER = "";

        /**
         * Sets the AccessCodes pool size and, through it, the size of each slice.
         */
        public static final int ACCESS_CODE_COUNT = 300;
        public static final long ACCESS_CODE_DURATION = Units.YEAR;
        public static final String ACCESS_CODE_PREFIX = "";
    }

    public static abstract class UserSummaries {

        /**
         * Accounts are built in field order, each taking the next user id, and the one-argument
         * calls also draw the next generated email.
         */
        public static final UserAccount ADMIN_1 = FixtureFactory.userSummary("ADMIN", "");
        public static final UserAccount DOCTOR_1 = FixtureFactory.userSummary("DOCTOR");

        public static final UserAccount DOCTOR_2 = FixtureFactory.userSummary("DOCTOR", "");
        public static final UserAccount DOCTOR_3 = FixtureFactory.userSummary("DOCTOR", "");

        public static final UserAccount MIG_PATIENT_1 = FixtureFactory.userSummary("MIGRAINE_PATIENT");

        public static final UserAccount MIG_PATIENT_2 = FixtureFactory.userSummary("MIGRAINE_PATIENT");
        public static final UserAccount MIG_PATIENT_3 = FixtureFactory.userSummary("MIGRAINE_PATIENT");

        public static final UserAccount MIG_PATIENT_4 = FixtureFactory.userSummary("MIGRAINE_PATIENT");

        public static final UserAccount MIG_PREMIUM_1 = FixtureFactory.userSummary("MIGRAINE_PATIENT_PREMIUM");
        public static final UserAccount MIG_PREMIUM_2 = FixtureFactory.userSummary("MIGRAINE_PATIENT_PREMIUM");

        public static final UserAccount MIG_PREMIUM_3 = FixtureFactory.userSummary("MIGRAINE_PATIENT_PREMIUM");
        public static final UserAccount MIG_PREMIUM_4 = FixtureFactory.userSummary("MIGRAINE_PATIENT_PREMIUM");

        public static final UserAccount MIG_PATIENT_AWS = FixtureFactory.userSummary("MIGRAINE_PATIENT", "");

        /**
         * A null role gives an account whose role list is null rather than empty.
         */
        public static final UserAccount NO_ROLE_1 = FixtureFactory.userSummary((String) null);

        /**
         * Holds every account above, and find searches only this list.
         */
        public static final List<UserAccount> ALL =
                Arrays.asList(
                        ADMIN_1,
                        DOCTOR_1,
                        DOCTOR_2,
                        DOCTOR_3,
                        MIG_PATIENT_1,
                        MIG_PATIENT_2,
                        MIG_PATIENT_3,
                        MIG_PATIENT_4,
                        MIG_PREMIUM_1,
                        MIG_PREMIUM_2,
                        MIG_PREMIUM_3,
                        MIG_PREMIUM_4,
                        MIG_PATIENT_AWS,
                        NO_ROLE_1);

        public static UserAccount find(String userEmail) {
            // Matching uses whatever ModelHelpers builds from the email, applied to ALL through
            // CollectionUtils.find.
            return CollectionUtils.find(ALL, ModelHelpers.findUserSummary(userEmail));
        }
    }

    public static abstract class AccessCodes {

        public static final List<String> VALUES = FixtureFactory.accessCodes(Defaults.ACCESS_CODE_COUNT);
        public static final int COUNT = VALUES.size();

        /**
         * With 300 codes the slices cover indexes 0-99, 100-199 and 200-299. If COUNT is not a
         * multiple of three the last slice takes the remainder, so 301 gives sizes 100, 100 and
         * 101.
         */
        public static final int SLICE1 = COUNT / 3;
        public static final int SLICE2 = COUNT / 3 * 2;

        /**
         * subList returns views backed by VALUES, not copies.
         */
        public static final List<String> MIG_PATIENT_CODES = VALUES.subList(0, SLICE1);
        public static final List<String> MIG_PREMIUM_CODES = VALUES.subList(SLICE1, SLICE2);
        public static final List<String> MIG_PREMIUM_CYCLIC_CODES = VALUES.subList(SLICE2, COUNT);

        protected static final Random RANDOM = new Random();

        /**
         * Static cursors are shared by every test in the JVM and never reset. Each next call
         * advances one, and a call past the slice end throws IndexOutOfBoundsException.
         */
        protected static int migPatientIndex = 0;
        protected static int migPremiumIndex = 0;
        protected static int migPremiumCyclicIndex = 0;

        public static String nextMigPatientCode() {
            return MIG_PATIENT_CODES.get(migPatientIndex++);
        }

        public static String nextMigPremiumCode() {
            return MIG_PREMIUM_CODES.get(migPremiumIndex++);
        }

        public static String nextMigPremiumCyclicCode() {
            return MIG_PREMIUM_CYCLIC_CODES.get(migPremiumCyclicIndex++);
        }

        /**
         * Draws at random from the whole pool, so it may return a code that a next method has
         * handed out or will hand out.
         */
        public static String anyCode() {
            return VALUES.get(anyIndex());
        }

        protected static int anyIndex() {
            return RANDOM.nextInt(COUNT);
        }
    }
}
