/*
 * Exposes the migraine app's DAOs through a manager that wraps a delegate manager. Each getter
 * fetches the raw DAO for one entity class from the delegate, casts it to the expected interface,
 * and wraps it. Log, trigger, migraine, named-customizable and weather DAOs are wrapped in
 * ReadOnly types, while sleep, health and doctor DAOs use delegate or cached wrappers. Nothing is
 * cached here, so every call builds a new wrapper around whatever the delegate returns.
 */
package com.garbenor.migraineapp.dao

import com.garbenor.android.common.dao.Dao2
import com.garbenor.android.common.dao.DaoManager2
import com.garbenor.android.common.dao.ReadOnlyDaoManager
import com.garbenor.service.geolocation.dao.ReadOnlyWeatherDao
import com.garbenor.service.geolocation.dao.WeatherDao
import com.garbenor.service.geolocation.dao.WeatherEntity
import com.garbenor.service.migraine.dao.BaseLogDao
import com.garbenor.service.migraine.dao.DailyPainTriggerDAO
import com.garbenor.service.migraine.dao.MedicationIntakeLogDao
import com.garbenor.service.migraine.dao.MigraineEventDAO
import com.garbenor.service.migraine.dao.NamedPatientCustomizableDAO
import com.garbenor.service.migraine.dao.NamedPatientCustomizableOrderDAO
import com.garbenor.service.migraine.dao.PainIntensityLogDao
import com.garbenor.service.migraine.dao.PainTriggerDAO
import com.garbenor.service.migraine.dao.ReadOnlyDailyPainTriggerDAO
import com.garbenor.service.migraine.dao.ReadOnlyMedicationIntakeLogDao
import com.garbenor.service.migraine.dao.ReadOnlyMigraineEventDAO
import com.garbenor.service.migraine.dao.ReadOnlyNamedPatientCustomizableDAO
import com.garbenor.service.migraine.dao.ReadOnlyNamedPatientCustomizableOrderDAO
import com.garbenor.service.migraine.dao.ReadOnlyPainIntensityLogDao
import com.garbenor.service.migraine.dao.ReadOnlyPainTriggerDAO
import com.garbenor.service.migraine.dao.ReadOnlyReliefEntryLogDao
import com.garbenor.service.migraine.dao.ReadOnlySymptomVariationLogDao
import com.garbenor.service.migraine.dao.ReliefEntryLogDao
import com.garbenor.service.migraine.dao.SymptomVariationLogDao

import app.doctor.CachedDoctorEventDao
import app.doctor.DoctorEventDao
import app.health.dao.HealthEventDao
import app.health.dao.HealthEventDaoDelegate
import app.sleep.SleepEventDaoDelegate
import app.sleep.SleepEventRepository

import services.medication.DoctorEvent
import services.migraine.DailyPainTrigger
import services.migraine.MigraineEvent
import services.migraine.NamedPatientCustomizable
import services.migraine.NamedPatientCustomizableOrder
import services.migraine.PainTrigger
import services.migraine.health.history.HealthEvent
import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.sleep.SleepEvent

class MigraineAppReadOnlyDAOFactory(daoManager: DaoManager2) :
    ReadOnlyDaoManager(daoManager) {

    /**
     * Lets callers that are generic over the log entity type get the matching log DAO without
     * naming it. For example, passing PainIntensityLogEntity::class.java goes to
     * getPainIntensityLogDAO.
     */
    fun <T : BaseLogEntity<T>> getLogDao(clazz: Class<T>) : BaseLogDao<T> {
        // Dispatch is by exact class, so any BaseLogEntity type not listed, including a subclass
        // of a listed one, reaches the IllegalArgumentException branch.
        return when (clazz) {
            // This generic cast is unchecked at runtime; it is sound only because the branch has
            // already tied T to this log entity class.
            MedicationIntakeLogEntity::class.java -> getMedicationIntakeLogDAO() as BaseLogDao<T>
            SymptomVariationLogEntity::class.java -> getSymptomVariationLogDAO() as BaseLogDao<T>
            ReliefEntryLogEntity::class.java -> getReliefEntryLogDAO() as BaseLogDao<T>
            PainIntensityLogEntity::class.java -> getPainIntensityLogDAO() as BaseLogDao<T>
            else -> throw IllegalArgumentException("Unknown BaseLogEntity DAO for class: ${clazz.simpleName}")
        }
    }

    fun getMedicationIntakeLogDAO() : MedicationIntakeLogDao {
        // The cast to the specific DAO interface throws ClassCastException if the delegate's DAO
        // for this class does not implement it; the same holds for every getter below.
        return ReadOnlyMedicationIntakeLogDao(delegate.getDAO(MedicationIntakeLogEntity::class.java) as MedicationIntakeLogDao)
    }

    fun getSymptomVariationLogDAO() : SymptomVariationLogDao {
        return ReadOnlySymptomVariationLogDao(delegate.getDAO(SymptomVariationLogEntity::class.java) as SymptomVariationLogDao)
    }

    fun getReliefEntryLogDAO() : ReliefEntryLogDao {
        return ReadOnlyReliefEntryLogDao(delegate.getDAO(ReliefEntryLogEntity::class.java) as ReliefEntryLogDao)
    }

    fun getPainIntensityLogDAO() : PainIntensityLogDao {
        return ReadOnlyPainIntensityLogDao(delegate.getDAO(PainIntensityLogEntity::class.java) as PainIntensityLogDao)
    }

    fun getPainTriggerDAO() : PainTriggerDAO<*> {
        return ReadOnlyPainTriggerDAO(delegate.getDAO(PainTrigger::class.java) as PainTriggerDAO<*>)
    }

    fun getMigraineDAO(): MigraineEventDAO {
        return ReadOnlyMigraineEventDAO(delegate.getDAO(MigraineEvent::class.java) as MigraineEventDAO)
    }

    fun getDailyTriggerDAO(): DailyPainTriggerDAO {
        return ReadOnlyDailyPainTriggerDAO(delegate.getDAO(DailyPainTrigger::class.java) as DailyPainTriggerDAO)
    }

    /**
     * Unlike the log and trigger getters, this one wraps the sleep DAO in a delegate type rather
     * than a ReadOnly type.
     */
    fun getSleepDAO(): SleepEventRepository {
        return SleepEventDaoDelegate(delegate.getDAO(SleepEvent::class.java) as SleepEventRepository)
    }

    /**
     * The class argument may be null and is passed unchanged to the delegate; the result is cast
     * to the DAO for T without a runtime check on T.
     */
    fun <T : NamedPatientCustomizable<T>> getNamedPatientCustomizableDAO(c: Class<T>?): NamedPatientCustomizableDAO<T> {
        return ReadOnlyNamedPatientCustomizableDAO(delegate.getDAO(c) as NamedPatientCustomizableDAO<T>)
    }

    fun getNamedPatientCustomizableOrderDAO(): NamedPatientCustomizableOrderDAO {
        return ReadOnlyNamedPatientCustomizableOrderDAO(delegate.getDAO(NamedPatientCustomizableOrder::class.java) as NamedPatientCustomizableOrderDAO)
    }

    /**
     * The weather DAO is cast only to the generic Dao2 with nullable entity and Long key types
     * before it is wrapped as a WeatherDao.
     */
    fun getWeatherDAO() : WeatherDao {
        return ReadOnlyWeatherDao(delegate.getDAO(WeatherEntity::class.java) as Dao2<WeatherEntity?, Long?>)
    }

    /**
     * The getter builds a new CachedDoctorEventDao on each read, so anything it caches lasts only
     * as long as the caller keeps that instance.
     */
    val doctorEventDAO: DoctorEventDao
        get() = CachedDoctorEventDao(delegate.getDAO(DoctorEvent::class.java) as DoctorEventDao)

    /**
     * Returns a new delegating wrapper around the delegate's health event DAO on each call.
     */
    fun getHealthEventDAO(): HealthEventDao {
        return HealthEventDaoDelegate(delegate.getDAO(HealthEvent::class.java) as HealthEventDao)
    }
}
