package services.migraine.parameters;

import services.migraine.Patient;

/** Body of PUT /v36/patients/{id}: the profile, and a new e-mail or country where one is given. */
public class UpdatePatientParameters {
    private Patient patient;
    private String email;
    private String country;

    public UpdatePatientParameters() {
    }

    public UpdatePatientParameters(Patient patient, String email, String country) {
        this.patient = patient;
        this.email = email;
        this.country = country;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
