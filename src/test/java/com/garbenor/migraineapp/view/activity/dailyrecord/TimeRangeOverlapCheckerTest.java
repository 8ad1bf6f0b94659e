/*
 * Tests TimeRangeOverlapChecker.findOverlaps, which takes a new range's start and end plus a list
 * of existing ranges. It returns two flags, the first for the start and the second for the end.
 * Every time comes from at, on one fixed day, so only the hour differs between them.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;

/** The sleep screen flags which end of a new sleep falls on a sleep already recorded. */
public class TimeRangeOverlapCheckerTest {

    private static Calendar at(int hour) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time's minutes, seconds and milliseconds, so two calls with one
        // hour compare equal.
        c.clear();
        c.set(2024, Calendar.MARCH, 1, hour, 0);
        return c;
    }

    private static Pair<Boolean, Boolean> check(int start, int end, List<Pair<Calendar, Calendar>> existing) {
        return TimeRangeOverlapChecker.INSTANCE.findOverlaps(at(start), at(end), existing);
    }

    private static final List<Pair<Calendar, Calendar>> NIGHT = Collections.singletonList(new Pair<>(at(1), at(7)));

    @Test
    public void startInsideAnExistingSleepFlagsOnlyTheStart() {
        assertEquals(new Pair<>(true, false), check(5, 9, NIGHT));
    }

    @Test
    public void endTouchingAnExistingStartCountsAsOverlap() {
        // An end at 01:00 equal to the existing start is flagged, so touching bounds count as
        // overlap.
        assertEquals(new Pair<>(false, true), check(0, 1, NIGHT));
    }

    @Test
    public void aRangeEnclosingAnExistingSleepFlagsBothEnds() {
        // Neither 00:00 nor 09:00 lies inside 01:00–07:00, yet both ends are flagged when the
        // range encloses the night.
        assertEquals(new Pair<>(true, true), check(0, 9, NIGHT));
    }

    @Test
    public void separateRangesAndMissingTimesDoNotOverlap() {
        assertEquals(new Pair<>(false, false), check(8, 10, NIGHT));
        // A null start yields no flags, even though the end at 03:00 lies inside the night.
        assertEquals(new Pair<>(false, false), TimeRangeOverlapChecker.INSTANCE.findOverlaps(null, at(3), NIGHT));
    }

    @Test
    public void eachEndIsCheckedAgainstEveryExistingSleep() {
        List<Pair<Calendar, Calendar>> two = Arrays.asList(new Pair<>(at(1), at(3)), new Pair<>(at(8), at(10)));
        // The start at 02:00 falls in the first sleep and the end at 09:00 in the second.
        assertEquals(new Pair<>(true, true), check(2, 9, two));
    }
}
