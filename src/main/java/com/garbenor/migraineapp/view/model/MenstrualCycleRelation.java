/*
 * Relation that wraps one MenstrualCycle together with a selection time, exposes the cycle through
 * the getBaseNPC/setBaseNPC pair and forwards getStatus to it.
 */
package com.garbenor.migraineapp.view.model;

import services.migraine.MenstrualCycleStatus;
import services.migraine.migrainerel.BaseNPCRelation;

public class MenstrualCycleRelation extends BaseNPCRelation<MenstrualCycle, MenstrualCycleRelation> {

    private MenstrualCycle menstrualCycle;

    public MenstrualCycleRelation(MenstrualCycle menstrualCycle) {
        this.menstrualCycle = menstrualCycle;
    }

    @Override
    public MenstrualCycle getBaseNPC() {
        return menstrualCycle;
    }

    @Override
    public void setBaseNPC(MenstrualCycle npc) {
        menstrualCycle = npc;
    }

    public MenstrualCycleRelation(MenstrualCycle menstrualCycle, long selectionTime) {
        this.menstrualCycle = menstrualCycle;
        setSelectionTime(selectionTime);
    }

    /**
     * The copy shares the same MenstrualCycle instance and copies only the selection time, so
     * changes to the cycle object show through both relations.
     */
    @Override
    public MenstrualCycleRelation clone() {
        return new MenstrualCycleRelation(menstrualCycle, getSelectionTime());
    }

    /**
     * Throws NullPointerException when the wrapped cycle is null.
     */
    public MenstrualCycleStatus getStatus() {
        return menstrualCycle.getStatus();
    }
}
