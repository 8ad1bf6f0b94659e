/*
 * Builds styled reminder text by filling a localized template and then layering spans: first a
 * base color and font over the whole string, then emphasis over each inserted value. Each value's
 * span is placed by searching the finished string with indexOf, so only its first occurrence is
 * styled. The reminder type is turned into its label by its position in a string array.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import app.resources.R
import services.medication.ReminderType

object ReminderTextFormatter {

    /**
     * Uses frequency twice: to pick the plural form and to fill in the number. That text and the
     * type label go into the frequencyText template, and both are then highlighted.
     */
    @JvmStatic
    fun formatFrequencyText(context: Context, frequency: Int, reminderTypeString: String): Spannable {

        val freqString =
            context.resources.getQuantityString(R.plurals.frequencyCount, frequency)
        val freqStringNum = String.format(freqString, frequency)

        val source = context.getString(
            R.string.frequencyText,
            freqStringNum,
            reminderTypeString
        )
        val sourceSpannable = SpannableString(source)
        // The whole-text spans are set first and the value spans after them, so the highlight
        // color is applied over the base color.
        sourceSpannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.reminderBaseText)),
            0,
            source.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.BOLD.typeFace),
            0,
            source.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        // If the rendered text were "Take 2 times daily" with freqStringNum "2 times", this span
        // would cover indices 5 to 12. A value missing from the text gives -1, which setSpan
        // rejects with an exception.
        sourceSpannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.reminderHighlight)),
            source.indexOf(freqStringNum),
            source.indexOf(freqStringNum) + freqStringNum.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.BOLD.typeFace),
            source.indexOf(freqStringNum),
            source.indexOf(freqStringNum) + freqStringNum.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // An empty reminderTypeString is found at index 0 and gives a zero-length
        // EXCLUSIVE_EXCLUSIVE span, which SpannableString rejects.
        sourceSpannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.reminderHighlight)),
            source.indexOf(reminderTypeString),
            source.indexOf(reminderTypeString) + reminderTypeString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.BOLD.typeFace),
            source.indexOf(reminderTypeString),
            source.indexOf(reminderTypeString) + reminderTypeString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return sourceSpannable
    }


    @JvmStatic
    fun formatReminderAlertRowText(
        context: Context,
        priority: Int,
        dayOfWeekString: String,
        timeString: String,
        dateString: String
    ): Spannable {

        // The template is read unformatted and filled by String.format, with positional arguments
        // in the order priority, day, time, date.
        val alertText = context.getString(R.string.reminderAlertRowText)
        val freqStringNum = String.format(alertText, priority, dayOfWeekString, timeString, dateString)

        val sourceSpannable = SpannableString(freqStringNum)
        sourceSpannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.reminderBaseText)),
            0,
            freqStringNum.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.REGULAR.typeFace),
            0,
            freqStringNum.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        // Priority keeps the regular face; only day, time and date are made bold. If two of these
        // strings are equal, both spans land on the first occurrence.
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.BOLD.typeFace),
            freqStringNum.indexOf(dayOfWeekString),
            freqStringNum.indexOf(dayOfWeekString) + dayOfWeekString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.BOLD.typeFace),
            freqStringNum.indexOf(timeString),
            freqStringNum.indexOf(timeString) + timeString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sourceSpannable.setSpan(
            CustomTypefaceSpan(AsapFont.BOLD.typeFace),
            freqStringNum.indexOf(dateString),
            freqStringNum.indexOf(dateString) + dateString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return sourceSpannable
    }

    /**
     * Indexes by ordinal, so the reminderTypes array must list labels in the enum's declaration
     * order and hold at least as many entries; null yields an empty string.
     */
    @JvmStatic
    fun stringForReminderType(context: Context, type: ReminderType?): String {
        return if (type == null) {
            ""
        } else {
            context.resources.getStringArray(R.array.reminderTypes)[type.ordinal]
        }
    }
}
