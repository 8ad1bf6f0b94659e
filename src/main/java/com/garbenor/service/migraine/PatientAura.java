/*
 * Persisted aura entry for a patient, with the name and patient id it gets from PatientEventInfo.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.table.DatabaseTable;

/**
 * entity class for Patient auras.
 */
@DatabaseTable
public class PatientAura extends PatientEventInfo<PatientAura> {
  private static final long serialVersionUID = 3832770324418419578L;
  /**
   * Names that hasNameAsNone treats as no aura, compared by exact, case-sensitive equality.
   */
  public final static String[] NONE = {
      "No",
      "Non",
      "いいえ"
  };

  public PatientAura() {
    super(NONE);
  }

  public PatientAura(long id, String name, Long patientId) {
    super(NONE, id, name, patientId);
  }
  
  public PatientAura(String name, Long patientId) {
    this(0, name, patientId);
  }
  
  public PatientAura(String name) {
    this(name, null);
  }
}
