/*
 * Wraps a PainTrigger with a selection time and forwards the shared properties through
 * BaseNPCRelation. It also passes the trigger's catch date and catch status straight through.
 * These catch accessors read and write the painTrigger field, so they act on whichever trigger
 * setBaseNPC last installed.
 */
package services.migraine.migrainerel;

import java.util.Date;

import services.migraine.CatchStatus;
import services.migraine.PainTrigger;

public class PainTriggerRelation extends BaseNPCRelation<PainTrigger, PainTriggerRelation> {

    private static final long serialVersionUID = 8934055491356769267L;

    private PainTrigger painTrigger;

    /**
     * Creates an empty trigger so both the forwarding and the catch accessors have an object to
     * act on.
     */
    public PainTriggerRelation() {
        this.painTrigger = new PainTrigger();
    }

    @Override
    public PainTrigger getBaseNPC() {
        return painTrigger;
    }

    @Override
    public void setBaseNPC(PainTrigger baseNPC) {
        this.painTrigger = baseNPC;
    }

    public PainTriggerRelation(PainTrigger painTrigger) {
        this.painTrigger = painTrigger;
    }

    @Override
    public PainTriggerRelation clone() {
        // The copy wraps a clone of the trigger, cast to PainTrigger, and keeps the same selection
        // time.
        return new PainTriggerRelation((PainTrigger) getBaseNPC().clone(), getSelectionTime());
    }

    public PainTriggerRelation(PainTrigger painTrigger, long selectionTime) {
        this.painTrigger = painTrigger;
        setSelectionTime(selectionTime);
    }

    /**
     * Throws NullPointerException when the relation was built with a null trigger.
     */
    public Date getCatchDate() {
        return painTrigger.getCatchDate();
    }

    public CatchStatus getCatchStatus() {
        return painTrigger.getCatchStatus();
    }

    public void setCatchDate(Date catchDate) {
        painTrigger.setCatchDate(catchDate);
    }

    public void setCatchStatus(CatchStatus catchStatus) {
        painTrigger.setCatchStatus(catchStatus);
    }

}
