/*
 * Holds fixed dates and a device id that other migraine fixtures use as defaults, and derives two
 * series of dates from MIGRAINE_CREATION_DATE_3 by stepping one shared Calendar backwards. The
 * static block depends on call order: each getDateAfter call moves the same calendar further back,
 * so reordering or inserting a call shifts every later date.
 */
package com.garbenor.service.migraine.test;

import java.util.Calendar;
import java.util.Date;

/**
 * Definition of default objects for various purposes.
 */
public final class MigraineTestFixture$Defaults {

    public static final Date MIGRAINE_CREATION_DATE_1 = new Date(1425186000000L);

    public static final Date MIGRAINE_CREATION_DATE_2 = new Date(1464753600000L);

    public static final Date MIGRAINE_CREATION_DATE_3 = new Date(1355313600000L);

    /**
     * Every getDateAfter call shares this calendar. It is declared above the static block, so it
     * is initialised before that block runs.
     */
    private static final Calendar cal = Calendar.getInstance();

    public static final Date MIGRAINE_CREATION_DATE_CURRENTDATE;

    public static final Date MIGRAINE_CREATION_DATE_10DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_20DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_30DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_40DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_43DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_50DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_60DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_70DAYSLATER;

    public static final Date MIGRAINE_CREATION_DATE_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_10DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_20DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_30DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_40DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_43DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_50DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_60DAYSLATER_PREMIUM_3;

    public static final Date MIGRAINE_CREATION_DATE_70DAYSLATER_PREMIUM_3;

    public static final Date SIGNUP_DATE = new Date(1388595600000L);

    public static final String DEVICE_ID = "MigraineTestFixture.Defaults.deviceId";

    // moves the shared calendar back by the given number of days
    private static Date getDateAfter(int numberOfDays) {
        // Offsets add up across calls. Adding to DAY_OF_MONTH keeps the wall-clock time in the
        // default time zone, so a gap that crosses a daylight-saving change is not an exact
        // multiple of 24 hours.
        cal.add(Calendar.DAY_OF_MONTH, -numberOfDays);
        // getTime returns a new Date on each call, so later moves of the calendar leave earlier
        // fields unchanged.
        return cal.getTime();
    }

    static {
        cal.setTime(MIGRAINE_CREATION_DATE_3);
        MIGRAINE_CREATION_DATE_CURRENTDATE =  cal.getTime();
        // The cumulative offsets before DATE_3 are 10, 20, 30, 40, 43, 50, 60, then 70 days.
        MIGRAINE_CREATION_DATE_10DAYSLATER =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_20DAYSLATER =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_30DAYSLATER =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_40DAYSLATER =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_43DAYSLATER =  getDateAfter(3);
        MIGRAINE_CREATION_DATE_50DAYSLATER =  getDateAfter(7);
        MIGRAINE_CREATION_DATE_60DAYSLATER =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_70DAYSLATER =  getDateAfter(10);

        // This continues from the 70-day point, so it equals the 70DAYSLATER date, and the premium
        // series reaches 80 to 140 days before DATE_3.
        MIGRAINE_CREATION_DATE_PREMIUM_3  = cal.getTime();
        MIGRAINE_CREATION_DATE_10DAYSLATER_PREMIUM_3 =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_20DAYSLATER_PREMIUM_3 =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_30DAYSLATER_PREMIUM_3 =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_40DAYSLATER_PREMIUM_3 =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_43DAYSLATER_PREMIUM_3 =  getDateAfter(3);
        MIGRAINE_CREATION_DATE_50DAYSLATER_PREMIUM_3 =  getDateAfter(7);
        MIGRAINE_CREATION_DATE_60DAYSLATER_PREMIUM_3 =  getDateAfter(10);
        MIGRAINE_CREATION_DATE_70DAYSLATER_PREMIUM_3  = getDateAfter(10);

    }

}
