/*
 * Mutable holder for the outcome of one sync: a full-sync flag, the patient, one list per record
 * kind, and a sleep habit. The constructor starts every list empty so callers can append without
 * null checks. patient and sleepHabit stay null until they are assigned.
 */
package com.garbenor.service.migraine;

import com.garbenor.service.sleep.SleepEvent;
import com.garbenor.service.sleep.SleepHabit;

import java.util.ArrayList;
import java.util.List;

public class SyncResult {

    /**
     * Defaults to false unless set.
     */
    public boolean isFullSync;
    public Patient patient;

    public List<Medication> medications;
    public List<MigraineEvent> migraineEvents;
    public List<PainReliefAction> painReliefActions;
    public List<PainTrigger> painTriggers;
    public List<PatientActivity> patientActivities;
    public List<PatientAura> patientAuras;
    public List<PatientLocation> patientLocations;
    public List<Symptom> symptoms;
    
    public List<SleepEvent> sleepEvents;
    
    /**
     * A single object rather than a list, so the constructor leaves it null.
     */
    public SleepHabit sleepHabit;
    
    public SyncResult() {
        medications = new ArrayList<>();
        migraineEvents = new ArrayList<>();
        painReliefActions = new ArrayList<>();
        painTriggers = new ArrayList<>();
        patientActivities = new ArrayList<>();
        patientAuras = new ArrayList<>();
        patientLocations = new ArrayList<>();
        symptoms = new ArrayList<>();
        
        sleepEvents = new ArrayList<>();
    }
}
