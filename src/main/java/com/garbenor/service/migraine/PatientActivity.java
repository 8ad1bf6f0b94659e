/*
 * Persisted activity entry for a patient, carrying the name and patient id columns it gets from
 * PatientEventInfo.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.table.DatabaseTable;

/**
 * entity class for activities of the patient.
 */
@DatabaseTable
public class PatientActivity extends PatientEventInfo<PatientActivity> {
  private static final long serialVersionUID = 3832770324418419578L;
  /**
   * Localized names meaning no activity was affected; hasNameAsNone compares a stored name with
   * these by exact, case-sensitive equality.
   */
  public final static String[] NONE = {
      "Not affected",
      "Ninguna actividad afecta",
      "Pas de conséquences",
      "何も影響がない"
      };

  public PatientActivity() {
    super(NONE);
  }
  
  public PatientActivity(long id, String name, Long patientId) {
    super(NONE, id, name, patientId);
  }
  
  public PatientActivity(String name, Long patientId) {
    this(0, name, patientId);
  }
  
  public PatientActivity(String name) {
    this(name, null);
  }
}
