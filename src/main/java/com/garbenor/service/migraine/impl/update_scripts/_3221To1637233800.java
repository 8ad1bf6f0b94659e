/*
 * Makes sure every table in npcTableMap has an iconurl column, adding it only where a probing
 * SELECT on that column fails. Because each table is checked before it is altered, tables that
 * already have the column are left unchanged, so the update can run over a partly upgraded
 * database. The version it reports as reached is read from the running application instead of
 * being a constant.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.migraineapp.controller.MainApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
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
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;

public class _3221To1637233800 implements UpdateScript {

    private static final String TAG = _3221To1637233800.class.getName();
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 3221 to 1637233800";

    /**
     * Same nine tables as the keyname migration, so each of them ends up with an iconurl column.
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


    @Override
    public int getFromVersion() {
        return 3221;
    }

    @Override
    public int getToVersion() {
        return 1637233800;
    }

    public int getResultingVersion() {
        // Read from MainApplication at call time, so the result follows the installed build rather
        // than this script.
        return MainApplication.getAppVersionCode();
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // Adds the iconurl column only to tables where selecting it fails
        for (Map.Entry<Class<? extends NamedPatientCustomizableImpl>, String> entry : npcTableMap
                .entrySet()) {
            final Dao<? extends NamedPatientCustomizableImpl, ?> dao = DaoManager
                    .createDao(connectionSource, entry.getKey());
            try {
                // Selecting the column serves as an existence test: success means the column
                // exists, while any SQLException, whatever its cause, is taken as a missing column
                // and leads to the ALTER.
                final GenericRawResults<String[]> probe = dao
                        .queryRaw(String.format("SELECT iconurl FROM '%s'", entry.getValue()));
                try {
                    // Closed straight away because only whether the query could be run matters.
                    probe.close();
                } catch (Exception closeEx) {
                    // Closing the probe does not decide whether the column exists
                }
            } catch (SQLException ex) {
                // An exception from this ALTER is not caught and ends the loop for the remaining
                // tables.
                dao.executeRaw(String.format("ALTER TABLE %s ADD COLUMN iconurl VARCHAR", entry
                        .getValue()));
            }
        }
    }
}
