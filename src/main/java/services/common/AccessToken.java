/*
 * Serializable value that pairs a token string with its AccessTokenType. equals and hashCode both
 * use exactly these two fields and accept nulls. The setters change those fields, so a token
 * inside a hash-based collection should not be modified.
 */
package services.common;

import java.io.Serializable;

public class AccessToken implements Serializable {
    /**
     * Fixed so serialized tokens stay readable across compatible class changes; change it only to
     * reject older serialized forms.
     */
    private static final long serialVersionUID = -7310443773416549017L;

    private AccessTokenType type;
    private String accessToken;

    public AccessToken() {
    }

    public AccessToken(AccessTokenType type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AccessTokenType getType() {
        return type;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setType(AccessTokenType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((accessToken == null) ? 0 : accessToken.hashCode());
        // A null type adds 0; otherwise the enum constant's own hash is used.
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AccessToken other = (AccessToken) obj;
        if (accessToken == null) {
            if (other.accessToken != null) {
                return false;
            }
        } else if (!accessToken.equals(other.accessToken)) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is enough and also covers null on
        // either side.
        if (type != other.type) {
            return false;
        }
        return true;
    }
}
