/*
 * Medication event stored as a database table. Every constructor passes the same NONE label array
 * to the PatientEventInfo superclass, and the shorter constructors fill the missing id or score
 * with defaults.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Medication extends PatientEventInfo<Medication> {

    private static final long serialVersionUID = -2902468046844851565L;

    public static final String[] NONE = { "No medication", "Ninguna medicaci\u00f3n", "Aucun m\u00e9dicament", "\u85ac\u306a\u3057" };

    public Medication() {
    super(NONE);
  }

    public Medication(long id, String name, Long score) {
    super(NONE, id, name, score);
  }

    public Medication(String name, Long score) {
    // An id of 0 is passed when no id is given.
    this(0, name, score);
    }

  public Medication(String name) {
    // The score is left null when only a name is given.
    this(name, null);
  }
}
