/*
 * Serializable login outcome: a status of success or invalid credentials, plus an authentication
 * token, its expiry as a millisecond count, and a user summary.
 */
package services.common;

import java.io.Serializable;

public final class LoginResult implements Serializable {

    public enum Status {

        SUCCESS, INVALID_CREDENTIALS
    }

    private static final long serialVersionUID = -8679576590860256406L;

    private String authenticationToken;
    private long expiresAtMillis;
    private Status status;
    private UserSummary user;

    /**
     * Leaves every field null or zero, and the class has no setters, so only the four-argument
     * constructor fills them.
     */
    public LoginResult() {
    }

    public LoginResult(Status status, String authenticationToken, UserSummary user, long expiresAtMillis) {
        this.status = status;
        this.authenticationToken = authenticationToken;
        this.user = user;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiresAtMillis() {
        return expiresAtMillis;
    }

    public Status getStatus() {
        return status;
    }

    public UserSummary getUser() {
        return user;
    }
}
