/*
 * Turns a localized range label into a numeric start and end by matching it, case-insensitively,
 * against four string resources that map to 0–3, 4–7, 8–14 and 15–30; a label that matches none of
 * them gets -2 for both.
 */
package com.garbenor.migraineapp.tracking

import resources.R
import com.garbenor.migraineapp.controller.MainApplication
import utils.NumberRange
import java.util.HashMap
import java.util.Locale

class LabelRangeParser {
    private val rangesByLabel: MutableMap<String, NumberRange> = HashMap()

    constructor(labelRange: String?) {
        val context = MainApplication.getApplicationContext()
        // Without a context the table stays empty, so every label becomes the invalid range, even
        // one that would otherwise match.
        if (context != null) {
            @Suppress("DEPRECATION") var firstRange =
                context.getString(firstRangeLabelId).lowercase(Locale.ENGLISH)
            // Lowercasing with Locale.ENGLISH makes matching independent of the device locale; if
            // two labels are equal after lowercasing, the later range overwrites the earlier one.
            rangesByLabel[firstRange.trim()] = NumberRange(0, 3)

            @Suppress("DEPRECATION") var secondRange =
                context.getString(secondRangeLabelId).lowercase(Locale.ENGLISH)
            rangesByLabel[secondRange.trim()] = NumberRange(4, 7)

            @Suppress("DEPRECATION") var thirdRange =
                context.getString(thirdRangeLabelId).lowercase(Locale.ENGLISH)
            rangesByLabel[thirdRange.trim()] = NumberRange(8, 14)

            @Suppress("DEPRECATION") var fourthRange =
                context.getString(fourthRangeLabelId).lowercase(Locale.ENGLISH)
            rangesByLabel[fourthRange.trim()] = NumberRange(15, 30)
        }
        // Unknown or missing labels map to the invalid range (-2, -2)
        val range = labelRange?.lowercase(Locale.ENGLISH)?.let { label ->
            rangesByLabel[label.trim { c -> c <= ' ' }]
        } ?: NumberRange(-2, -2)
        start = range.start
        end = range.end
    }

    /**
     * This is false only for the -2 sentinel; for example, a label that matches the third resource
     * gives start 8, end 14 and true.
     */
    val isValid: Boolean
        get() = start != -2 && end != -2

    val start: Int
    val end: Int

    companion object {
        val firstRangeLabelId: Int
            get() = R.string.firstRangeLabel
        val secondRangeLabelId: Int
            get() = R.string.secondRangeLabel
        val thirdRangeLabelId: Int
            get() = R.string.thirdRangeLabel
        val fourthRangeLabelId: Int
            get() = R.string.fourthRangeLabel
    }
}
