/*
 * Moves the last issued id of each entity sequence out of the settings store and into
 * SequenceGenerator. For nine migraine entity classes it reads the value stored under
 * "SequenceGenerator." plus the class name, and where one is present removes that setting and
 * passes the value to bypass for the class. It then reads older sleep sequence keys in pairs,
 * takes the larger value of each pair and passes it to bypass for SleepEvent and SleepHabit.
 * Unlike the other scripts it runs no SQL of its own and declares no SQLException.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.SequenceGenerator;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.support.ConnectionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import services.migraine.Medication;
import services.migraine.MigraineEvent;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

public class _700To710 implements UpdateScript {

    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._700To710";

    public _700To710() {
    }

    @Override
    public int getFromVersion() {
        return 700;
    }

    @Override
    public int getToVersion() {
        return 709;
    }

    public int getResultingVersion() {
        return 710;
    }


    @Override
    public void update(ConnectionSource connectionSource) {
        // Keys are the settings names per class; as a HashMap, the order in which classes are
        // handled is not defined.
        Map<Class, String> sequenceNameMap = new HashMap<>();
		for (Class type : new Class[] {
				Medication.class,
				MigraineEvent.class, PainReliefAction.class, PainTrigger.class,
				Patient.class, PatientActivity.class, PatientAura.class,
				PatientLocation.class, Symptom.class }) {
			sequenceNameMap.put(type, "SequenceGenerator." + type.getName());
		}

        SettingsRepository settings = SettingsRepositoryFactory.Companion.getInstance();
        for (Map.Entry<Class, String> entry : sequenceNameMap.entrySet()) {
            // -1 marks a missing setting; any other value, including 0, is taken as present and
            // migrated.
            long lastId = settings.getLong(entry.getValue(), -1);
            if (lastId != -1) {
                Objects.toString(entry.getKey());
                {
                    // The setting is removed and applied before bypass is called for the class.
                    final SettingsRepository.Editor editor = settings.edit();
                    editor.remove(entry.getValue());
                    editor.apply();
                    SequenceGenerator.getInstance().bypass(connectionSource.getDatabaseType(), lastId, entry.getKey());
                }
            } else {
                Objects.toString(entry.getKey());
            }
        }

        final long lastEventSequenceType1 = settings.getLong("SequenceGenerator."
                + "com.garbenor.service.sleep.b", -1);
        final long lastEventSequenceType2 = settings.getLong("SequenceGenerator."
                + "com.garbenor.service.sleep.c", -1);

        // Math.max keeps the higher stored value, and -1 remains only when both keys are missing.
        // Example: 40 and -1 gives 40, which is passed to bypass for SleepEvent.
        Long maxEventLastValue = Math.max(lastEventSequenceType1, lastEventSequenceType2);
        if (maxEventLastValue != -1) {
            SequenceGenerator.getInstance().bypass(connectionSource.getDatabaseType(),
                    maxEventLastValue, SleepEvent.class);
        }


        final long lastHabitType1 = settings.getLong("SequenceGenerator."
                + "com.garbenor.service.sleep.c", -1);
        final long lastHabitType2 = settings.getLong("SequenceGenerator."
                + "com.garbenor.service.sleep.d", -1);

        // Same rule for SleepHabit; the sleep.c key is read in both pairs, so its value can feed
        // both bypass calls.
        final Long maxLastHabit = Math.max(lastHabitType1, lastHabitType2);
        if (maxLastHabit != -1) {
            SequenceGenerator.getInstance().bypass(connectionSource.getDatabaseType(),
                    maxLastHabit, SleepHabit.class);
        }
    }
}
