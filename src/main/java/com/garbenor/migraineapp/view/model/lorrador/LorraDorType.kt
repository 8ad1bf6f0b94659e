/*
 * Lists the fourteen report kinds and builds, for any kind, a placeholder report that is loading
 * and holds no value. Each placeholder is tagged with its kind, so the caller can show a loading
 * state per report before the data arrives.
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

enum class LorraDorType {
    SUMMARY, MEDICATION_DOSAGE, START_TIME, PAIN_INTENSITY,
    SLEEP, LOCATION, AURA, TRIGGERS, LIKELY_TRIGGERS,
    UNLIKELY_TRIGGERS, SYMPTOMS, FREQUENT_START_POSITIONS,
    MENSTRUATION, RELIEF_SCALE;

    /**
     * The when has no else branch, so a new constant fails to compile until it gets a case. Type
     * arguments are erased at runtime and callers only see LorraDor<*>, so each branch differs
     * only in the kind passed in. Every result has a null value, and LorraDor equality compares
     * values only, so SUMMARY.createLoadingReport() == AURA.createLoadingReport() is true.
     */
    fun createLoadingReport() : LorraDor<*> {
        return when (this) {
            SUMMARY -> LorraDor.loading<SummaryStatisticsReport>(this)
            MEDICATION_DOSAGE -> LorraDor.loading<List<MedicationIntake>>(this)
            // This type argument is a list of pairs, while the StartTime payload in LorraDorData
            // holds a TimeSummaryReport.
            START_TIME -> LorraDor.loading<List<Pair<String, Int>>>(this)
            PAIN_INTENSITY -> LorraDor.loading<PainIntensityReport>(this)
            SLEEP -> LorraDor.loading<SleepMigraineCorrelationReport>(this)
            LOCATION -> LorraDor.loading<List<Tuple<PatientLocation, Int>>>(this)
            AURA -> LorraDor.loading<List<Tuple<PatientAura, Int>>>(this)
            TRIGGERS -> LorraDor.loading<List<Tuple<PainTrigger<*>, Int>>>(this)
            LIKELY_TRIGGERS -> LorraDor.loading<List<Tuple<String, Double>>>(this)
            UNLIKELY_TRIGGERS -> LorraDor.loading<List<Tuple<String, Double>>>(this)
            SYMPTOMS -> LorraDor.loading<List<Tuple<Symptom, Int>>>(this)
            FREQUENT_START_POSITIONS -> LorraDor.loading<PainPositionReport>(this)
            MENSTRUATION -> LorraDor.loading<MenstrualCycleReport>(this)
            RELIEF_SCALE -> LorraDor.loading<List<ReliefScaleReportItem>>(this)
        }
    }
}
