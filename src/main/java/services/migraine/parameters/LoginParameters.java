/*
 * Builds one login body that holds either e-mail and password or an outside access token. It
 * always carries appId, appVersion, appVersionCode and deviceId. Each constructor fills one
 * credential path plus those four app fields. The other path's fields stay null, so the body never
 * needs both.
 */
package services.migraine.parameters;

import services.common.AccessToken;

/**
 * Body of POST /v37/login: either e-mail and password, or an access token of an outside sign-in,
 * with the app and device that sign in.
 */
public class LoginParameters {
    private String email;
    private String password;
    private AccessToken accessToken;
    private String appId;
    private String appVersion;
    /**
     * A primitive int, so it reads 0 when built by the no-argument constructor and never set.
     */
    private int appVersionCode;
    private String deviceId;

    public LoginParameters() {
    }

    /**
     * Password login: accessToken stays null.
     */
    public LoginParameters(String email, String password, String appId, String appVersion,
                           int appVersionCode, String deviceId) {
        this.email = email;
        this.password = password;
        this.appId = appId;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.deviceId = deviceId;
    }

    /**
     * Token login: email and password stay null. The app and device fields are set just as in the
     * password constructor.
     */
    public LoginParameters(AccessToken accessToken, String appId, String appVersion,
                           int appVersionCode, String deviceId) {
        this.accessToken = accessToken;
        this.appId = appId;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
