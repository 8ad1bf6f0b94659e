/*
 * Links an AttackType to a selection time by holding the item in one field. BaseNPCRelation reads
 * that field through getBaseNPC for every forwarded property, comparison and equality check.
 */
package services.migraine.migrainerel;

import services.migraine.AttackType;

public class AttackTypeRelation extends BaseNPCRelation<AttackType, AttackTypeRelation> {

    private static final long serialVersionUID = 8934055491356769262L;

    private AttackType attackType;

    /**
     * Starts with a new empty AttackType so the inherited forwarding getters and setters have an
     * object to act on straight away.
     */
    public AttackTypeRelation() {
        this.attackType = new AttackType();
    }

    @Override
    public AttackType getBaseNPC() {
        return attackType;
    }

    @Override
    public void setBaseNPC(AttackType baseNPC) {
        this.attackType = baseNPC;
    }

    public AttackTypeRelation(AttackType attackType) {
        this.attackType = attackType;
    }

    @Override
    public AttackTypeRelation clone() {
        return new AttackTypeRelation(getBaseNPC().clone(), getSelectionTime());
    }

    public AttackTypeRelation(AttackType attackType, long selectionTime) {
        this.attackType = attackType;
        setSelectionTime(selectionTime);
    }

}
