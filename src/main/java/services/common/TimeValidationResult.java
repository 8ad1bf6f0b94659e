/*
 * Serializable pair of a validity flag and a server time, compared and hashed over both fields.
 */
package services.common;

import java.io.Serializable;
import java.util.Date;

public class TimeValidationResult implements Serializable {

    private static final long serialVersionUID = -4065647884936677459L;

    private Date serverTime;

    private boolean valid;

    public TimeValidationResult() {
    }

    /**
     * Goes through the setters, so a subclass that overrides them also sees the constructor's
     * values.
     */
    public TimeValidationResult(boolean isValid, Date serverTime) {
        setValid(isValid);
        setServerTime(serverTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            TimeValidationResult that = (TimeValidationResult) obj;
            // Dates compare by their millisecond value, and two null times count as equal.
            if (serverTime == null) {
                if (that.serverTime != null) {
                    return false;
                }
            } else if (!serverTime.equals(that.serverTime)) {
                return false;
            }
            // valid is primitive boolean and cannot be null.
            return valid == that.valid;
        }
    }

    public Date getServerTime() {
        return serverTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((serverTime == null) ? 0 : serverTime.hashCode());
        // Uses 1231 and 1237, the values Boolean.hashCode gives for true and false; with a null
        // time and valid true the hash is 31 × (31 × 1 + 0) + 1231 = 2192.
        return prime * result + (valid ? 1231 : 1237);
    }

    public boolean isValid() {
        return valid;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

}
