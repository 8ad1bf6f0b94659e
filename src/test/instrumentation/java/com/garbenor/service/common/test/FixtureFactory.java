/*
 * Generates values for test fixtures: user accounts with sequential ids, email addresses and
 * fixed-width access codes. Each generator advances its own static counter, so values stay
 * distinct but depend on how many calls came before in the JVM.
 */
package com.garbenor.service.common.test;

import com.garbenor.model.UserAccount;
import com.garbenor.util.CollectionUtils;
import com.garbenor.service.common.test.CommonTestFixture.Defaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class FixtureFactory {

    // step between successive generated counter values
    private static final int PRIME = 7;
    /**
     * Width left for the code after the prefix, so the two together take six characters.
     */
    private static final int PADDING = 6 - Defaults.ACCESS_CODE_PREFIX.length();

    private static int emailCounter = 0;
    private static int userIdCounter = 0;
    private static int accessCodeCounter = 0;

    // =============================================================================================
    // FixtureFactory - API
    // =============================================================================================

    public static UserAccount userSummary(String role) {
        return userSummary(role, null);
    }

    public static UserAccount userSummary(String role, String email) {
        // Only a null email triggers generation, and a non-null value is used as given.
        String emailAddress = null == email ? nextEmail() : email;
        return new UserAccount(
                nextUserId(),
                Defaults.FIRST_NAME,
                Defaults.LAST_NAME,
                emailAddress,
                null,
                null == role ? null : CollectionUtils.asList(new String[] {role}),
                null,
                false);
    }

    public static List<String> accessCodes(int length) {
        List<String> values = new ArrayList<String>(length);
        for (int index = 0; index < length; index++) {
            values.add(nextAccessCode());
        }
        return values;
    }

    // =============================================================================================
    // FixtureFactory - entity properties
    // =============================================================================================

    public static String nextEmail() {
        emailCounter += PRIME;
        return Defaults.EMAIL_PREFIX + emailCounter + Defaults.EMAIL_DOMAIN;
    }

    protected static long nextUserId() {
        // Pre-increment makes the first id 1.
        return ++userIdCounter;
    }

    protected static String nextAccessCode() {
        accessCodeCounter += PRIME;
        // Written in upper-case base 36 with a fixed locale, then left-padded with zeros to
        // PADDING characters. The fifth call gives counter 35, written Z, and the sixth gives 42,
        // written 16.
        String value = Integer.toString(accessCodeCounter, 36).toUpperCase(Locale.ENGLISH);
        return String.format("%s%" + PADDING + "s", Defaults.ACCESS_CODE_PREFIX, value)
                .replace(' ', '0');
    }
}
