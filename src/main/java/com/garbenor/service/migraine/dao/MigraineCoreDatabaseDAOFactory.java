/*
 * Hands out a DAO for each entity class of the migraine domain, all built on the one ORMLite
 * connection source given to the constructor. createDAO, overridden from BaseDAOFactory, picks the
 * DAO by an exact class match and builds a new DAO on every call. Patient is the one class served
 * by the generic DefaultGenericDAO rather than a dedicated DAO class. getSupportedClasses reports
 * the same nine classes held in the static set, so an entity added to one list has to be added to
 * the other as well.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.data.BaseEntity;
import com.garbenor.android.common.dao.BaseDAOFactory;
import com.garbenor.android.common.dao.DefaultGenericDAO;
import com.garbenor.android.common.dao.GenericDAO;
import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainReliefAction;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.Patient;
import com.garbenor.service.migraine.PatientActivity;
import com.garbenor.service.migraine.PatientAura;
import com.garbenor.service.migraine.PatientLocation;
import com.garbenor.service.migraine.Symptom;
import com.j256.ormlite.support.ConnectionSource;

import java.util.HashSet;
import java.util.Set;

public class MigraineCoreDatabaseDAOFactory extends BaseDAOFactory {

    /**
     * Canonical class name, returned by getLoggingTag as the tag for this factory's log output.
     */
    private static final String TAG = MigraineCoreDatabaseDAOFactory.class.getCanonicalName();

    /**
     * Filled once in the static initializer; getSupportedClasses hands out this same instance
     * rather than a copy.
     */
    private static final Set<Class<?>> supportedClasses;

    static {
        supportedClasses = new HashSet<Class<?>>();
        supportedClasses.add(Medication.class);
        supportedClasses.add(MigraineEvent.class);
        supportedClasses.add(PainReliefAction.class);
        supportedClasses.add(PainTrigger.class);
        supportedClasses.add(PatientActivity.class);
        supportedClasses.add(PatientAura.class);
        supportedClasses.add(PatientLocation.class);
        supportedClasses.add(Symptom.class);
        supportedClasses.add(Patient.class);
    }

    public MigraineCoreDatabaseDAOFactory(ConnectionSource connectionSource) {
        super(connectionSource);
    }

    /**
     * The casts are unchecked but hold, because each branch runs only when clazz equals the entity
     * class that its DAO is built for.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T extends BaseEntity<T>> GenericDAO<T> createDAO(Class<T> clazz) {
        // Matching uses equals on Class, so a subclass of a listed entity matches no branch and
        // falls through to null.
        if (clazz.equals(Medication.class)) {
            return (GenericDAO<T>) new MedicationDAO(connectionSource);
        } else if (clazz.equals(MigraineEvent.class)) {
            return (GenericDAO<T>) new MigraineEventDatabaseDAO(connectionSource);
        } else if (clazz.equals(PainReliefAction.class)) {
            return (GenericDAO<T>) new PainReliefActionDAO(connectionSource);
        } else if (clazz.equals(PainTrigger.class)) {
            return (GenericDAO<T>) new PainTriggerDAO(connectionSource);
        } else if (clazz.equals(PatientActivity.class)) {
            return (GenericDAO<T>) new PatientActivityDAO(connectionSource);
        } else if (clazz.equals(PatientAura.class)) {
            return (GenericDAO<T>) new PatientAuraDAO(connectionSource);
        } else if (clazz.equals(PatientLocation.class)) {
            return (GenericDAO<T>) new PatientLocationDAO(connectionSource);
        } else if (clazz.equals(Symptom.class)) {
            return (GenericDAO<T>) new SymptomDAO(connectionSource);
        } else if (clazz.equals(Patient.class)) {
            // Casting Patient.class to Class<T> is sound here, since this branch runs only when
            // clazz equals Patient.class.
            return new DefaultGenericDAO<T>(connectionSource, (Class<T>) Patient.class);
        }

        // Any class outside the chain returns null rather than throwing.
        return null;
    }

    @Override
    protected String getLoggingTag() {
        return TAG;
    }

    @Override
    public Set<Class<?>> getSupportedClasses() {
        return supportedClasses;
    }
}
