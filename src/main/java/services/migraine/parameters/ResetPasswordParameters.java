/*
 * Bundles an email address, a 24-hour-format flag and a timezone offset as a mutable bean. The
 * three constants hold the same text as the three field names. The no-argument constructor leaves
 * the email null, the flag false and the offset 0.
 */
package services.migraine.parameters;

public class ResetPasswordParameters {
    public static final String EMAIL_PARAM_NAME = "email";
    public static final String FORMAT_IN_24_HOUR_PARAM_NAME = "formatIn24Hour";
    public static final String TIMEZONE_OFFSET_PARAM_NAME = "timeZoneOffset";

    private String email;
    private boolean formatIn24Hour;
    /**
     * Stored as given; nothing here checks its unit or range.
     */
    private int timeZoneOffset;

    public ResetPasswordParameters() {
    }

    public ResetPasswordParameters(String email, boolean formatIn24Hour, int timeZoneOffset) {
        this.email = email;
        this.formatIn24Hour = formatIn24Hour;
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getEmail() {
        return email;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public boolean isFormatIn24Hour() {
        return formatIn24Hour;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFormatIn24Hour(boolean formatIn24Hour) {
        this.formatIn24Hour = formatIn24Hour;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }
}
