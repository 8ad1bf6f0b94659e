/*
 * Builds in-memory lookup values for triggers, relief actions, medications, symptoms, auras,
 * activities and locations from the SeedData name lists, then picks named constants out of each
 * list. It also keeps a per-patient store of saved event infos, which getEventForPatient searches
 * by name and type. The static fields run in textual order, so each find call must stay below the
 * map call that fills its list, or that list would still be null.
 */
package com.garbenor.service.migraine.test;

import com.garbenor.collect.CollectionUtils;
import com.garbenor.service.common.util.ModelHelpers;
import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.PainReliefAction;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.PatientActivity;
import com.garbenor.service.migraine.PatientAura;
import com.garbenor.service.migraine.PatientEventInfo;
import com.garbenor.service.migraine.PatientLocation;
import com.garbenor.service.migraine.Symptom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Definition of test data for various PatientEventInfo
 */
public final class MigraineTestFixture$PatientEventInfos {

    /**
     * Ids restart at 1 for each category, so a trigger and a symptom can share an id, and the
     * third name in a seed list gets id 3.
     */
    public static List<PainTrigger> TRIGGERS = map(PainTrigger.class, SeedData$Triggers.ALL);
    /**
     * The constants below come from TRIGGERS, so they carry the ids that map assigned.
     */
    public static PainTrigger TRIGGER_STRESS = find(TRIGGERS, "Stress");
    public static PainTrigger TRIGGER_LACK_OF_SLEEP = find(TRIGGERS, "Lack of sleep");
    public static PainTrigger TRIGGER_PHYSICAL_EXERTION = find(TRIGGERS, "Physical exertion");
    public static PainTrigger TRIGGER_ANXIETY = find(TRIGGERS, "Anxiety");
    public static PainTrigger TRIGGER_SKIPPED_MEAL = find(TRIGGERS, "Skipped meal");
    public static PainTrigger TRIGGER_CAFFEINE = find(TRIGGERS, "Caffeine");
    public static PainTrigger TRIGGER_ALCOHOL = find(TRIGGERS, "Alcohol");
    public static PainTrigger TRIGGER_AGED_CHEESE = find(TRIGGERS, "Aged cheese");
    public static PainTrigger TRIGGER_PROCESSED_FOOD = find(TRIGGERS, "Processed food");

    public static List<PainReliefAction> RELIEF_ACTIONS = map(PainReliefAction.class, SeedData$ReliefActions.ALL);
    public static PainReliefAction RELIEF_DARK_ROOM_REST = find(RELIEF_ACTIONS, "Dark room rest");
    public static PainReliefAction RELIEF_SLEEP = find(RELIEF_ACTIONS, "Sleep");
    public static PainReliefAction RELIEF_YOGA_MEDIATION = find(RELIEF_ACTIONS, "Yoga/meditate");
    public static PainReliefAction RELIEF_STAY_INDOOR = find(RELIEF_ACTIONS, "Stay indoor");

    public static List<Medication> MEDICATIONS = map(Medication.class, SeedData$Medications.ALL);
    public static Medication MEDICATION_IMIGRAN = find(MEDICATIONS, "Imigran");
    public static Medication MEDICATION_NARAMIG = find(MEDICATIONS, "Naramig");
    public static Medication MEDICATION_REPLAX = find(MEDICATIONS, "Relpax");
    public static Medication MEDICATION_SUMATRAN = find(MEDICATIONS, "Sumatran");
    public static Medication MEDICATION_ZOMIG = find(MEDICATIONS, "Zomig");
    public static Medication MEDICATION_FLUNARIZINE = find(MEDICATIONS, "Flunarizine");
    public static Medication MEDICATION_PROPRANONOL = find(MEDICATIONS, "Propranolol");
    public static Medication MEDICATION_TOPIRAMATE = find(MEDICATIONS, "Topiramate");
    public static Medication MEDICATION_VALPROATE = find(MEDICATIONS, "Valproate");

    public static List<Symptom> SYMPTOMS = map(Symptom.class, SeedData$Symptoms.ALL);
    public static Symptom SYMPTOM_NAUSEA = find(SYMPTOMS, "Nausea");
    public static Symptom SYMPTOM_VOMITING = find(SYMPTOMS, "Vomiting");
    public static Symptom SYMPTOM_SENSITIVITY_TO_LIGHT = find(SYMPTOMS, "Sensitivity to light");
    public static Symptom SYMPTOM_SENSITIVITY_TO_NOISE = find(SYMPTOMS, "Sensitivity to noise");
    public static Symptom SYMPTOM_NECK_PAIN = find(SYMPTOMS, "Neck pain");
    public static Symptom SYMPTOM_FAINTING = find(SYMPTOMS, "Giddiness");
    public static Symptom sYMPTOM_NASAL_CONGESTION = find(SYMPTOMS, "Nasal congestion");
    public static Symptom SYMPTOM_INSOMNIA = find(SYMPTOMS, "Insomnia");
    public static Symptom SYMPTOM_DEPRESSED_MODE = find(SYMPTOMS, "Depressed mood");
    public static Symptom SYMPTOM_ANXIETY = find(SYMPTOMS, "Anxiety");

    public static List<PatientAura> AURAS = map(PatientAura.class, SeedData$Auras.ALL);
    public static PatientAura AURA_WEAKNESS = find(AURAS, "Weakness");
    public static PatientAura AURA_FATIGUE = find(AURAS, "Fatigue/Achiness");
    public static PatientAura AURA_VISUAL_DISTURBANCE = find(AURAS, "Visual disturbance");
    public static PatientAura AURA_TINGLING_IN_HEAD = find(AURAS, "Tingling in head");
    public static PatientAura AURA_TINGLING_IN_NECK = find(AURAS, "Tingling in neck");
    public static PatientAura AURA_TINGLING_NEAR_EYES = find(AURAS, "Tingling near eye(s)");


    public static List<PatientActivity> ACTIVITIES = map(PatientActivity.class, SeedData$Activities.ALL);
    public static PatientActivity ACTIVITY_MISSED_SCHOOL = find(ACTIVITIES, "Missed school");
    public static PatientActivity ACTIVITY_MISSED_SOCIAL_ACTIVITY = find(ACTIVITIES, "Missed social activity");
    public static PatientActivity ACTIVITY_MISSED_WORK = find(ACTIVITIES, "Missed work");

    /**
     * This is the last category built. Like the others it is a public, non-final list, so a test
     * that reassigns it leaves the constants already picked from it unchanged.
     */
    public static List<PatientLocation> LOCATIONS = map(PatientLocation.class, SeedData$Locations.ALL);
    public static PatientLocation LOCATION_HOME = find(LOCATIONS, "Home");
    public static PatientLocation LOCATION_WORK = find(LOCATIONS, "Work");
    public static PatientLocation LOCATION_SCHOOL = find(LOCATIONS, "School");
    public static PatientLocation LOCATION_TRANSIT_COMMUTE = find(LOCATIONS, "In transit/commuting");

    /**
     * The private constructor means the class offers only static fields and methods.
     */
    private MigraineTestFixture$PatientEventInfos() {
    }

   /**
    * Creates one instance per name through the no-argument constructor, sets its name and a
    * 1-based id from its position in the seed list, and returns the list in seed order. An empty
    * name list gives an empty list.
    */
   static private <T extends PatientEventInfo<T>> List<T> map(Class<T> type, List<String> names) {
        List<T> result;
        try {
            long id = 0;
            result = new ArrayList<T>();
            for (String name : names) {
                // Class.newInstance needs an accessible no-argument constructor, and without one
                // it throws the exceptions caught below.
                T value = type.newInstance();
                value.setName(name);
                // The pre-increment makes the first id 1 rather than 0.
                value.setId(++id);
                result.add(value);
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            // The exception is wrapped as ExceptionInInitializerError because map runs from static
            // field initialisers, where checked exceptions cannot escape.
            throw new ExceptionInInitializerError(ex);
        }
        return result;
    }

    /**
     * Only the static fields above call this, to pick constants out of a category list.
     */
    static private <T extends PatientEventInfo<T>> T find(List<T> source, String name) {
        return CollectionUtils.find(source, ModelHelpers.findNamed(name));
    }

    // cache of events per patient
    private static final Map<Long, Set<PatientEventInfo<?>>> EVENTS_PER_PATIENT = new ConcurrentHashMap<>();

    public static void saveEventForPatient(long patientId, PatientEventInfo<?> e) {
        // computeIfAbsent creates the set at most once per patient even when tests save
        // concurrently, so two first saves for one patient do not overwrite each other's set.
        Set<PatientEventInfo<?>> events = EVENTS_PER_PATIENT.computeIfAbsent(patientId,
                k -> new CopyOnWriteArraySet<>());
        // CopyOnWriteArraySet skips an element equal to one already present, keeps insertion
        // order, and lets readers iterate a snapshot while saves continue.
        events.add(e);
    }

    /**
     * Gets an event for the specified patient
     *
     * @param patientId the patient
     * @param eventName name of the event
     * @param type      the type of the event (must subclass from PatientEventInfo)
     * @return an event for patient if one exist, null otherwise
     */
    public static <T extends PatientEventInfo<T>> T getEventForPatient(long patientId, String eventName, Class<T> type) {
        // Events of all types share one set, iterated in insertion order, and the first name match
        // of the requested type wins. If an "Anxiety" trigger was saved before an "Anxiety"
        // symptom, asking for Symptom.class skips the trigger.
        Set<PatientEventInfo<?>> events = EVENTS_PER_PATIENT.get(patientId);
        // A patient with nothing saved has no set, so the method returns null.
        if (events != null) {
            for (PatientEventInfo<?> e : events) {
                // isInstance accepts subclasses of the requested type, and cast then returns the
                // element as that type without copying it.
                if (e.getName().equals(eventName) && type.isInstance(e)) {
                    return type.cast(e);
                }
            }
        }
        return null;
    }
}
