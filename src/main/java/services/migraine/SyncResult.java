/*
 * Bundles everything one sync exchange carries: the patient, one list per synced entity kind
 * (medications, migraine events, triggers, sleep, doctor and health events and more), one sleep
 * habit, the sync time and a full-sync flag. Every member is a public mutable field with no
 * accessors, so callers fill and read them directly. equals and hashCode both cover every field,
 * so two results match only when every list holds equal elements in the same order.
 */
package services.migraine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import services.common.AbstractSyncable;
import services.medication.DoctorEvent;
import services.migraine.health.history.HealthEvent;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

public class SyncResult
{
    /**
     * Part of equality, so a full and a non-full result with identical data are not equal.
     */
    public boolean isFullSync;
    public Patient patient;
    /**
     * Each list starts empty, so a fresh result has no missing list; because the fields are public
     * a caller may still store null, which equals and hashCode both tolerate.
     */
    public List<Medication> medications = new ArrayList<Medication>();

    public List<PreventiveMedicationEntity> preventiveMedications = new ArrayList<PreventiveMedicationEntity>();

    public List<MigraineEvent> migraineEvents = new ArrayList<MigraineEvent>();
    public List<PainReliefAction> painReliefActions = new ArrayList<PainReliefAction>();
    public List<PainTrigger> painTriggers = new ArrayList<PainTrigger>();
    public List<DailyPainTrigger> dailyPainTriggers = new ArrayList<DailyPainTrigger>();
    public List<PatientActivity> patientActivities = new ArrayList<PatientActivity>();
    public List<PatientAura> patientAuras = new ArrayList<PatientAura>();
    public List<PatientLocation> patientLocations = new ArrayList<PatientLocation>();
    public List<Symptom> symptoms = new ArrayList<Symptom>();
    public List<NamedPatientCustomizableOrder> namedPatientCustomizableOrders = new ArrayList<NamedPatientCustomizableOrder>();
    public List<AttackType> attackTypes = new ArrayList<AttackType>();
    public List<SleepEvent> sleepEvents = new ArrayList<SleepEvent>();
    public List<DoctorEvent> doctorEvents = new ArrayList<DoctorEvent>();
    public List<HealthEvent> healthEvents = new ArrayList<HealthEvent>();
    /**
     * A single object rather than a list; it starts null, and equals treats two null habits as
     * matching.
     */
    public SleepHabit sleepHabit;
    public long syncTime;

    /**
     * Checks the exact class first, so a subclass instance never equals a plain SyncResult.
     * Primitives are compared before objects, and each object field uses the null-safe pattern:
     * both null counts as equal, one null does not.
     */
    @Override
    public boolean equals( final Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final SyncResult that = (SyncResult) o;

        if ( isFullSync != that.isFullSync ) return false;
        if ( syncTime != that.syncTime ) return false;
        if ( patient != null ? !patient.equals( that.patient ) : that.patient != null ) return false;
        // List equality goes element by element in order, so the same medications in another order
        // make two results unequal.
        if ( medications != null ? !medications.equals( that.medications ) : that.medications != null ) return false;
        if ( !Objects.equals( preventiveMedications, that.preventiveMedications ) ) return false;
        if ( migraineEvents != null ? !migraineEvents.equals( that.migraineEvents ) : that.migraineEvents != null ) return false;
        if ( painReliefActions != null ? !painReliefActions.equals( that.painReliefActions ) : that.painReliefActions != null )
            return false;
        if ( painTriggers != null ? !painTriggers.equals( that.painTriggers ) : that.painTriggers != null ) return false;
        if ( dailyPainTriggers != null ? !dailyPainTriggers.equals( that.dailyPainTriggers ) : that.dailyPainTriggers != null )
            return false;
        if ( patientActivities != null ? !patientActivities.equals( that.patientActivities ) : that.patientActivities != null )
            return false;
        if ( patientAuras != null ? !patientAuras.equals( that.patientAuras ) : that.patientAuras != null ) return false;
        if ( patientLocations != null ? !patientLocations.equals( that.patientLocations ) : that.patientLocations != null )
            return false;
        if ( symptoms != null ? !symptoms.equals( that.symptoms ) : that.symptoms != null ) return false;
        if ( namedPatientCustomizableOrders != null ? !namedPatientCustomizableOrders.equals( that.namedPatientCustomizableOrders ) : that.namedPatientCustomizableOrders != null )
            return false;
        if ( attackTypes != null ? !attackTypes.equals( that.attackTypes ) : that.attackTypes != null ) return false;
        if ( sleepEvents != null ? !sleepEvents.equals( that.sleepEvents ) : that.sleepEvents != null ) return false;
        if ( sleepHabit != null ? !sleepHabit.equals( that.sleepHabit ) : that.sleepHabit != null ) return false;
        if ( healthEvents != null ? !healthEvents.equals( that.healthEvents ) : that.healthEvents != null ) return false;
        return doctorEvents != null ? doctorEvents.equals( that.doctorEvents ) : that.doctorEvents == null;
    }

    @Override
    public int hashCode() {
        // Seeds with 1 or 0 for the flag, then for each field multiplies by 31 and adds that
        // field's hash (0 when null); the order differs from equals but the set of fields is the
        // same, so equal results hash equally.
        int result = ( isFullSync ? 1 : 0 );
        result = 31 * result + ( patient != null ? patient.hashCode() : 0 );
        // Folds the 64-bit time into an int by xoring its high half onto its low half, e.g.
        // 4294967301 (2^32 + 5) gives 5 xor 1 = 4.
        result = 31 * result + (int) ( syncTime ^ ( syncTime >>> 32 ) );
        result = 31 * result + ( medications != null ? medications.hashCode() : 0 );
        result = 31 * result + ( preventiveMedications != null ? preventiveMedications.hashCode() : 0 );
        result = 31 * result + ( migraineEvents != null ? migraineEvents.hashCode() : 0 );
        result = 31 * result + ( painReliefActions != null ? painReliefActions.hashCode() : 0 );
        result = 31 * result + ( painTriggers != null ? painTriggers.hashCode() : 0 );
        result = 31 * result + ( dailyPainTriggers != null ? dailyPainTriggers.hashCode() : 0 );
        result = 31 * result + ( patientActivities != null ? patientActivities.hashCode() : 0 );
        result = 31 * result + ( patientAuras != null ? patientAuras.hashCode() : 0 );
        result = 31 * result + ( patientLocations != null ? patientLocations.hashCode() : 0 );
        result = 31 * result + ( symptoms != null ? symptoms.hashCode() : 0 );
        result = 31 * result + ( namedPatientCustomizableOrders != null ? namedPatientCustomizableOrders.hashCode() : 0 );
        result = 31 * result + ( attackTypes != null ? attackTypes.hashCode() : 0 );
        result = 31 * result + ( sleepEvents != null ? sleepEvents.hashCode() : 0 );
        result = 31 * result + ( sleepHabit != null ? sleepHabit.hashCode() : 0 );
        result = 31 * result + ( doctorEvents != null ? doctorEvents.hashCode() : 0 );
        result = 31 * result + ( healthEvents != null ? healthEvents.hashCode() : 0 );


        return result;
    }
}
