/*
 * Builds short localized display strings from health logs and medications, plus a warning when a
 * log's time falls outside a date range. Every function stands alone and shares no state; those
 * given a Context read their text from its resources. The list-based and count-based summaries
 * return null for empty input or a zero count, so callers get no string to show in that case.
 */
package com.garbenor.migraineapp.view.fragment.medicationdetails

import android.content.Context
import com.garbenor.migraineapp.util.extensions.toPrettyString
import java.text.DecimalFormat
import java.util.Date
import resources.R
import services.migraine.Medication
import services.migraine.NamedPatientCustomizable
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.util.MedicationIntakeBundle
import services.migraine.util.NamedPatientCustomizableNameUtil
import utils.StringUtils

object MedicationSummaryFormatter {
    @JvmStatic
    fun getMedicationSummarizedInfo(context: Context, intakes: List<MedicationIntakeLog>): String? {
        if (intakes.isEmpty()) {
            return null
        }
        // The plural form follows the number of intakes, not the summed quantity. For example,
        // intakes of 1.0, 0.5 and 2.0 give a total of 3.5 and a count of 3.
        val totalQuantity = intakes.map { it.quantity }.sum()
        return context.resources.getQuantityString(
            R.plurals.medicationIntakeSummary,
            intakes.size,
            totalQuantity.toPrettyString(),
            intakes.size,
        )
    }

    @JvmStatic
    fun getSymptomSummarizedInfo(context: Context, symptomCount: Int): String? {
        // Only exactly zero is caught here; any other count, negative included, is passed to the
        // plural lookup.
        if (symptomCount == 0) {
            return null
        }
        return context.resources.getQuantityString(R.plurals.symptomCountSummary, symptomCount, symptomCount)
    }

    @JvmStatic
    fun getSymptomSummarizedInfo(context: Context, symptoms: List<SymptomVariationLog>): String? {
        if (symptoms.isEmpty()) {
            return null
        }
        // maxBy returns the first element holding the greatest dateTime, so among equal timestamps
        // the earliest in the list wins. Only that one log's intensity is reported.
        val latest = symptoms.maxBy { it.dateTime }
        val intensityName = latest.intensityLevel
        return context.resources.getString(R.string.symptomIntensityFormat, intensityName)
    }

    @JvmStatic
    fun getMedicationSummarizedInfo(quantity: Double): String {
        return "x${quantity.toPrettyString()}"
    }

    @JvmStatic
    fun getReliefSummarizedInfo(context: Context, intakes: List<ReliefEntryLog>): String? {
        if (intakes.isEmpty()) {
            return null
        }
        return context.resources.getQuantityString(R.plurals.reliefCountSummary, intakes.size, intakes.size)
    }

    fun NamedPatientCustomizable<*>.localizedNpcName(): String = NamedPatientCustomizableNameUtil.getLocaledNpcName(this)

    @JvmName("localizedNpcNameOf")
    fun localizedNpcName(npc: NamedPatientCustomizable<*>): String = npc.localizedNpcName()

    @JvmName("medicationDisplayNameOf")
    fun medicationDisplayName(medication: Medication): String = medication.medicationDisplayName()

    fun Medication.medicationDisplayName(): String {
        return buildString {
            append(NamedPatientCustomizableNameUtil.getLocaledNpcName(this@medicationDisplayName))
            // Strength and unit are added only when strength is positive. The unit follows the
            // number with no space between, as in name, space, formatted strength, then unit.
            if (strength > 0.0) {
                append(" ")
                append(DecimalFormat(MedicationIntakeBundle.getString("MedicationIntake.format.strength")).format(strength))
                if (!StringUtils.isNullOrEmpty(unit)) {
                    append(unit)
                }
            }
        }
    }

    // Warns when the log's time lies before the range start, after the range end, or in the future.
    fun getTimeRangeWarning(log: BaseLog, context: Context, rangeFrom: Long?, rangeTo: Long?): String? {
        val dateTime = log.dateTime
        // A log flagged as time-unsure skips every check. A null flag counts as sure.
        if (log.isTimeUnsure == true) {
            return null
        }
        // Pain and symptom logs share one label. Other log types get an empty label.
        val logTypeName = when (log) {
            is PainIntensityLog, is SymptomVariationLog -> context.getString(R.string.painLogLabel)
            is MedicationIntakeLog -> context.getString(R.string.medicationLogLabel)
            is ReliefEntryLog -> context.getString(R.string.reliefLogLabel)
            else -> ""
        }
        // Branch order matters: the lower bound is checked first. The future check runs only
        // without an upper bound, so a future log inside rangeTo raises no warning.
        return if (rangeFrom != null && dateTime.before(Date(rangeFrom))) {
            context.getString(R.string.logBeforeRangeWarning, logTypeName)
        } else if (rangeTo != null && dateTime.after(Date(rangeTo))) {
            context.getString(R.string.logAfterRangeWarning, logTypeName)
        } else if (rangeTo == null && dateTime.after(Date())) {
            context.getString(R.string.logInFutureWarning, logTypeName)
        } else {
            null
        }
    }
}
