/*
 * Pairs an authentication token with its expiry as a millisecond count; unlike LoginResult it is
 * not Serializable and carries no status or user.
 */
package services.common;

public final class RefreshTokenResponse {

    private String authenticationToken;
    private long expiresAtMillis;

    public RefreshTokenResponse() {
    }

    public RefreshTokenResponse(String authenticationToken, long expiresAtMillis) {
        this.authenticationToken = authenticationToken;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiresAtMillis() {
        return expiresAtMillis;
    }
}
