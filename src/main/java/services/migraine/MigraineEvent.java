/*
 * Models one migraine attack as a time-typed event whose scalar details are stored as ORMLite
 * columns, while its symptom, trigger, aura, position and other relation objects are held only in
 * plain fields. Relief actions and medication intakes sit in two multimaps keyed by ReliefScale;
 * the per-scale getters return copies of one bucket, and the per-scale setters move each given
 * item into the chosen bucket and out of the other scales. deepEquals and deepHashCode compare the
 * recorded content, on top of the base event's own comparison. validate builds on the base event's
 * checks, adding future-time, minimum-duration and overlap errors for the caller to inspect.
 */
package services.migraine;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Multimap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garbenor.service.migraine.PainPosition;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import services.common.ValidatedEntity;
import services.event.Event;
import services.event.EventType;
import services.migraine.migrainerel.AttackTypeRelation;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.MenstrualCycleStatusRelation;
import services.migraine.migrainerel.PainIntensityRelation;
import services.migraine.migrainerel.PainPositionRelation;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.migrainerel.PatientActivityRelation;
import services.migraine.migrainerel.PatientAuraRelation;
import services.migraine.migrainerel.PatientLocationRelation;
import services.migraine.migrainerel.SymptomRelation;
import services.migraine.pressure.PressureModel;
import services.migraine.pressure.PressureModelPersister;

import utils.CollectionHelper;
import utils.NameHelper;
import utils.SerializableSqlType;

@DatabaseTable(tableName = MigraineEvent.TABLE_NAME)
public class MigraineEvent extends Event<MigraineEvent> {
    /**
     * Name given to every migraine event by the constructor, so these events can be told apart
     * from other events sharing the base type.
     */
    private static final String MIGRAINE_EVENT_NAME = "migraine";


    /**
     * Upper and lower bounds for the pain intensity scale; each is inclusive, giving ten possible
     * levels.
     */
    public static final int MAX_INTENSITY = 10;
    public static final int MIN_INTENSITY = 1;

    public static final String TABLE_NAME = "migraineevent";
    private static final long serialVersionUID = -5605513634205645555L;

    /**
     * Column names, shared with queries elsewhere; the start and end pairs keep column and
     * attribute name equal, so validate can add errors under one and read them back under the
     * other.
     */
    public static final String DEVICE_ID_COLUMN_NAME = "deviceId";

    public static final String START_TIME_COLUMN_NAME = "startTime";
    public static final String START_TIME_ATTRIBUTE_NAME = "startTime";

    public static final String END_TIME_COLUMN_NAME = "endTime";
    public static final String END_TIME_ATTRIBUTE_NAME = "endTime";

    public static final String LOCATION_ID_COLUMN_NAME = "location_id";
    public static final String MENSTRUAL_CYCLE_COLUMN_NAME = "menstrualCycleStatus";
    public static final String PRESSURE_VARIATION_COLUMN_NAME = "pressure";
    public static final String PRIOR_SLEEP_SERVER_ID_COLUMN_NAME = "priorSleepServerId";
    public static final String PAIN_INTENSITY_COLUMN_NAME = "painIntensity";
    public static final String USER_NOTES_COLUMN_NAME = "userNotes";

    public static final String UNCONFIRMED_COLUMN_NAME = "unconfirmed";

    public static final String END_TIME_UNSURE_COLUMN_NAME = "endTimeUnsure";
    public static final String START_TIME_UNSURE_COLUMN_NAME = "startTimeUnsure";

    public static final String PERIOD_EVENT_SERVER_ID_COLUMN_NAME = "periodEventServerId";

    public static final String REQUIRES_NOTIFICATION_COLUMN_NAME = "requiresNotification";
    public static final String REV_METADATA = "revMetadata";

    /**
     * Persisted as a single serialized value through SerializableSqlType, so the whole map of
     * named event lists is written and read as one column.
     */
    @DatabaseField(columnName = "revMetadata", persisterClass = SerializableSqlType.class)
    private HashMap<String, List<MigraineEvent>> revMetadata;

    /**
     * Flags telling whether the user was unsure of the recorded start or end; both are compared in
     * deepEquals and printed by toString.
     */
    @DatabaseField(columnName = START_TIME_UNSURE_COLUMN_NAME)
    private boolean startTimeUnsure;

    @DatabaseField(columnName = END_TIME_UNSURE_COLUMN_NAME)
    private boolean endTimeUnsure;

    /**
     * Stored in the table but kept out of JSON output, so clients neither see nor set it through
     * serialization.
     */
    @JsonIgnore
    @DatabaseField(columnName = "requiresNotification")
    private boolean requiresNotification;

    /**
     * An unconfirmed event counts as incomplete in isIncomplete even when it has an end time.
     */
    @DatabaseField(columnName = UNCONFIRMED_COLUMN_NAME)
    private boolean unconfirmed;

    /**
     * User's free text notes about the event.
     */
    @DatabaseField(columnName = USER_NOTES_COLUMN_NAME, dataType = DataType.LONG_STRING)
    private String userNotes;

    /**
     * Not mapped to a column and hidden from JSON by its getter, so it lives only on the in-memory
     * object.
     */
    private Long daysOfPeriod;

    /**
     * The relation sets from here down have no column mapping in this class and are only carried
     * on the object.
     */
    private Set<SymptomRelation> symptoms;

    private Set<PainTriggerRelation> triggers;

    /**
     * Relief actions, grouped by their relief scale.
     */
    @JsonIgnore
    private Multimap<ReliefScale, PainReliefActionRelation> painReliefActions = HashMultimap.create();


    /**
     * Medication intakes grouped by how much they helped; initialised empty so the per-scale
     * getters and setters can work on a fresh event without null checks.
     */
    @JsonIgnore
    private Multimap<ReliefScale, MedicationIntake> medicationIntakes = HashMultimap.create();

    /**
     * Hidden from JSON by its getter; only priorSleepServerId below is stored as a column.
     */
    private MigraineSleepInfo priorSleep;

    private Set<PatientActivityRelation> affectedActivities;

    private PainIntensityRelation painIntensityRelation;
    private MenstrualCycleStatusRelation menstrualCycleStatusRelation;

    private Set<PainPositionRelation> painPositionRelations;

    private Set<AttackTypeRelation> attackTypes;

    private Set<PatientAuraRelation> auras;

    private PatientLocationRelation location;


    /**
     * Stored through PressureModelPersister; getPressure hides it unless both its minimum and
     * maximum are present.
     */
    @DatabaseField(columnName = PRESSURE_VARIATION_COLUMN_NAME, persisterClass = PressureModelPersister.class)
    private PressureModel pressure;


    @DatabaseField(columnName = PRIOR_SLEEP_SERVER_ID_COLUMN_NAME)
    private Long priorSleepServerId;

    /**
     * Only the server id of the linked period event is stored; the client id below stays on the
     * in-memory object.
     */
    @DatabaseField(columnName = PERIOD_EVENT_SERVER_ID_COLUMN_NAME)
    private Long periodEventServerId;

    private String periodEventClientId;

    /**
     * Every new instance is a TIME event named by MIGRAINE_EVENT_NAME, so callers need not set
     * type or name themselves.
     */
    public MigraineEvent() {
        super();
        super.setType(EventType.TIME);
        super.setName(MIGRAINE_EVENT_NAME);
    }

    /**
     * For the collection-valued fields, null and an empty collection count as equal: if this side
     * is null, the other must be null or empty; if this side differs, it still matches when it is
     * empty and the other is null. Location, menstrual status, intensity, pain positions, user id
     * and notes need a strict null-or-equal match, so a null and an empty position set differ.
     * Pressure, period days, prior sleep and linked ids are not compared here.
     */
    @Override
    public boolean deepEquals(MigraineEvent o) {
        if (o == MigraineEvent.this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (affectedActivities == null) {
            if (o.affectedActivities != null && !o.affectedActivities.isEmpty()) {
                return false;
            }
        } else if (!affectedActivities.equals(o.affectedActivities)) {
            // Reached only when the sets differ: this clears the case where this side is empty and
            // the other is null, and returns false for every other mismatch.
            if (!affectedActivities.isEmpty() || o.affectedActivities != null) {
                return false;
            }
        }
        if (auras == null) {
            if (o.auras != null && !o.auras.isEmpty()) {
                return false;
            }
        } else if (!auras.equals(o.auras)) {
            if (!auras.isEmpty() || o.auras != null) {
                return false;
            }
        }


        if (medicationIntakes == null) {
            if (o.medicationIntakes != null && !o.medicationIntakes.isEmpty()) {
                return false;
            }
        } else if (!medicationIntakes.equals(o.medicationIntakes)) {
            if (!medicationIntakes.isEmpty() || o.medicationIntakes != null) {
                return false;
            }
        }

        if (painReliefActions == null) {
            if (o.painReliefActions != null && !o.painReliefActions.isEmpty()) {
                return false;
            }
        } else if (!painReliefActions.equals(o.painReliefActions)) {
            if (!painReliefActions.isEmpty() || o.painReliefActions != null) {
                return false;
            }
        }
        if (location == null) {
            if (o.location != null) {
                return false;
            }
        } else if (!location.equals(o.location)) {
            return false;
        }
        if (menstrualCycleStatusRelation == null ? o.menstrualCycleStatusRelation != null : !menstrualCycleStatusRelation.equals(o.menstrualCycleStatusRelation)) {
            return false;
        }
        if (painIntensityRelation == null) {
            if (o.painIntensityRelation != null) {
                return false;
            }
        } else if (!painIntensityRelation.equals(o.painIntensityRelation)) {
            return false;
        }
        // Unlike the sets above, pain positions get no empty-equals-null allowance, so a null set
        // and an empty set make the events unequal.
        if (painPositionRelations == null) {
            if (o.painPositionRelations != null) {
                return false;
            }
        } else if (!painPositionRelations.equals(o.painPositionRelations)) {
            return false;
        }

        if (getUserId() == null) {
            if (o.getUserId() != null) {
                return false;
            }
        } else if (!getUserId().equals(o.getUserId())) {
            return false;
        }
        if (symptoms == null) {
            if (o.symptoms != null && !o.symptoms.isEmpty()) {
                return false;
            }
        } else if (!symptoms.equals(o.symptoms)) {
            if (!symptoms.isEmpty() || o.symptoms != null) {
                return false;
            }
        }
        if (triggers == null) {
            if (o.triggers != null && !o.triggers.isEmpty()) {
                return false;
            }
        } else if (!triggers.equals(o.triggers)) {
            if (!triggers.isEmpty() || o.triggers != null) {
                return false;
            }
        }
        if (userNotes == null) {
            if (o.userNotes != null) {
                return false;
            }
        } else if (!userNotes.equals(o.userNotes)) {
            return false;
        }
        if (unconfirmed != o.unconfirmed) {
            return false;
        }
        if (startTimeUnsure != o.startTimeUnsure) {
            return false;
        }
        if (endTimeUnsure != o.endTimeUnsure) {
            return false;
        }

        if (attackTypes == null) {
            if (o.attackTypes != null && !o.attackTypes.isEmpty()) {
                return false;
            }
        } else if (!attackTypes.equals(o.attackTypes)) {
            if (!attackTypes.isEmpty() || o.attackTypes != null) {
                return false;
            }
        }
        if (revMetadata == null) {
            if (o.revMetadata != null && !o.revMetadata.isEmpty()) {
                return false;
            }
        } else if (!revMetadata.equals(o.revMetadata)) {
            if (!revMetadata.isEmpty() || o.revMetadata != null) {
                return false;
            }
        }
        // The base event's fields are checked last, after every migraine-specific field has
        // matched.
        return super.deepEquals(o);
    }

    /**
     * Copies the bucket for one scale into a new set, so callers can change the result without
     * touching the multimap; an absent scale gives an empty set, since Multimap.get returns an
     * empty collection.
     */
    private Set<MedicationIntake> getMedicationsByScale(ReliefScale scale) {
        return new HashSet<>(medicationIntakes.get(scale));
    }

    private Set<PainReliefActionRelation> getReliefActionsByScale(ReliefScale scale) {
        return new HashSet<>(painReliefActions.get(scale));
    }


    /**
     * A null or empty set only clears the chosen scale. Otherwise each intake has its scale set,
     * the chosen bucket is replaced wholesale, and each intake is removed from every other scale,
     * so it ends up under one scale only. Example: intake A held under UNHELPFUL, then
     * setHelpfulMedications({A}) leaves HELPFUL = {A} and drops A from UNHELPFUL.
     */
    private void modifyMedicationsByScale(Set<MedicationIntake> medications, ReliefScale scale) {

        if (medications == null || medications.isEmpty()) {
            medicationIntakes.removeAll(scale);
        } else {
            for (MedicationIntake medicationIntake : medications) {
                medicationIntake.setScale(scale);
            }
            // Walks every scale so an item moved here is taken out of the bucket it was in before,
            // not just added to the new one.
            for(ReliefScale buildInScale:ReliefScale.values()){
                if(buildInScale==scale){
                    medicationIntakes.removeAll(buildInScale);
                    medicationIntakes.putAll(buildInScale,medications);
                }else {
                    for(MedicationIntake medicationIntake: medications){
                        medicationIntakes.remove(buildInScale,medicationIntake);
                    }
                }
            }


        }
    }

    /**
     * Same steps as modifyMedicationsByScale, applied to relief actions: null or empty clears the
     * chosen scale, otherwise each action is tagged with the scale, the bucket is replaced, and
     * the actions are removed from every other scale.
     */
    private void replacePainReliefActionsByScale(Set<PainReliefActionRelation> actions, ReliefScale scale) {
        if (actions == null || actions.isEmpty()) {
            painReliefActions.removeAll(scale);

        } else {
            for (PainReliefActionRelation action : actions) {
                action.setScale(scale);
            }
            for(ReliefScale buildInScale:ReliefScale.values()){
                if(buildInScale==scale){
                    painReliefActions.removeAll(buildInScale);
                    painReliefActions.putAll(buildInScale,actions);
                }else {
                    for(PainReliefActionRelation action:actions){
                        painReliefActions.remove(buildInScale,action);
                    }
                }
            }
        }
    }

    /**
     * Mixes in the same fields deepEquals compares, starting from the base event's hash, using 31
     * as multiplier and 1231 or 1237 for booleans in the usual style.
     */
    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = super.deepHashCode();
        result = prime * result + ((affectedActivities == null) ? 0 : affectedActivities.hashCode());
        result = prime * result + ((auras == null) ? 0 : auras.hashCode());

        result = prime * result + ((medicationIntakes == null) ? 0 : medicationIntakes.hashCode());

        result = prime * result + ((painReliefActions == null) ? 0 : painReliefActions.hashCode());

        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + ((menstrualCycleStatusRelation == null) ? 0 : menstrualCycleStatusRelation.hashCode());
        result = prime * result + ((painIntensityRelation == null) ? 0 : painIntensityRelation.hashCode());
        result = prime * result + ((painPositionRelations == null) ? 0 : painPositionRelations.hashCode());

        result = prime * result + ((getUserId() == null) ? 0 : getUserId().hashCode());
        result = prime * result + ((symptoms == null) ? 0 : symptoms.hashCode());
        result = prime * result + ((triggers == null) ? 0 : triggers.hashCode());
        result = prime * result + ((userNotes == null) ? 0 : userNotes.hashCode());
        result = prime * result + (unconfirmed ? 1231 : 1237);
        result = prime * result + ((attackTypes == null) ? 0 : attackTypes.hashCode());
        result = prime * result + ((revMetadata == null) ? 0 : revMetadata.hashCode());
        result = prime * result + (startTimeUnsure ? 1231 : 1237);
        result = prime * result + (endTimeUnsure ? 1231 : 1237);


        return result;
    }

    public Set<PatientActivityRelation> getAffectedActivities() {
        return affectedActivities;
    }

    public Set<AttackTypeRelation> getAttackTypes() {
        return attackTypes;
    }

    public Set<PatientAuraRelation> getAuras() {
        return auras;
    }

    /**
     * Returns the first symptom whose rank is exactly 1, or null when there are no symptoms or
     * none is ranked 1; if several carry rank 1, which one comes back depends on set iteration
     * order.
     */
    @JsonIgnore
    public SymptomRelation getBothersomeSymptom() {
        if (!CollectionUtils.isEmpty(getSymptoms())) {
            for (SymptomRelation symptomRelation : getSymptoms()) {
                if (symptomRelation.getRank() != null && symptomRelation.getRank().equals(1)) {
                    return symptomRelation;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public Long getDaysOfPeriod() {
        return daysOfPeriod;
    }

    public boolean getEndTimeUnsure() {
        return endTimeUnsure;
    }

    /**
     * The per-scale getters below all return fresh copies from getMedicationsByScale or
     * getReliefActionsByScale, so they never return null and editing the result leaves the event
     * unchanged.
     */
    public Set<MedicationIntake> getHelpfulMedications() {
        return this.getMedicationsByScale(ReliefScale.HELPFUL);
    }


    public Set<PainReliefActionRelation> getHelpfulReliefActions() {
        return getReliefActionsByScale(ReliefScale.HELPFUL);
    }

    /**
     * Joins the helpful relief actions and helpful medication intakes into one set through
     * CollectionHelper.union, copying each side first.
     */
    @JsonIgnore
    public Set<NamedPatientCustomizable> getHelpfulReliefMethods() {
        return CollectionHelper.union(getHelpfulReliefActions() == null ? Collections.EMPTY_SET : new HashSet<>(getHelpfulReliefActions()),
                getHelpfulMedications() == null ? Collections.EMPTY_SET : new HashSet<>(getHelpfulMedications()));
    }

    public PatientLocationRelation getLocation() {
        return location;
    }


    /**
     * Returns the live multimap rather than a copy, so changes made through it show up in every
     * per-scale getter.
     */
    public Multimap<ReliefScale, MedicationIntake> getMedicationIntakes() {
        return medicationIntakes;
    }

    public MenstrualCycleStatusRelation getMenstrualCycleStatusRelation() {
        return menstrualCycleStatusRelation;
    }

    /**
     * Unwraps the relation to its plain status value, or null when none is set.
     */
    @JsonIgnore
    public MenstrualCycleStatus getMenstrualCycleStatusRelationValue() {
        return menstrualCycleStatusRelation == null ? null : menstrualCycleStatusRelation.getMenstrualCycleStatus();
    }

    public PainIntensityRelation getPainIntensityRelation() {
        return painIntensityRelation;
    }

    @JsonIgnore
    public Integer getPainIntensityRelationValue() {
        return painIntensityRelation == null ? null : painIntensityRelation.getPainIntensity();
    }

    /**
     * Maps each relation to its PainPosition; null when no relation set exists, while an empty set
     * yields an empty result, and duplicate positions collapse into one entry.
     */
    @JsonIgnore
    public Set<PainPosition> getPainPositionRelationValueSet() {
        if (painPositionRelations == null) {
            return null;
        }
        Set<PainPosition> painPositions = new HashSet<>();
        for (PainPositionRelation relation : painPositionRelations) {
            painPositions.add(relation.getPainPosition());
        }
        return painPositions;
    }

    public Set<PainPositionRelation> getPainPositionRelations() {
        return painPositionRelations;
    }

    public Multimap<ReliefScale, PainReliefActionRelation> getPainReliefActions() {
        return painReliefActions;
    }

    public String getPeriodEventClientId() {
        return periodEventClientId;
    }

    public Long getPeriodEventServerId() {
        return periodEventServerId;
    }

    /**
     * Returns the pressure only when both its minimum and maximum are set; a partly filled model
     * reads as null, though the field itself keeps it.
     */
    public PressureModel getPressure() {
        if (pressure != null && pressure.getMinValue() != null && pressure.getMaxValue() != null) {
            return pressure;
        }
        return null;
    }

    @JsonIgnore
    public MigraineSleepInfo getPriorSleep() {
        return priorSleep;
    }

    public Long getPriorSleepServerId() {
        return priorSleepServerId;
    }


    /**
     * Picks the field that matches the given class token and returns its relation objects. The
     * Medication token maps the intakes to their medications through
     * MedicationIntake.getMedications, and the PatientLocation token yields at most the one
     * location. Any class not listed, or a missing or empty source, gives an empty set.
     */
    @JsonIgnore
    public <T extends NamedPatientCustomizable<T>> Set<? super T> getReferencedNamedPatientCustomizable(Class<T> type) {
        Set<Object> result = new HashSet<>();
        if (MedicationIntake.class.equals(type)) {
            if (medicationIntakes == null || medicationIntakes.isEmpty()) {
                return result;
            }
            // Sets.newHashSet collapses an intake filed under more than one scale into a single
            // entry.
            result.addAll(Sets.newHashSet(medicationIntakes.values()));
        } else if (PainReliefAction.class.equals(type)) {
            if (painReliefActions == null || painReliefActions.isEmpty()) {
                return result;
            }
            result.addAll(Sets.newHashSet(painReliefActions.values()));
        } else if (Medication.class.equals(type)) {
            if (medicationIntakes == null || medicationIntakes.isEmpty()) {
                return result;
            }

            result.addAll(MedicationIntake.getMedications(Sets.newHashSet(medicationIntakes.values())));
        } else if (PainTrigger.class.equals(type)) {
            if (triggers == null) {
                return result;
            }
            result.addAll(triggers);
        } else if (PatientActivity.class.equals(type)) {
            if (affectedActivities == null) {
                return result;
            }
            result.addAll(affectedActivities);
        } else if (PatientAura.class.equals(type)) {
            if (auras == null) {
                return result;
            }
            result.addAll(auras);
        } else if (PatientLocation.class.equals(type)) {
            if (location == null) {
                return result;
            }
            result.add(location);
        } else if (Symptom.class.equals(type)) {
            if (symptoms == null) {
                return result;
            }
            result.addAll(symptoms);
        } else if (AttackType.class.equals(type)) {
            if (attackTypes == null) {
                return result;
            }
            result.addAll(attackTypes);
        }
        return result;
    }

    /**
     * Collects display names for the given kind. Medication names come from the base item of every
     * intake under HELPFUL, UNHELPFUL, UNSURE and SOMEWHAT_HELPFUL; relief action names are
     * gathered over the same four scales. Kinds not listed here, PainTrigger among them, return an
     * empty set.
     */
    public Set<String> getReferencedNames(Class<? extends NamedPatientCustomizable> type) {
        Set<String> result = new HashSet<>();
        if (Medication.class.equals(type)) {
            // This local set hides the field of the same name, so the loop below reads only the
            // intakes gathered from the four scale getters.
            Set<MedicationIntake> medicationIntakes = new HashSet<>();
            if (getHelpfulMedications() != null) {
                medicationIntakes.addAll(getHelpfulMedications());
            }
            if (getUnhelpfulMedications() != null) {
                medicationIntakes.addAll(getUnhelpfulMedications());
            }
            if (getUnsureMedications() != null) {
                medicationIntakes.addAll(getUnsureMedications());
            }
            if (getSomeWhatHelpfulMedications() != null) {
                medicationIntakes.addAll(getSomeWhatHelpfulMedications());
            }

            for (MedicationIntake medicationIntake : medicationIntakes) {
                result.add(medicationIntake.getBaseNPC().getName());
            }
        } else if (PainReliefAction.class.equals(type)) {
            Set<PainReliefActionRelation> reliefActions = new HashSet<>();
            if (getHelpfulReliefActions() != null) {
                reliefActions.addAll(getHelpfulReliefActions());
            }
            if (getUnhelpfulReliefActions() != null) {
                reliefActions.addAll(getUnhelpfulReliefActions());
            }
            if (getUnsureReliefActions() != null) {
                reliefActions.addAll((getUnsureReliefActions()));
            }
            if (getSomeWhatHelpfulReliefActions() != null) {
                reliefActions.addAll(getSomeWhatHelpfulReliefActions());
            }
            result.addAll(NameHelper.toString(reliefActions));
        } else if (PatientActivity.class.equals(type)) {
            if (affectedActivities == null) {
                return result;
            }
            result.addAll(NameHelper.toString(affectedActivities));
        } else if (PatientAura.class.equals(type)) {
            if (auras == null) {
                return result;
            }
            result.addAll(NameHelper.toString(auras));
        } else if (PatientLocation.class.equals(type)) {
            if (location == null) {
                return result;
            }
            result.add(location.getName());
        } else if (Symptom.class.equals(type)) {
            if (symptoms == null) {
                return result;
            }
            result.addAll((NameHelper.toString(symptoms)));
        } else if (AttackType.class.equals(type)) {
            if (attackTypes == null) {
                return result;
            }
            result.addAll((NameHelper.toString(attackTypes)));
        }
        return result;
    }

    /**
     * Creates the map on first read, so callers can add to it directly; since deepEquals treats
     * null and empty as equal, this does not change equality.
     */
    public HashMap<String, List<MigraineEvent>> getRevMetadata() {
        if (revMetadata == null) {
            revMetadata = new HashMap<>();
        }
        return revMetadata;
    }

    public Set<MedicationIntake> getSomeWhatHelpfulMedications() {
        return this.getMedicationsByScale(ReliefScale.SOMEWHAT_HELPFUL);
    }

    /**
     * Union of the somewhat-helpful relief actions and medication intakes, built the same way as
     * getHelpfulReliefMethods.
     */
    @JsonIgnore
    public Set<NamedPatientCustomizable> getSomeWhatHelpfulMethods() {
        return CollectionHelper.union(getSomeWhatHelpfulReliefActions() == null ? Collections.EMPTY_SET : new HashSet<>(getSomeWhatHelpfulReliefActions()),
                getSomeWhatHelpfulMedications() == null ? Collections.EMPTY_SET : new HashSet<>(getSomeWhatHelpfulMedications()));
    }


    public Set<PainReliefActionRelation> getSomeWhatHelpfulReliefActions() {
        return getReliefActionsByScale(ReliefScale.SOMEWHAT_HELPFUL);
    }

    public boolean getStartTimeUnsure() {
        return startTimeUnsure;
    }

    public Set<SymptomRelation> getSymptoms() {
        return symptoms;
    }

    public Set<PainTriggerRelation> getTriggers() {
        return triggers;
    }


    public Set<MedicationIntake> getUnhelpfulMedications() {
        return this.getMedicationsByScale(ReliefScale.UNHELPFUL);
    }

    /**
     * Union of the unhelpful relief actions and medication intakes.
     */
    @JsonIgnore
    public Set<NamedPatientCustomizable> getUnhelpfulMethods() {
        return CollectionHelper.union(getUnhelpfulReliefActions() == null ? Collections.EMPTY_SET : new HashSet<>(getUnhelpfulReliefActions()),
                getUnhelpfulMedications() == null ? Collections.EMPTY_SET : new HashSet<>(getUnhelpfulMedications()));
    }


    public Set<PainReliefActionRelation> getUnhelpfulReliefActions() {
        return getReliefActionsByScale(ReliefScale.UNHELPFUL);
    }


    public Set<MedicationIntake> getUnsureMedications() {
        return this.getMedicationsByScale(ReliefScale.UNSURE);
    }

    /**
     * Union of the relief actions and medication intakes marked unsure.
     */
    @JsonIgnore
    public Set<NamedPatientCustomizable> getUnsureMethods() {
        return CollectionHelper.union(getUnsureReliefActions() == null ? Collections.EMPTY_SET : new HashSet<>(getUnsureReliefActions()),
                getUnsureMedications() == null ? Collections.EMPTY_SET : new HashSet<>(getUnsureMedications()));
    }


    public Set<PainReliefActionRelation> getUnsureReliefActions() {
        return getReliefActionsByScale(ReliefScale.UNSURE);
    }

    public String getUserNotes() {
        return userNotes;
    }

    /**
     * An event with no end time, or one still flagged unconfirmed, counts as incomplete.
     */
    @JsonIgnore
    public boolean isIncomplete() {
        return super.getEndTime() == null || unconfirmed;
    }

    public boolean isRequiresNotification() {
        return requiresNotification;
    }

    public boolean isUnconfirmed() {
        return unconfirmed;
    }

    public void setAffectedActivities(Set<PatientActivityRelation> affectedActivities) {
        this.affectedActivities = affectedActivities;
    }

    public void setAttackTypes(Set<AttackTypeRelation> attackTypes) {
        this.attackTypes = attackTypes;
    }

    public void setAuras(Set<PatientAuraRelation> auras) {
        this.auras = auras;
    }

    /**
     * Ranks the symptom whose base item equals that of the argument as 1 and clears the rank of
     * every other one; a null argument clears all ranks. The symptom set must be set first,
     * because the loop runs over it directly.
     */
    public void setBothersomeSymptom(SymptomRelation bothersomeSymptom) {
        for (SymptomRelation symptomRelation : getSymptoms()) {
            if (bothersomeSymptom != null && symptomRelation.getBaseNPC().equals(bothersomeSymptom.getBaseNPC())) {
                symptomRelation.setRank(1);
            } else {
                symptomRelation.setRank(null);
            }
        }
    }

    public void setDaysOfPeriod(Long daysOfPeriod) {
        this.daysOfPeriod = daysOfPeriod;
    }

    public void setEndTimeUnsure(boolean endTimeUnsure) {
        this.endTimeUnsure = endTimeUnsure;
    }

    /**
     * The per-scale setters below all hand off to modifyMedicationsByScale or
     * replacePainReliefActionsByScale, so passing null or an empty set clears only that scale.
     */
    public void setHelpfulMedications(Set<MedicationIntake> medications) {
        modifyMedicationsByScale(medications, ReliefScale.HELPFUL);
    }


    public void setHelpfulReliefActions(Set<PainReliefActionRelation> reliefActions) {
        replacePainReliefActionsByScale(reliefActions, ReliefScale.HELPFUL);
    }

    public void setLocation(PatientLocationRelation location) {
        this.location = location;
    }

    /**
     * Replaces the whole multimap, bypassing the per-scale scale tagging done by the setters.
     */
    public void setMedicationIntakes(Multimap<ReliefScale, MedicationIntake> medicationIntakes) {
        this.medicationIntakes = medicationIntakes;
    }

    /**
     * Wraps the plain status in a new relation with 0 as its second constructor argument; null
     * clears the relation.
     */
    public void setMenstrualCycleStatus(MenstrualCycleStatus menstrualCycleStatus) {
        this.setMenstrualCycleStatusRelation(menstrualCycleStatus == null ? null : new MenstrualCycleStatusRelation(menstrualCycleStatus, (long) 0));
    }

    public void setMenstrualCycleStatusRelation(MenstrualCycleStatusRelation menstrualCycleStatusRelation) {
        this.menstrualCycleStatusRelation = menstrualCycleStatusRelation;
    }

    /**
     * Wraps the plain intensity the same way as setMenstrualCycleStatus; range checks against
     * MIN_INTENSITY and MAX_INTENSITY are not made here.
     */
    public void setPainIntensity(Integer painIntensity) {
        setPainIntensityRelation(painIntensity == null ? null : new PainIntensityRelation(painIntensity, (long) 0));
    }


    public void setPainIntensityRelation(PainIntensityRelation painIntensityRelation) {
        this.painIntensityRelation = painIntensityRelation;
    }

    public void setPainPositionRelations(Set<PainPositionRelation> painPositionRelations) {
        this.painPositionRelations = painPositionRelations;
    }

    /**
     * Rebuilds the relation set from scratch, wrapping each position with 0 as the second
     * constructor argument; null sets the field to null rather than to an empty set.
     */
    public void setPainPositions(Set<PainPosition> painPositions) {
        if (painPositions != null) {
            painPositionRelations = new HashSet<>();
            for (PainPosition painPosition : painPositions) {
                painPositionRelations.add(new PainPositionRelation(painPosition, (long) 0));
            }
        } else {
            painPositionRelations = null;
        }

    }

    /**
     * Replaces the whole relief-action multimap, with no scale tagging of its entries.
     */
    public void setPainReliefActions(Multimap<ReliefScale, PainReliefActionRelation> painReliefActions) {
        this.painReliefActions = painReliefActions;
    }

    public void setPeriodEventClientId(String periodEventClientId) {
        this.periodEventClientId = periodEventClientId;
    }

    public void setPeriodEventServerId(Long periodEventServerId) {
        this.periodEventServerId = periodEventServerId;
    }

    public void setPressure(PressureModel pressure) {
        this.pressure = pressure;
    }

    public void setPriorSleep(MigraineSleepInfo priorSleep) {
        this.priorSleep = priorSleep;
    }

    public void setPriorSleepServerId(Long priorSleepServerId) {
        this.priorSleepServerId = priorSleepServerId;
    }

    public void setRequiresNotification(boolean requiresNotification) {
        this.requiresNotification = requiresNotification;
    }

    public void setRevMetadata(HashMap<String, List<MigraineEvent>> revMetadata) {
        this.revMetadata = revMetadata;
    }

    public void setSomeWhatHelpfulMedications(Set<MedicationIntake> medications) {
        modifyMedicationsByScale(medications, ReliefScale.SOMEWHAT_HELPFUL);
    }

    public void setSomeWhatHelpfulReliefActions(Set<PainReliefActionRelation> reliefActions) {
        replacePainReliefActionsByScale(reliefActions, ReliefScale.SOMEWHAT_HELPFUL);
    }

    public void setStartTimeUnsure(boolean startTimeUnsure) {
        this.startTimeUnsure = startTimeUnsure;
    }

    public void setSymptoms(Set<SymptomRelation> symptoms) {
        this.symptoms = symptoms;
    }


    public void setTriggers(Set<PainTriggerRelation> triggers) {
        this.triggers = triggers;
    }

    public void setUnconfirmed(boolean unconfirmed) {
        this.unconfirmed = unconfirmed;
    }

    public void setUnhelpfulMedications(Set<MedicationIntake> medications) {
        modifyMedicationsByScale(medications, ReliefScale.UNHELPFUL);
    }

    public void setUnhelpfulReliefActions(Set<PainReliefActionRelation> reliefActions) {
        replacePainReliefActionsByScale(reliefActions, ReliefScale.UNHELPFUL);
    }

    public void setUnsureMedications(Set<MedicationIntake> medications) {
        modifyMedicationsByScale(medications, ReliefScale.UNSURE);
    }

    public void setUnsureReliefActions(Set<PainReliefActionRelation> reliefActions) {
        replacePainReliefActionsByScale(reliefActions, ReliefScale.UNSURE);
    }

    public void setUserNotes(String userNotes) {
        this.userNotes = userNotes;
    }

    /**
     * Prints scalar values through their unwrapping getters and each scale's bucket separately,
     * then appends the base event's own text.
     */
    @Override
    public String toString() {
        return "MigraineEvent{" + "painIntensity=" + getPainIntensityRelationValue() + ", menstrualCycleStatus=" + getMenstrualCycleStatusRelationValue() + ", location=" + location
                + ", triggers=" + triggers + ", helpfulReliefActions=" + getHelpfulReliefActions() + ", unhelpfulReliefActions=" + getUnhelpfulReliefActions() + ", unsureReliefActions=" + getUnsureReliefActions()
                + ", someWhatHelpfulReliefActions=" + getSomeWhatHelpfulReliefActions() + ", helpfulMedications=" + getHelpfulMedications() + ", unhelpfulMedications=" + getUnhelpfulMedications()
                + ", unsureMedications=" + getUnsureMedications() + ", someWhatHelpfulMedications=" + getSomeWhatHelpfulMedications() + ", affectedActivities=" + affectedActivities + ", symptoms=" + symptoms
                + ", auras=" + auras + ", painPositions=" + getPainPositionRelationValueSet() + ", attackTypes=" + attackTypes + ", userNotes=" + userNotes
                + ", unconfirmed=" + unconfirmed + ", startTimeUnsure=" + startTimeUnsure
                + ", endTimeUnsure=" + endTimeUnsure + ", revMetadata=" + revMetadata + ", pressure =" + pressure + "}" + super.toString();
    }

    public static final int RECENT_MENSTRUATION_PERIOD_DAYS = 35;
    public static final int PRIOR_SLEEP_PERIOD_HOURS = 24;

    /**
     * Overlap start and end time
     */
    public static final String ERROR_DURATION_OVERLAP = "error.durationOverlap";
    /**
     * Negative duration
     */
    public static final String ERROR_NEGATIVE_DURATION = "error.negativeDuration";
    /**
     * Future time
     */
    public static final String ERROR_FUTURE_TIME = "error.futureTime";

    /**
     * Starts from the base event's validation and adds three checks. A start or end later than now
     * plus hoursInFutureAllowed gets a future-time error. A span shorter than one minute gets a
     * negative-duration error. Overlaps are judged only when both time fields are still free of
     * errors. Callers read the returned errors rather than catching exceptions.
     */
    public ValidatedEntity<MigraineEvent> validate(boolean isNew, List<MigraineEvent> overlaps, long hoursInFutureAllowed) {
        ValidatedEntity<MigraineEvent> result = super.validate();
        result.setEntity(this);
        result.setEntityType(MigraineEvent.class.getName());
        Date start = this.getStartTime();
        Date end = this.getEndTime();

        Date now = new Date();
        // Multiplies hours into milliseconds in long arithmetic; for example, 2 hours allowed puts
        // the limit 7,200,000 ms after now.
        Date farthestFuture = new Date(now.getTime() + hoursInFutureAllowed * 60 * 60 * 1000);
        if (start != null) {

            if (start.after(farthestFuture)) {
                result.addError(MigraineEvent.START_TIME_ATTRIBUTE_NAME, MigraineEvent.ERROR_FUTURE_TIME);
            }
        }
        if (end != null
                && start != null) {
            // Sixty thousand milliseconds is one minute; for example, start 10:00:00 and end
            // 10:00:30 differ by 30,000 ms and fail, as do equal or reversed times.
            if ((end.getTime() - start.getTime()) < 60 * 1000) {
                // replace the generic duration message with this entity's own error
                result.getErrorMessages(END_TIME_COLUMN_NAME).remove("End time is exclusive and should be at least 1 ms later than start time");
                result.addError(MigraineEvent.END_TIME_COLUMN_NAME, MigraineEvent.ERROR_NEGATIVE_DURATION);
            }
        }

        if (end != null) {
            if (end.after(farthestFuture)) {
                result.addError(MigraineEvent.END_TIME_COLUMN_NAME, MigraineEvent.ERROR_FUTURE_TIME);
            }
        }
        // Skipped when a start or end error already exists, so one bad time does not also produce
        // an overlap error.
        if (overlaps != null && !overlaps.isEmpty() && result.getErrorMessages(START_TIME_COLUMN_NAME).isEmpty() && result.getErrorMessages(END_TIME_COLUMN_NAME).isEmpty()) {
            int totalOverlaps = overlaps.size();
            MigraineEvent firstOverlap = overlaps.get(0);
            // A new event fails on any overlap. An update fails when it overlaps more than one
            // event, or when it overlaps exactly one event that is not itself, judged by a server
            // id differing from its own nonzero id or by a client id differing from its own
            // non-null one.
            if ((isNew && !overlaps.isEmpty())  // new event overlaps with any other events
                    || (!isNew && totalOverlaps > 1)  // update existing event overlaps with more than one event
                    || (totalOverlaps == 1
                    && ((getServerId() != 0 && firstOverlap.getServerId() != getServerId())
                    || (getClientId() != null && !getClientId().equals(firstOverlap.getClientId()))))) { // update overlaps with different event
                // Added under an empty key, so the error belongs to the event as a whole rather
                // than to one field.
                result.addError("", MigraineEvent.ERROR_DURATION_OVERLAP);
            }
        }
        return result;
    }
}
