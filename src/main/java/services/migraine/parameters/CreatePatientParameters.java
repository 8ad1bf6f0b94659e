/*
 * Gathers the sign-up fields in one body with two ways to fill it. The e-mail constructor sets the
 * e-mail, the Patient profile and the password. The access-token constructor sets only the token.
 * Each sets device and appId. Fields the chosen constructor skips stay null, so a body carries
 * either credentials or a token.
 */
package services.migraine.parameters;

import services.common.AccessToken;
import services.common.Device;
import services.migraine.Patient;

/**
 * Body of POST /v36/patients: a new account by e-mail and password, or by the access token of an
 * outside sign-in, with the device it is made on.
 */
public class CreatePatientParameters {
    private String email;
    private Patient patient;
    private String password;
    private AccessToken accessToken;
    private Device device;
    private String appId;
    /**
     * A primitive boolean, so it is false unless setMarketingOptOut is called; neither constructor
     * sets it.
     */
    private boolean marketingOptOut;

    public CreatePatientParameters() {
    }

    /**
     * E-mail sign-up. accessToken stays null here.
     */
    public CreatePatientParameters(String email, Patient patient, String password, Device device, String appId) {
        this.email = email;
        this.patient = patient;
        this.password = password;
        this.device = device;
        this.appId = appId;
    }

    /**
     * Token sign-up. email, patient and password all stay null, so any profile must be set
     * afterwards with setPatient.
     */
    public CreatePatientParameters(AccessToken accessToken, String appId, Device device) {
        this.accessToken = accessToken;
        this.appId = appId;
        this.device = device;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isMarketingOptOut() {
        return marketingOptOut;
    }

    public void setMarketingOptOut(boolean marketingOptOut) {
        this.marketingOptOut = marketingOptOut;
    }
}
