/*
 * Links a PatientLocation to a selection time. The location field is the item that BaseNPCRelation
 * reads through getBaseNPC for every forwarded property, comparison and equality check.
 */
package services.migraine.migrainerel;

import services.migraine.PatientLocation;

public class PatientLocationRelation extends BaseNPCRelation<PatientLocation, PatientLocationRelation> {

    private static final long serialVersionUID = 8934055491356769270L;

    private PatientLocation patientLocation;

    /**
     * Starts with an empty location so the inherited forwarding getters and setters have an object
     * to act on.
     */
    public PatientLocationRelation() {
        this.patientLocation = new PatientLocation();
    }

    @Override
    public PatientLocation getBaseNPC() {
        return patientLocation;
    }

    @Override
    public void setBaseNPC(PatientLocation baseNPC) {
        this.patientLocation = baseNPC;
    }

    public PatientLocationRelation(PatientLocation patientLocation) {
        this.patientLocation = patientLocation;
    }

    @Override
    public PatientLocationRelation clone() {
        return new PatientLocationRelation(getBaseNPC().clone(), getSelectionTime());
    }

    public PatientLocationRelation(PatientLocation patientLocation, long selectionTime) {
        this.patientLocation = patientLocation;
        setSelectionTime(selectionTime);
    }

}
