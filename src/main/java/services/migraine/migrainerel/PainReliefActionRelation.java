/*
 * Wraps a PainReliefAction with a selection time and, through ReliefRelation, a relief scale. The
 * action is the item that BaseNPCRelation forwards all shared properties to.
 */
package services.migraine.migrainerel;

import services.migraine.PainReliefAction;

public class PainReliefActionRelation extends ReliefRelation<PainReliefAction, PainReliefActionRelation> {

    private static final long serialVersionUID = 8934055491356769266L;

    private PainReliefAction painReliefAction;

    /**
     * Creates an empty action so the forwarding accessors can be used immediately after default
     * construction.
     */
    public PainReliefActionRelation() {
        this.painReliefAction = new PainReliefAction();
    }

    @Override
    public PainReliefAction getBaseNPC() {
        return painReliefAction;
    }

    @Override
    public void setBaseNPC(PainReliefAction baseNPC) {
        this.painReliefAction = baseNPC;
    }

    public PainReliefActionRelation(PainReliefAction painReliefAction) {
        this.painReliefAction = painReliefAction;
    }

    @Override
    public PainReliefActionRelation clone() {
        return new PainReliefActionRelation(getBaseNPC().clone(), getSelectionTime());
    }

    public PainReliefActionRelation(PainReliefAction painReliefAction, long selectionTime) {
        this.painReliefAction = painReliefAction;
        setSelectionTime(selectionTime);
    }

}
