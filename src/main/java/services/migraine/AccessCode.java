/*
 * Pairs a code string with a doctor summary, a duration and a patient type as a serializable value
 * object. Codes compare without regard to letter case: equals uses equalsIgnoreCase while hashCode
 * hashes an English-locale upper-case form. Every field takes part in equals, but only the code
 * feeds hashCode.
 */
package services.migraine;

import java.io.Serializable;
import java.util.Locale;

import services.common.UserSummary;

public class AccessCode implements Serializable {

    private static final long serialVersionUID = 5467352215083173018L;
    private String code;
    private UserSummary doctor;
    private long duration;
    private PatientType patientType;

    public AccessCode() {
    }

    public AccessCode(String code, UserSummary doctor, long duration, PatientType patientType) {
        this.code = code;
        this.doctor = doctor;
        this.duration = duration;
        this.patientType = patientType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AccessCode other = (AccessCode) obj;
        // A null code matches only a null code; otherwise case is ignored, so "abc" equals "ABC"
        // when the doctor, duration and patient type also match.
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equalsIgnoreCase(other.code))
            return false;
        if (doctor == null) {
            if (other.doctor != null)
                return false;
        } else if (!doctor.equals(other.doctor))
            return false;
        if (duration != other.duration)
            return false;
        if (patientType != other.patientType)
            return false;
        return true;
    }

    public String getCode() {
        return code;
    }

    public UserSummary getDoctor() {
        return this.doctor;
    }

    public long getDuration() {
        return duration;
    }

    public PatientType getPatientType() {
        return patientType;
    }

    // case-insensitive, matching equals
    @Override
    public int hashCode() {
        // Only the code is hashed, so objects with the same code but a different doctor, duration
        // or type collide; the fixed English locale keeps upper-casing independent of the
        // machine's default locale.
        return code == null ? 0 : code.toUpperCase(Locale.ENGLISH).hashCode();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDoctor(UserSummary user) {
        this.doctor = user;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPatientType(PatientType patientType) {
        this.patientType = patientType;
    }

    @Override
    public String toString() {
        return "AccessCode{" +
                "code='" + code + '\'' +
                ", duration=" + duration +
                ", doctor=" + doctor +
                ", patientType=" + patientType +
                '}';
    }
}
