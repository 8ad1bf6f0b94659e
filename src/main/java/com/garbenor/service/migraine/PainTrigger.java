/*
 * Persisted pain trigger with a name and optional patient id, built on PatientEventInfo.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class for pain triggers.
 */
@DatabaseTable
public class PainTrigger extends PatientEventInfo<PainTrigger> {
  private static final long serialVersionUID = 677355506090689178L;
  /**
   * Empty, so hasNameAsNone loops over nothing and returns false for every trigger, whatever its
   * name.
   */
  public final static String[] NONE = new String[0];
  
  public PainTrigger() {
    super(NONE);
  }

  public PainTrigger(long id, String name, Long patientId) {
    super(NONE, id, name, patientId);
  }
  
  public PainTrigger(String name, Long patientId) {
    this(0, name, patientId);
  }
  
  public PainTrigger(String name) {
    this(name, null);
  }
}
