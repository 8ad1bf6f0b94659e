/*
 * Links a PatientActivity to a selection time. The activity field is the item that BaseNPCRelation
 * reads through getBaseNPC for every forwarded property, comparison and equality check.
 */
package services.migraine.migrainerel;

import services.migraine.PatientActivity;

public class PatientActivityRelation extends BaseNPCRelation<PatientActivity, PatientActivityRelation> {

    private static final long serialVersionUID = 8934055491356769268L;

    private PatientActivity patientActivity;

    /**
     * Starts with an empty activity so the inherited forwarding getters and setters have an object
     * to act on.
     */
    public PatientActivityRelation() {
        this.patientActivity = new PatientActivity();
    }

    @Override
    public PatientActivity getBaseNPC() {
        return patientActivity;
    }

    @Override
    public void setBaseNPC(PatientActivity baseNPC) {
        this.patientActivity = baseNPC;
    }

    public PatientActivityRelation(PatientActivity patientActivity) {
        this.patientActivity = patientActivity;
    }

    @Override
    public PatientActivityRelation clone() {
        return new PatientActivityRelation(getBaseNPC().clone(), getSelectionTime());
    }

    public PatientActivityRelation(PatientActivity patientActivity, long selectionTime) {
        this.patientActivity = patientActivity;
        setSelectionTime(selectionTime);
    }

}
