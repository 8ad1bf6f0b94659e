/*
 * Holds a user's profile and account details: names, email with its verified flag, default
 * language, device OS, role names and a map of dates keyed by string. deepEquals and deepHashCode
 * compare a fixed subset of these fields, leaving out lastSeen, defaultLang and anything held by
 * the superclass, so two summaries can be deep-equal while differing there. Fields are set through
 * the full constructor or the setters, and the set and map are stored and returned by reference
 * rather than copied.
 */
package services.common;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * A class for storing user's account information
 */
public class UserSummary extends AbstractIdentifiable<UserSummary> implements Serializable {

    private static final long serialVersionUID = -6754791383417025296L;

    /**
     * Set only through setDefaultLang; the full constructor leaves it null, and deep comparison
     * ignores it.
     */
    private String defaultLang;
    private String deviceOS;
    private String email;
    private String firstName;
    private String lastName;

    private Set<String> currentRoles;
    /**
     * Left out of deepEquals and deepHashCode, so changes here never affect deep comparison.
     */
    private Map<String, Date> lastSeen;

    private boolean emailVerified;

    public UserSummary() { }

    /**
     * The id goes to the superclass constructor; the set and map are kept as given, so later
     * changes the caller makes to them show through this object.
     */
    public UserSummary(final long id, final String firstName, final String lastName, final String email,
                       final Map<String, Date> lastSeen, final Set<String> currentRoles, String deviceOS,
                       boolean emailVerified) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.currentRoles = currentRoles;
        this.lastSeen = lastSeen;
        this.deviceOS = deviceOS;
        this.emailVerified = emailVerified;
    }

    @Override
    public boolean deepEquals(final UserSummary obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass is never deep-equal to a plain
        // UserSummary even with the same field values.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final UserSummary other = (UserSummary) obj;

        // Each field below is compared null-safely: two nulls match, while a null and a non-null
        // never do.
        if (currentRoles == null) {
            if (other.currentRoles != null) {
                return false;
            }
        } else if (!currentRoles.equals(other.currentRoles)) {
            return false;
        }
        if (email == null) {
            if (other.email != null) {
                return false;
            }
        } else if (!email.equals(other.email)) {
            return false;
        }
        if (firstName == null) {
            if (other.firstName != null) {
                return false;
            }
        } else if (!firstName.equals(other.firstName)) {
            return false;
        }
        if (lastName == null) {
            if (other.lastName != null) {
                return false;
            }
        } else if (!lastName.equals(other.lastName)) {
            return false;
        }
        if (deviceOS == null) {
            if (other.deviceOS != null) {
                return false;
            }
        } else if (!deviceOS.equals(other.deviceOS)) {
            return false;
        }

        if (emailVerified != other.emailVerified) {
            return false;
        }

        return true;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes exactly the fields that deepEquals compares, in a 31-based fold starting from 1,
        // so deep-equal summaries always get the same deep hash.
        result = prime * result + (currentRoles == null ? 0 : currentRoles.hashCode());
        result = prime * result + (email == null ? 0 : email.hashCode());
        result = prime * result + (firstName == null ? 0 : firstName.hashCode());
        result = prime * result + (lastName == null ? 0 : lastName.hashCode());
        result = prime * result + (deviceOS == null ? 0 : deviceOS.hashCode());
        // The flag adds one of two distinct constants, so true and false yield different hashes.
        result = prime * result + (emailVerified ? 1319 : 1321);
        return result;
    }

    /**
     * Returns the stored set itself; modifying it changes this summary and its deep hash.
     */
    public Set<String> getCurrentRoles() {
        return this.currentRoles;
    }

    public String getDefaultLang() {
        return this.defaultLang;
    }

    public String getDeviceOS() {
        return this.deviceOS;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public Map<String, Date> getLastSeen() {
        return this.lastSeen;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setCurrentRoles(final Set<String> currentRoles) {
        this.currentRoles = currentRoles;
    }

    public void setDefaultLang(final String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public void setDeviceOS(final String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setLastSeen(final Map<String, Date> lastSeen) {
        this.lastSeen = lastSeen;
    }

    @Override
    public String toString() {
        // Prints every field of this class, including those deep comparison skips, followed by the
        // superclass text.
        return "UserSummary{currentRoles=" + currentRoles +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", lastSeen=" + lastSeen +
                ", defaultLang='" + defaultLang + '\'' +
                ", deviceOS='" + deviceOS + '\'' +
                ", emailVerified=" + emailVerified +
                "} " + super.toString();
    }
}
