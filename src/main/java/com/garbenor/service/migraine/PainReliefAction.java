/*
 * Persisted pain relief entry with a name and optional patient id, built on PatientEventInfo with
 * NONE passed as its list of names meaning no relief.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class for pain reliefs (reliefs or triggers undertaken for pain).
 */
@DatabaseTable
public class PainReliefAction extends PatientEventInfo<PainReliefAction> {
  private static final long serialVersionUID = 4649249715248854049L;
  /**
   * hasNameAsNone matches a stored name against these by exact, case-sensitive equality, so any
   * difference in spacing or case stops it counting as none.
   */
  public final static String[] NONE = {"No relief", "Ningún alivio", "Aucun soulagement",
      "何もありません"};

  public PainReliefAction() {
    super(NONE);
  }

  public PainReliefAction(long id, String name, Long patientId) {
    super(NONE, id, name, patientId);
  }

  public PainReliefAction(String name, Long patientId) {
    this(0, name, patientId);
  }

  public PainReliefAction(String name) {
    this(name, null);
  }
}
