/*
 * Models the payload for each kind of report as one subclass of a sealed base, so code in this
 * module can switch over every kind exhaustively. Each subclass carries exactly the data its
 * report needs, either a list of tuples or a report object. The base adds lock state shared by all
 * kinds, which callers set after building the payload.
 */
package com.garbenor.migraineapp.view.model.lorrador

import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport
import services.common.Tuple
import services.migraine.MedicationIntake
import services.migraine.PainTrigger
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.Symptom
import services.migraine.reports.MenstrualCycleReport
import services.migraine.reports.PainIntensityReport
import services.migraine.reports.PainPositionReport
import services.migraine.reports.ReliefScaleReportItem
import services.migraine.reports.SummaryStatisticsReport
import services.migraine.reports.TimeSummaryReport
import services.sleep.reports.SleepDurationReport

internal sealed class LorraDorData {
    /**
     * Defaults to unlocked; nothing in the subclasses sets it, so callers must set it.
     */
    var isLocked: Boolean = false
    /**
     * Count of further records needed before the report unlocks, defaulting to 0.
     */
    var recordsLeftToUnlock: Int = 0

    class Location(val locationData: List<Tuple<PatientLocation, Int>>) : LorraDorData()

    /**
     * Nullable, unlike the tuple lists in most other kinds, so consumers must handle a missing
     * list.
     */
    class MedicationDosage(val intakes: List<MedicationIntake>?) : LorraDorData()

    class PainIntensity(val painIntensityReport: PainIntensityReport?) : LorraDorData()

    class Triggers(val triggersData: List<Tuple<PainTrigger<*>, Int>>) : LorraDorData()

    class LikelyTriggers(val likelyTriggersData: List<Tuple<String, Double>>) : LorraDorData()

    class UnlikelyTriggers(val unlikelyTriggersData: List<Tuple<String, Double>>) : LorraDorData()

    class Aura(val auraData: List<Tuple<PatientAura, Int>>) : LorraDorData()

    class Symptoms(val symptomsData: List<Tuple<Symptom, Int>>) : LorraDorData()

    /**
     * The only kind that holds two reports, with the sleep part optional.
     */
    class Summary(val summaryStatisticsReport: SummaryStatisticsReport, val sleepDurationReport: SleepDurationReport?) : LorraDorData() {
        /**
         * Separate from the base count, so the sleep part can need a different number of records
         * to unlock.
         */
        var sleepRecordsLeftToUnlock: Int = 0
    }

    class StartTime(val timeSummaryReport: TimeSummaryReport?) : LorraDorData()

    class Menstruation(val menstruationReport: MenstrualCycleReport?) : LorraDorData()

    class FrequentStartPositions(val painPositionReport: PainPositionReport?) : LorraDorData()

    /**
     * Holds a SleepMigraineCorrelationReport, not the SleepDurationReport type that Summary uses.
     */
    class Sleep(val sleepDurationReport: SleepMigraineCorrelationReport?) : LorraDorData() {
    }

    class ReliefScale(val items: List<ReliefScaleReportItem>) : LorraDorData()
}
