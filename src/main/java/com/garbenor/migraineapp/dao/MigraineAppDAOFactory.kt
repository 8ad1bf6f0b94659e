/*
 * Builds the ORMLite-backed DAO for each entity class the migraine app stores, all sharing the
 * connection source passed to the constructor. The overridden hooks give the base manager a fixed
 * set of supported classes, a logging tag, and a factory method that turns a requested class into
 * a DAO. The companion's set and the branches of createDAO cover the same 22 classes, so a class
 * added to one must be added to the other.
 */
package com.garbenor.migraineapp.dao

import com.garbenor.android.common.dao.AbstractDaoManager
import com.garbenor.android.common.dao.Dao2
import com.garbenor.android.common.dao.SyncableDaoImpl
import com.garbenor.service.geolocation.dao.WeatherEntity
import com.garbenor.service.geolocation.dao.WeatherOrmDao
import com.garbenor.service.migraine.dao.AttackTypeDAO
import com.garbenor.service.migraine.dao.DailyPainTriggerDatabaseDAO
import com.garbenor.service.migraine.dao.MedicationDAO
import com.garbenor.service.migraine.dao.MedicationIntakeLogDatabaseDao
import com.garbenor.service.migraine.dao.MigraineEventDatabaseDAO
import com.garbenor.service.migraine.dao.NamedPatientCustomizableOrderDatabaseDAO
import com.garbenor.service.migraine.dao.PainIntensityLogDatabaseDao
import com.garbenor.service.migraine.dao.PainReliefActionDAO
import com.garbenor.service.migraine.dao.PainTriggerDatabaseDAO
import com.garbenor.service.migraine.dao.PatientActivityDAO
import com.garbenor.service.migraine.dao.PatientAuraDAO
import com.garbenor.service.migraine.dao.PatientLocationDAO
import com.garbenor.service.migraine.dao.PreventiveMedicationDatabaseDao
import com.garbenor.service.migraine.dao.ReliefEntryLogDatabaseDao
import com.garbenor.service.migraine.dao.SymptomDAO
import com.garbenor.service.migraine.dao.SymptomVariationLogDatabaseDao
import com.j256.ormlite.support.ConnectionSource

import app.doctor.DoctorEventDaoImpl
import app.health.dao.HealthEventDaoImpl
import app.sleep.SleepEventOrmDao
import app.sleep.SleepHabitOrmDao

import services.medication.DoctorEvent
import services.migraine.AttackType
import services.migraine.DailyPainTrigger
import services.migraine.Medication
import services.migraine.MigraineEvent
import services.migraine.NamedPatientCustomizableOrder
import services.migraine.PainReliefAction
import services.migraine.PainTrigger
import services.migraine.Patient
import services.migraine.PatientActivity
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.PreventiveMedicationEntity
import services.migraine.Symptom
import services.migraine.health.history.HealthEvent
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.sleep.SleepEvent
import services.sleep.SleepHabit

/**
 * Every DAO it creates is built on the inherited connectionSource, which is the source given here.
 */
class MigraineAppDAOFactory(source: ConnectionSource) : AbstractDaoManager(source) {

    /**
     * Returns the same shared companion set on every call rather than building a new one.
     */
    override fun getSupportedClasses(): Set<Class<*>> {
        return Companion.supportedClasses
    }

    override fun getLoggingTag(): String {
        return TAG
    }

    /**
     * Matching is by exact Class equality, so a subclass of a listed entity does not match its
     * parent's branch and falls through to null, as does any unlisted class.
     */
    override fun <T> createDAO(klass: Class<T>): Dao2<*, *>? {
        return when (klass) {
            SleepEvent::class.java -> SleepEventOrmDao(connectionSource)
            SleepHabit::class.java -> SleepHabitOrmDao(connectionSource)
            Medication::class.java -> MedicationDAO(connectionSource)
            PreventiveMedicationEntity::class.java -> PreventiveMedicationDatabaseDao(connectionSource)
            MigraineEvent::class.java -> MigraineEventDatabaseDAO(connectionSource)
            PainReliefAction::class.java -> PainReliefActionDAO(connectionSource)
            // Unlike most branches, this DAO is also handed the entity class explicitly.
            PainTrigger::class.java -> PainTriggerDatabaseDAO(connectionSource, PainTrigger::class.java)
            PatientActivity::class.java -> PatientActivityDAO(connectionSource)
            PatientAura::class.java -> PatientAuraDAO(connectionSource)
            PatientLocation::class.java -> PatientLocationDAO(connectionSource)
            Symptom::class.java -> SymptomDAO(connectionSource)
            // Patient has no dedicated DAO type, so it uses the generic syncable implementation
            // parameterised with its class.
            Patient::class.java -> SyncableDaoImpl<Patient>(connectionSource, Patient::class.java)
            DailyPainTrigger::class.java -> DailyPainTriggerDatabaseDAO(connectionSource)
            NamedPatientCustomizableOrder::class.java -> NamedPatientCustomizableOrderDatabaseDAO(connectionSource)
            AttackType::class.java -> AttackTypeDAO(connectionSource)
            WeatherEntity::class.java -> WeatherOrmDao(connectionSource)
            DoctorEvent::class.java -> DoctorEventDaoImpl(connectionSource)
            HealthEvent::class.java -> HealthEventDaoImpl(connectionSource)
            SymptomVariationLogEntity::class.java -> SymptomVariationLogDatabaseDao(connectionSource)
            MedicationIntakeLogEntity::class.java -> MedicationIntakeLogDatabaseDao(connectionSource)
            ReliefEntryLogEntity::class.java -> ReliefEntryLogDatabaseDao(connectionSource)
            PainIntensityLogEntity::class.java -> PainIntensityLogDatabaseDao(connectionSource)
            else -> null
        }
    }

    companion object {
        /**
         * Resolves to the simple class name, "MigraineAppDAOFactory".
         */
        private val TAG = MigraineAppDAOFactory::class.java.simpleName
        /**
         * SleepEvent appears twice in this list, but the HashSet keeps one entry per class, so the
         * set holds 22 classes from 23 listed entries, matching the 22 branches of createDAO.
         */
        val supportedClasses: Set<Class<*>> = HashSet(listOf<Class<*>>(
            SleepEvent::class.java,
            SleepHabit::class.java,
            Medication::class.java,
            PreventiveMedicationEntity::class.java,
            MigraineEvent::class.java,
            PainReliefAction::class.java,
            PainTrigger::class.java,
            PatientActivity::class.java,
            PatientAura::class.java,
            PatientLocation::class.java,
            Symptom::class.java,
            Patient::class.java,
            DailyPainTrigger::class.java,
            SleepEvent::class.java,
            NamedPatientCustomizableOrder::class.java,
            AttackType::class.java,
            WeatherEntity::class.java,
            DoctorEvent::class.java,
            HealthEvent::class.java,
            SymptomVariationLogEntity::class.java,
            MedicationIntakeLogEntity::class.java,
            ReliefEntryLogEntity::class.java,
            PainIntensityLogEntity::class.java
        ))
    }
}
