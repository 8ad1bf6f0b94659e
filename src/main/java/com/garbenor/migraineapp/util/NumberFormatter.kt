/*
 * Formats longs with metric suffixes, so 1500 becomes "1.5k", and formats ints as ordinals for the
 * default locale through ICU MessageFormat.
 */
package com.garbenor.migraineapp.util

import android.icu.text.MessageFormat
import java.util.Locale
import java.util.NavigableMap
import java.util.TreeMap

object NumberFormatter {

    private val unitSuffixes: NavigableMap<Long, String> = TreeMap()
    init {
        unitSuffixes[1000L] = "k"
        unitSuffixes[1000L * 1000] = "M"
        unitSuffixes[1000L * 1000 * 1000] = "G"
        unitSuffixes[1000L * 1000 * 1000 * 1000] = "T"
        unitSuffixes[1000L * 1000 * 1000 * 1000 * 1000] = "P"
        unitSuffixes[1000L * 1000 * 1000 * 1000 * 1000 * 1000] = "E"
    }

    @JvmStatic
    fun humanReadableStringFromNumber(number: Long): String {
        // Long.MIN_VALUE cannot be negated, so it is formatted as MIN_VALUE + 1.
        if (number == Long.MIN_VALUE) return humanReadableStringFromNumber(-9223372036854775807L)
        if (number < 0) return "-" + humanReadableStringFromNumber(-number)
        if (number < 1000) return java.lang.Long.toString(number) +
                "" //deal with easy case

        // floorEntry picks the largest threshold that does not exceed number, and an entry always
        // exists because number is at least 1000 here.
        val e = unitSuffixes.floorEntry(number)!!
        val divideBy = e.key
        val suffix = e.value

        // This keeps one decimal of the unit: 1550 / 100 = 15.5, rint gives 16, and 16 / 10 = 1.6.
        val truncated = Math.rint(number.toDouble() / (divideBy / 10)) / 10.0
        // Below 100 with a fraction the result is "1.6k"; 2000 gives 2.0, printed as "2k", and
        // 150000 gives "150k".
        return if (truncated < 100 && truncated % 1 != 0.0) String.format("%.1f%s", truncated, suffix) else String.format("%.0f%s", truncated, suffix)
    }

    @JvmStatic
    fun ordinal(value: Int): String {
        return MessageFormat("{0,ordinal}", Locale.getDefault()).format(arrayOf(value))
    }
}
