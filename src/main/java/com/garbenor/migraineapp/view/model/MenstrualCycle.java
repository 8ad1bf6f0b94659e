/*
 * Customizable entry that pairs a name and an item key with a menstrual cycle status. Every
 * constructor passes the empty NONE array and null to the superclass, and the status cannot be
 * changed after construction.
 */
package com.garbenor.migraineapp.view.model;

import services.migraine.MenstrualCycleStatus;
import services.migraine.NamedPatientCustomizableImpl;

public class MenstrualCycle extends NamedPatientCustomizableImpl<MenstrualCycle> {

    private static final long serialVersionUID = 677355506090689178L;
    public static final String[] NONE = new String[0];
    private MenstrualCycleStatus status;

    /**
     * Leaves status null, so getStatus returns null for objects built this way.
     */
    public MenstrualCycle() {
        super(NONE, null);
    }

    public MenstrualCycle(String clientId, MenstrualCycleStatus status, String name, Long itemKey) {
        super(NONE, null, clientId, name, itemKey);
        this.status = status;
    }

    /**
     * Delegates to the four-argument constructor with a null client id.
     */
    public MenstrualCycle(MenstrualCycleStatus status, String name, Long itemKey) {
        this(null, status, name, itemKey);
    }

    public MenstrualCycleStatus getStatus() {
        return status;
    }

}
