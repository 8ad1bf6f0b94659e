/*
 * Links a PatientAura to a selection time. BaseNPCRelation forwards every shared property,
 * comparison and equality check to the held aura.
 */
package services.migraine.migrainerel;

import services.migraine.PatientAura;

public class PatientAuraRelation extends BaseNPCRelation<PatientAura, PatientAuraRelation> {

    private static final long serialVersionUID = 8934055491356769269L;

    private PatientAura patientAura;

    /**
     * Starts with an empty aura so the inherited forwarding accessors work right away.
     */
    public PatientAuraRelation() {
        this.patientAura = new PatientAura();
    }

    @Override
    public PatientAura getBaseNPC() {
        return patientAura;
    }

    @Override
    public void setBaseNPC(PatientAura baseNPC) {
        this.patientAura = baseNPC;
    }

    public PatientAuraRelation(PatientAura patientAura) {
        this.patientAura = patientAura;
    }

    @Override
    public PatientAuraRelation clone() {
        return new PatientAuraRelation(getBaseNPC().clone(), getSelectionTime());
    }

    public PatientAuraRelation(PatientAura patientAura, long selectionTime) {
        this.patientAura = patientAura;
        setSelectionTime(selectionTime);
    }

}
