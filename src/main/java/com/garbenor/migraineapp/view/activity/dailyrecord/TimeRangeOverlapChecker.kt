/*
 * Tests a candidate start/end pair of Calendar values against existing ranges by comparing epoch
 * milliseconds, with both ends inclusive. A null start or end never counts as an overlap.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import java.util.Calendar

object TimeRangeOverlapChecker {

    /**
     * Check whether that start time and end time overlaps with the existing range.
     *
     * @return the first boolean indicates of the start time overlaps.
     *         the second boolean indicates of the end time overlaps.
     */
    fun findOverlaps(
        startTime: Calendar?,
        endTime: Calendar?,
        overlappingValues: List<Pair<Calendar, Calendar>>,
    ): Pair<Boolean, Boolean> {
        if (startTime == null || endTime == null) {
            return false to false
        }
        val start = startTime.timeInMillis
        val endTime = endTime.timeInMillis
        var startOverlap = false
        var endOverlap = false
        // Flags accumulate across ranges, so the start may hit one range and the end another; the
        // loop stops once both are set.
        for ((rangeStart, rangeEnd) in overlappingValues) {
            val existingStart = rangeStart.timeInMillis
            val existingEnd = rangeEnd.timeInMillis
            if (start in existingStart..existingEnd) {
                startOverlap = true
            }
            if (endTime in existingStart..existingEnd) {
                endOverlap = true
            }
            // Covers a candidate that encloses a range, such as 09:00-12:00 around 10:00-11:00,
            // where neither endpoint falls inside it.
            if (start <= existingStart && endTime >= existingEnd) {
                startOverlap = true
                endOverlap = true
            }
            if (startOverlap && endOverlap) {
                break
            }
        }
        return startOverlap to endOverlap
    }

    fun overlapsExistingRange(
        startTime: Calendar?,
        endTime: Calendar?,
        existingValue: Pair<Calendar, Calendar>,
    ): Boolean {
        if (startTime == null || endTime == null) {
            return false
        }
        val start = startTime.timeInMillis
        val end = endTime.timeInMillis
        val existingStart = existingValue.first.timeInMillis
        val existingEnd = existingValue.second.timeInMillis
        // True for any intersection, touching endpoints included: 10:00-11:00 against 11:00-12:00
        // returns true because 11:00 lies in both ranges.
        return (start in existingStart..existingEnd) ||
                (existingStart in start..end) ||
                (end in existingStart..existingEnd) ||
                (start <= existingEnd && end >= existingEnd) ||
                (start <= existingStart && end >= existingEnd)
    }
}
