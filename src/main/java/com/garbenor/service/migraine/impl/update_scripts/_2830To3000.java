/*
 * Upgrades from version 2830 to 3000 in one update call: it adds a chronicity column to patient
 * and then a keyname column to each table listed in npcTableMap. Every statement is a raw ALTER
 * TABLE run through a DAO on the given connection source, and the first one to fail stops the
 * rest. Both new columns are nullable text, so existing rows hold NULL in them.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.NamedPatientCustomizableImpl;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;

public class _2830To3000 implements UpdateScript {
    private static final String TAG = _2830To3000.class.getName();


    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2930 to 3000";

    /**
     * Lookup entity classes paired with their table names; as a HashMap its iteration order is not
     * defined, so the keyname columns may be added in any order.
     */
    public static final Map<Class<? extends NamedPatientCustomizableImpl>, String> npcTableMap =
            new HashMap<Class<? extends NamedPatientCustomizableImpl>, String>() {{
                put(AttackType.class, "attacktype");
                put(Symptom.class, "symptom");
                put(PatientAura.class, "patientaura");
                put(PatientActivity.class, "patientactivity");
                put(PainTrigger.class, "paintrigger");
                put(PainReliefAction.class, "painreliefaction");
                put(Medication.class, "Medication");
                put(DailyPainTrigger.class, "dailypaintrigger");
                put(PatientLocation.class, "patientlocation");
            }};

    public _2830To3000() {
    }

    @Override
    public int getFromVersion() {
        return 2830;
    }

    @Override
    public int getToVersion() {
        return 2999;
    }

    public int getResultingVersion() {
        return 3000;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        Dao<Patient, ?> dao = DaoManager.createDao(connectionSource, Patient.class);
        // chronicity is added first, so if this statement throws, addKeyNameColumn never runs.
        dao.executeRaw("ALTER TABLE patient ADD COLUMN chronicity VARCHAR");
        addKeyNameColumn(connectionSource);
    }

    private void addKeyNameColumn(ConnectionSource connectionSource) throws SQLException {
        for (Map.Entry<Class<? extends NamedPatientCustomizableImpl>, String> entry : npcTableMap
                .entrySet()) {
            // The DAO only serves to run the raw statement against the table named in the map
            // entry.
            final Dao<? extends NamedPatientCustomizableImpl, ?> dao = DaoManager
                    .createDao(connectionSource, entry.getKey());
            dao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN keyname VARCHAR", entry.getValue()));
        }
    }
}
