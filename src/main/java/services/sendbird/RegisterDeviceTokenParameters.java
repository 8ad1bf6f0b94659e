package services.sendbird;

/** Body of POST /v35/sendBird/users/{id}/push: a push token and its kind (gcm). */
public class RegisterDeviceTokenParameters {
    private String tokenType;
    private String token;

    public RegisterDeviceTokenParameters() {
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
