/*
 * Holds one migraine episode as an ORMLite row: start and end instants with their own offsets,
 * intensity, notes, flags and links to related entities. Relief actions and medications are kept
 * as three sets each (helpful, unhelpful, unsure); the map accessors convert them to and from a
 * map whose values are true, false or null. The per-set setters remove the new set's members from
 * the two sibling sets. deepEquals and deepHashCode compare content field by field. The static
 * validate checks an event's times and a list of conflicting events, and gathers every error into
 * an envelope.
 */
package com.garbenor.service.migraine;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garbenor.common.DeepComparable;
import com.garbenor.common.EntityEnvelope;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@DatabaseTable
public class MigraineEvent extends DeepComparable<MigraineEvent> implements Serializable {

  private static final long serialVersionUID = -5605513634205645557L;

  /**
   * Column names shared by the annotations below so that queries can refer to the same strings.
   */
  public static final String PATIENT_ID_COLUMN_NAME = "patient_id";
  public static final String START_TIME_COLUMN_NAME = "startTime";
  public static final String END_TIME_COLUMN_NAME = "endTime";
  public static final String LOCATION_ID_COLUMN_NAME = "location_id";
  public static final String APP_ID_COLUMN_NAME = "appId";
  public static final String DEVICE_ID_COLUMN_NAME = "deviceId";
  public static final String USER_NOTES_COLUMN_NAME = "userNotes";
  public static final String UNCONFIRMED_COLUMN_NAME = "unconfirmed";
  public static final String REQUIRES_NOTIFICATION_COLUMN_NAME = "requiresNotification";

  /**
   * Message keys that validate attaches to the envelope; it never throws for bad input.
   */
  public static final String ERROR_FUTURE_TIME = "error.futureTime";
  public static final String ERROR_EVENT_START_TIME_REQUIRED = "error.eventStartTimeRequired";
  public static final String ERROR_DURATION_OVERLAP = "error.durationOverlap";
  public static final String ERROR_NEGATIVE_DURATION = "error.negativeDuration";

  /**
   * Field keys that validate pairs with the error keys so that callers can tell start-time
   * problems from end-time problems.
   */
  public static final String START_TIME_FIELD_NAME = "field.startTime";
  public static final String END_TIME_FIELD_NAME = "field.endTime";

  public static final int MIN_INTENSITY = 1;
  public static final int MAX_INTENSITY = 10;

  /**
   * Required column: an insert with a null appId is rejected by the database constraint.
   */
  @DatabaseField(canBeNull = false, columnName = APP_ID_COLUMN_NAME) private String appId;
  @DatabaseField private String deviceId;
  
  @DatabaseField private int painIntensity;
  @DatabaseField(columnName = USER_NOTES_COLUMN_NAME, dataType = DataType.LONG_STRING) private String userNotes;
  @DatabaseField(columnName = UNCONFIRMED_COLUMN_NAME) private boolean unconfirmed;

  /**
   * DATE_LONG stores the instant as epoch milliseconds, so the offset fields below carry the zone
   * information.
   */
  @DatabaseField(canBeNull = false, columnName = START_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG) private Date startTime;
  @DatabaseField(columnName = END_TIME_COLUMN_NAME, dataType = DataType.DATE_LONG) private Date endTime;
  /**
   * Raw UTC offset in milliseconds at the start, as used by getEventStartTimeZoneCalendar; for
   * example, 3600000 means one hour ahead of UTC.
   */
  @DatabaseField private int timeZone;
  /**
   * Offset at the end, kept separately so that an event can start and end under different offsets.
   */
  @DatabaseField private int endTimeZone;

  @DatabaseField private MenstrualCycleStatus menstrualCycleStatus;

  private Patient patient;

  /**
   * Stored as the location_id foreign key; foreignAutoRefresh loads the full location whenever the
   * event is read.
   */
  @DatabaseField(columnName = LOCATION_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true) private PatientLocation location;
  private Set<PainTrigger> triggers;
  private Set<PatientAura> auras;
  private Set<PainPosition> painPositions;

  private Set<PatientActivity> affectedActivities;
  private Set<Symptom> symptoms;
  
  /**
   * The three relief-action sets are meant to be disjoint; each per-set setter enforces this, and
   * setReliefActions rebuilds all three at once.
   */
  private Set<PainReliefAction> helpfulReliefActions;
  private Set<PainReliefAction> unhelpfulReliefActions;
  private Set<PainReliefAction> unsureReliefActions;
  private Set<Medication> helpfulMedications;
  private Set<Medication> unhelpfulMedications;
  private Set<Medication> unsureMedications;

  /**
   * Persisted but hidden from JSON, and left out of deepEquals and deepHashCode, so toggling it
   * does not make two events differ.
   */
  @DatabaseField(columnName = REQUIRES_NOTIFICATION_COLUMN_NAME) 
  @JsonIgnore private boolean requiresNotification;

  public Patient getPatient() {
    return patient;
  }

  public Date getStartTime() {
    return startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public int getTimeZone() {
    return timeZone;
  }

  public int getEndTimeZone() {
    return endTimeZone;
  }

  public int getPainIntensity() {
    return painIntensity;
  }

  public MenstrualCycleStatus getMenstrualCycleStatus() {
    return menstrualCycleStatus;
  }

  public PatientLocation getLocation() {
    return location;
  }

  public Set<PainTrigger> getTriggers() {
    return triggers;
  }

  /**
   * Builds a new map on every call, so changes made to the returned map do not reach this event;
   * use setReliefActions to write one back.
   */
  public Map<PainReliefAction, Boolean> getReliefActions() {
    return setsToMap(helpfulReliefActions, unhelpfulReliefActions, unsureReliefActions);
  }

  public Map<Medication, Boolean> getReliefMedications() {
    return setsToMap(helpfulMedications, unhelpfulMedications, unsureMedications);
  }

  public Set<PatientActivity> getAffectedActivities() {
    return affectedActivities;
  }

  public Set<Symptom> getSymptoms() {
    return symptoms;
  }

  public Set<PatientAura> getAuras() {
    return auras;
  }

  public Set<PainPosition> getPainPositions() {
    return painPositions;
  }

  public void setPatient(Patient patient) {
    this.patient = patient;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public void setPainIntensity(int painIntensity) {
    this.painIntensity = painIntensity;
  }

  public void setMenstrualCycleStatus(MenstrualCycleStatus menstrualCycleStatus) {
    this.menstrualCycleStatus = menstrualCycleStatus;
  }

  public void setLocation(PatientLocation location) {
    this.location = location;
  }

  public void setTimeZone(int timeZone) {
    this.timeZone = timeZone;
  }

  public void setEndTimeZone(int endTimeZone) {
    this.endTimeZone = endTimeZone;
  }

  public void setTriggers(Set<PainTrigger> triggers) {
    this.triggers = triggers;
  }

  @SuppressWarnings("unchecked")
  public void setReliefActions(Map<PainReliefAction, Boolean> reliefActions) {
    // Replaces all three sets with fresh ones; for example, {A=true, B=false, C=null} gives
    // helpful {A}, unhelpful {B} and unsure {C}, and a null map leaves all three empty.
    Set<PainReliefAction>[] sets = mapToSets(reliefActions);
    this.helpfulReliefActions = sets[0];
    this.unhelpfulReliefActions = sets[1];
    this.unsureReliefActions = sets[2];
  }

  @SuppressWarnings("unchecked")
  public void setReliefMedications(Map<Medication, Boolean> reliefMedications) {
    Set<Medication>[] sets = mapToSets(reliefMedications);
    this.helpfulMedications = sets[0];
    this.unhelpfulMedications = sets[1];
    this.unsureMedications = sets[2];
  }

  public void setAffectedActivities(Set<PatientActivity> affectedActivities) {
    this.affectedActivities = affectedActivities;
  }

  public void setSymptoms(Set<Symptom> symptoms) {
    this.symptoms = symptoms;
  }

  public void setAuras(Set<PatientAura> auras) {
    this.auras = auras;
  }

  public void setPainPositions(Set<PainPosition> painPositions) {
    this.painPositions = painPositions;
  }

  public Set<PainReliefAction> getHelpfulReliefActions() {
    return helpfulReliefActions;
  }

  /**
   * Keeps the given set by reference and strips its members from the other two sets in place, so
   * the order of calls decides conflicts; for example, with unhelpful {A, B},
   * setHelpfulReliefActions({B}) leaves unhelpful {A}. A null argument clears helpful and changes
   * nothing else.
   */
  public void setHelpfulReliefActions(Set<PainReliefAction> helpfulReliefActions) {
    this.helpfulReliefActions = helpfulReliefActions;
    if (helpfulReliefActions != null) {
      if (unhelpfulReliefActions != null && helpfulReliefActions != null) {
        unhelpfulReliefActions.removeAll(helpfulReliefActions);
      }
      if (unsureReliefActions != null && helpfulReliefActions != null) {
        unsureReliefActions.removeAll(helpfulReliefActions);
      }
    }
  }

  public Set<PainReliefAction> getUnhelpfulReliefActions() {
    return unhelpfulReliefActions;
  }

  /**
   * Same disjointness rule as the helpful setter, but unhelpful wins over the sets already
   * present.
   */
  public void setUnhelpfulReliefActions(Set<PainReliefAction> unhelpfulReliefActions) {
    this.unhelpfulReliefActions = unhelpfulReliefActions;
    if (unhelpfulReliefActions != null) {
      if (helpfulReliefActions != null && unhelpfulReliefActions != null) {
        helpfulReliefActions.removeAll(unhelpfulReliefActions);
      }
      if (unsureReliefActions != null && unhelpfulReliefActions != null) {
        unsureReliefActions.removeAll(unhelpfulReliefActions);
      }
    }
  }

  public Set<PainReliefAction> getUnsureReliefActions() {
    return unsureReliefActions;
  }

  /**
   * Same rule again, with unsure taking precedence over the existing helpful and unhelpful
   * members.
   */
  public void setUnsureReliefActions(Set<PainReliefAction> unsureReliefActions) {
    this.unsureReliefActions = unsureReliefActions;
    if (unsureReliefActions != null) {
      if (helpfulReliefActions != null && unsureReliefActions != null) {
        helpfulReliefActions.removeAll(unsureReliefActions);
      }
      if (unhelpfulReliefActions != null && unsureReliefActions != null) {
        unhelpfulReliefActions.removeAll(unsureReliefActions);
      }
    }
  }

  public Set<Medication> getHelpfulMedications() {
    return helpfulMedications;
  }

  /**
   * Medication counterpart of setHelpfulReliefActions: later calls take their members away from
   * earlier sets.
   */
  public void setHelpfulMedications(Set<Medication> helpfulMedications) {
    this.helpfulMedications = helpfulMedications;
    if (helpfulMedications != null) {
      if (unhelpfulMedications != null && helpfulMedications != null) {
        unhelpfulMedications.removeAll(helpfulMedications);
      }
      if (unsureMedications != null && helpfulMedications != null) {
        unsureMedications.removeAll(helpfulMedications);
      }
    }
  }

  public Set<Medication> getUnhelpfulMedications() {
    return unhelpfulMedications;
  }

  public void setUnhelpfulMedications(Set<Medication> unhelpfulMedications) {
    this.unhelpfulMedications = unhelpfulMedications;
    if (unhelpfulMedications != null) {
      if (helpfulMedications != null && unhelpfulMedications != null) {
        helpfulMedications.removeAll(unhelpfulMedications);
      }
      if (unsureMedications != null && unhelpfulMedications != null) {
        unsureMedications.removeAll(unhelpfulMedications);
      }
    }
  }

  public Set<Medication> getUnsureMedications() {
    return unsureMedications;
  }

  /**
   * As with the other setters, a null argument clears only this set and leaves the siblings
   * untouched.
   */
  public void setUnsureMedications(Set<Medication> unsureMedications) {
    this.unsureMedications = unsureMedications;
    if (unsureMedications != null) {
      if (helpfulMedications != null) {
        helpfulMedications.removeAll(unsureMedications);
      }
      if (unhelpfulMedications != null) {
        unhelpfulMedications.removeAll(unsureMedications);
      }
    }
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getUserNotes() {
    return userNotes;
  }

  public void setUserNotes(String userNotes) {
    this.userNotes = userNotes;
  }

  public boolean isUnconfirmed() {
    return unconfirmed;
  }

  public void setUnconfirmed(boolean unconfirmed) {
    this.unconfirmed = unconfirmed;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Uses the usual multiply-by-31 mix. An empty Set hashes to 0, the same value used for null,
   * which keeps the hash consistent with deepEquals treating null and empty sets alike.
   * requiresNotification is deliberately absent.
   */
  @Override
  public int deepHashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((affectedActivities == null) ? 0 : affectedActivities.hashCode());
    result = prime * result + ((auras == null) ? 0 : auras.hashCode());
    result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
    result = prime * result + timeZone;
    result = prime * result + endTimeZone;
    result = prime * result + ((helpfulMedications == null) ? 0 : helpfulMedications.hashCode());
    result = prime * result + ((helpfulReliefActions == null) ? 0 : helpfulReliefActions.hashCode());
    result = prime * result + ((location == null) ? 0 : location.hashCode());
    result = prime * result + ((menstrualCycleStatus == null) ? 0 : menstrualCycleStatus.hashCode());
    result = prime * result + painIntensity;
    result = prime * result + ((painPositions == null) ? 0 : painPositions.hashCode());
    result = prime * result + ((patient == null) ? 0 : patient.hashCode());
    result = prime * result + ((startTime == null) ? 0 : startTime.hashCode());
    result = prime * result + ((symptoms == null) ? 0 : symptoms.hashCode());
    result = prime * result + ((triggers == null) ? 0 : triggers.hashCode());
    result = prime * result + ((unhelpfulMedications == null) ? 0 : unhelpfulMedications.hashCode());
    result = prime * result + ((unhelpfulReliefActions == null) ? 0 : unhelpfulReliefActions.hashCode());
    result = prime * result + ((unsureMedications == null) ? 0 : unsureMedications.hashCode());
    result = prime * result + ((unsureReliefActions == null) ? 0 : unsureReliefActions.hashCode());
    result = prime * result + ((appId == null) ? 0 : appId.hashCode());
    result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
    result = prime * result + ((userNotes == null) ? 0 : userNotes.hashCode());
    // The constants 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    result = prime * result + (unconfirmed ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean deepEquals(MigraineEvent other) {
    if (other == this) {
      return true;
    }

    if (other == null) {
      return false;
    }

    // For most set fields a null set equals an empty one in either direction: null matches null or
    // empty, and empty matches null. Any other mismatch fails.
    if (affectedActivities == null) {
      if (other.affectedActivities != null && !other.affectedActivities.isEmpty()) {
        return false;
      }
    } 
    else if (!affectedActivities.equals(other.affectedActivities) && (!affectedActivities.isEmpty() || other.affectedActivities != null)) {
      return false;
    }

    if (auras == null) {
      if (other.auras != null && !other.auras.isEmpty()) {
        return false;
      }
    }
    else if (!auras.equals(other.auras) && (!auras.isEmpty() || other.auras != null)) {
      return false;
    }

    if (endTime == null) {
      if (other.endTime != null) {
        return false;
      }
    } else if (!endTime.equals(other.endTime)) {
      return false;
    }

    if (timeZone != other.timeZone) {
      return false;
    }

    if (endTimeZone != other.endTimeZone) {
      return false;
    }

    if (helpfulMedications == null) {
      if (other.helpfulMedications != null && !other.helpfulMedications.isEmpty()) {
        return false;
      }
    } 
    else if (!helpfulMedications.equals(other.helpfulMedications) && (!helpfulMedications.isEmpty() || other.helpfulMedications != null)) {
      return false;
    }

    if (helpfulReliefActions == null) {
      if (other.helpfulReliefActions != null && !other.helpfulReliefActions.isEmpty()) {
        return false;
      }
    } 
    else if (!helpfulReliefActions.equals(other.helpfulReliefActions) && (!helpfulReliefActions.isEmpty() || other.helpfulReliefActions != null)) {
      return false;
    }

    if (location == null) {
      if (other.location != null) {
        return false;
      }
    } 
    else if (!location.equals(other.location)) {
      return false;
    }

    // Enum constants are singletons, so the identity check is enough here.
    if (menstrualCycleStatus != other.menstrualCycleStatus) {
      return false;
    }

    if (painIntensity != other.painIntensity) {
      return false;
    }

    // painPositions is compared strictly, so a null set and an empty set count as different here,
    // unlike the other sets.
    if (painPositions == null) {
      if (other.painPositions != null) {
        return false;
      }
    } 
    else if (!painPositions.equals(other.painPositions)) {
      return false;
    }

    if (patient == null) {
      if (other.patient != null) {
        return false;
      }
    } 
    else if (!patient.equals(other.patient)) {
      return false;
    }

    if (startTime == null) {
      if (other.startTime != null) {
        return false;
      }
    } 
    else if (!startTime.equals(other.startTime)) {
      return false;
    }

    if (symptoms == null) {
      if (other.symptoms != null && !other.symptoms.isEmpty()) {
        return false;
      }
    } 
    else if (!symptoms.equals(other.symptoms) && (!symptoms.isEmpty() || other.symptoms != null)) {
      return false;
    }

    if (triggers == null) {
      if (other.triggers != null && !other.triggers.isEmpty()) {
        return false;
      }
    } 
    else if (!triggers.equals(other.triggers) && (!triggers.isEmpty() || other.triggers != null)) {
      return false;
    }

    if (unhelpfulMedications == null) {
      if (other.unhelpfulMedications != null && !other.unhelpfulMedications.isEmpty()) {
        return false;
      }
    } 
    else if (!unhelpfulMedications.equals(other.unhelpfulMedications) && (!unhelpfulMedications.isEmpty() || other.unhelpfulMedications != null)) {
      return false;
    }

    if (unhelpfulReliefActions == null) {
      if (other.unhelpfulReliefActions != null && !other.unhelpfulReliefActions.isEmpty()) {
        return false;
      }
    } 
    else if (!unhelpfulReliefActions.equals(other.unhelpfulReliefActions)
        && (!unhelpfulReliefActions.isEmpty() || other.unhelpfulReliefActions != null)) {
      return false;
    }

    if (unsureMedications == null) {
      if (other.unsureMedications != null && !other.unsureMedications.isEmpty()) {
        return false;
      }
    } 
    else if (!unsureMedications.equals(other.unsureMedications) && (!unsureMedications.isEmpty() || other.unsureMedications != null)) {
      return false;
    }

    if (unsureReliefActions == null) {
      if (other.unsureReliefActions != null && !other.unsureReliefActions.isEmpty()) {
        return false;
      }
    } 
    else if (!unsureReliefActions.equals(other.unsureReliefActions) && (!unsureReliefActions.isEmpty() || other.unsureReliefActions != null)) {
      return false;
    }
    
    if (appId == null) {
      if (other.appId != null) {
        return false;
      }
    } else if (!appId.equals(other.appId)) {
      return false;
    }
    
    if (deviceId == null) {
      if (other.deviceId != null) {
        return false;
      }
    } else if (!deviceId.equals(other.deviceId)) {
      return false;
    }

    if (userNotes == null) {
      if (other.userNotes != null) {
        return false;
      }
    } else if (!userNotes.equals(other.userNotes)) {
      return false;
    }

    if (unconfirmed != other.unconfirmed) {
      return false;
    }

    return true;
  }

  public boolean isRequiresNotification() {
    return requiresNotification;
  }

  public void setRequiresNotification(boolean requiresNotification) {
    this.requiresNotification = requiresNotification;
  }

  /**
   * An event counts as open when it has no end time yet or is still marked unconfirmed.
   */
  @JsonIgnore
  public boolean isIncomplete() {
    return this.endTime == null || this.unconfirmed;
  }

  /**
   * Returns a new HashMap; null sets add nothing, so three null sets give an empty map.
   */
  private <K> Map<K, Boolean> setsToMap(Set<K> helpfulSet, Set<K> unhelpfulSet, Set<K> unsureSet) {
    Map<K, Boolean> map = new HashMap<K, Boolean>();
    // Later puts win: helpful overrides unhelpful, which overrides unsure.
    addSetToMap(unsureSet, null, map);
    addSetToMap(unhelpfulSet, false, map);
    addSetToMap(helpfulSet, true, map);
    return map;
  }

  /**
   * Each put overwrites any earlier value for the same element; a null val is allowed because
   * HashMap accepts null values, and null marks "unsure".
   */
  private <K> void addSetToMap(Set<K> set, Boolean val, Map<K, Boolean> map) {
    if (set != null) {
      for (K element : set) {
        map.put(element, val);
      }
    }
  }

  /**
   * Any value that is neither TRUE nor FALSE, which here means null, is sorted into the unsure
   * set.
   */
  private <K> Set<K>[] mapToSets(Map<K, Boolean> map) {
    Set<K> helpfulSet = new HashSet<K>();
    Set<K> unhelpfulSet = new HashSet<K>();
    Set<K> unsureSet = new HashSet<K>();
    if (map != null) {
      for (Map.Entry<K, Boolean> e : map.entrySet()) {
        if (Boolean.TRUE.equals(e.getValue())) {
          helpfulSet.add(e.getKey());
        }
        else if (Boolean.FALSE.equals(e.getValue())) {
          unhelpfulSet.add(e.getKey());
        }
        else {
          unsureSet.add(e.getKey());
        }
      }
    }
    // The index order 0 helpful, 1 unhelpful, 2 unsure is what both map setters rely on. The raw
    // generic array is why those callers suppress unchecked warnings.
    Set<K>[] sets = new Set[3];
    sets[0] = helpfulSet;
    sets[1] = unhelpfulSet;
    sets[2] = unsureSet;
    return sets;
  }

  @JsonIgnore
  public Calendar getEventStartTimeZoneCalendar() {
    // Starts from a zero-offset zone and applies the stored millisecond offset, so the calendar
    // fields show the local wall time at the event's start.
    TimeZone tz = TimeZone.getTimeZone("GMT+0000");
    tz.setRawOffset(getTimeZone());
    Calendar calendar = Calendar.getInstance(tz);
    // Needs a non-null start time; startTime is a required column.
    calendar.setTime(getStartTime());
    return calendar;
  }

  @JsonIgnore
  public Calendar getEventEndTimeZoneCalendar() {
    // Same construction using the end offset. It needs endTime to be set, which an open event (see
    // isIncomplete) may lack.
    TimeZone tz = TimeZone.getTimeZone("GMT+0000");
    tz.setRawOffset(getEndTimeZone());
    Calendar calendar = Calendar.getInstance(tz);
    calendar.setTime(getEndTime());
    return calendar;
  }

  /**
   * Checks run independently and add to one envelope, so a single event can return several errors
   * together.
   */
  public static EntityEnvelope<MigraineEvent> validate(MigraineEvent newEvent, List<MigraineEvent> otherEvents, long futureTimeLeewayInMillis) {
    EntityEnvelope<MigraineEvent> result = new EntityEnvelope<MigraineEvent>(newEvent);
    Date currentTime = new Date();
    // Times up to futureTimeLeewayInMillis past now are accepted; with 300000, an event may start
    // or end up to five minutes ahead.
    Date startLatestPermittedTime = new Date(currentTime.getTime() + futureTimeLeewayInMillis);
    Date eventStartTime = newEvent.getStartTime();
    if (eventStartTime == null) {
      result.addError(START_TIME_FIELD_NAME, ERROR_EVENT_START_TIME_REQUIRED);
    }

    if (eventStartTime != null && eventStartTime.after(startLatestPermittedTime)) {
      result.addError(START_TIME_FIELD_NAME, ERROR_FUTURE_TIME);
    }

    Date eventEndTime = newEvent.getEndTime();
    // Any duration under 60000 ms (one minute) is flagged, not only negative ones; for example, a
    // start of 10:00:00 and an end of 10:00:30 gives 30000 < 60000, which is an error.
    if (eventEndTime != null && eventStartTime != null && eventEndTime.getTime() - eventStartTime.getTime() < 60000) {
      result.addError(END_TIME_FIELD_NAME, ERROR_NEGATIVE_DURATION);
    }

    if (eventEndTime != null && eventEndTime.after(startLatestPermittedTime)) {
      result.addError(END_TIME_FIELD_NAME, ERROR_FUTURE_TIME);
    }

    // Each event in the list counts as a conflict, but an existing event may appear in its own
    // list; && binds tighter than ||.
    if (otherEvents != null) {
      int numOverlaps = otherEvents.size();
      // An id of 0 means any listed event is a conflict. With a positive id, two or more entries
      // always conflict, and a single entry conflicts only if it is a different event; for
      // example, updating id 7 with [7] passes, while [9] fails.
      if (newEvent.getId() == 0 && !otherEvents.isEmpty() || newEvent.getId() > 0 && numOverlaps > 1
          || numOverlaps == 1 && otherEvents.get(0).getId() != newEvent.getId()) {
        // An empty field key attaches the overlap error to the event as a whole rather than to one
        // field.
        result.addError("", ERROR_DURATION_OVERLAP);
      }
    }
    return result;
  }

}
