/*
 * Bundles the patient profile with the current and new password. A plain profile update can leave
 * both passwords null.
 */
package services.migraine.parameters;

import services.migraine.Patient;

/** Body of PUT /v36/patients/{id}: the profile and, for a password change, the current and the new password. */
public class UpdatePatientParameters {
    private Patient patient;
    private String currentPassword;
    private String newPassword;

    public UpdatePatientParameters() {
    }

    /**
     * Sets all three fields at once. The no-argument constructor leaves every field null for the
     * setters.
     */
    public UpdatePatientParameters(Patient patient, String currentPassword, String newPassword) {
        this.patient = patient;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
