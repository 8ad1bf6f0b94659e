/*
 * ORMLite-persisted patient event info for symptoms. Every constructor hands the shared NONE
 * labels to the base class. The shorter constructors chain down, defaulting the id to 0 and the
 * creation time to null.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Symptom extends PatientEventInfo<Symptom> {

    private static final long serialVersionUID = -8928773947484129907L;

    public static final String[] NONE = { "None", "No", "Aucun", "いいえ"};

    public Symptom() {
        super(NONE);
    }

    public Symptom(long id, String name, Long createdOn) {
        super(NONE, id, name, createdOn);
    }

    public Symptom(String name, Long createdOn) {
        this(0, name, createdOn);
    }

    public Symptom(String name) {
        this(name, null);
    }
}
