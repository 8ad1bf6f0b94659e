package com.garbenor.service.migraine;

import com.garbenor.model.UserAccount;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents an access code data object.
 */
public class AccessCode implements Serializable {

  private static final long serialVersionUID = 5467352215083173018L;

  /** The code */
  private String code;

  /** The doctor associated with this code */
  private UserAccount doctor;

  /** The duration of the code */
  private long duration;

  /** The patient type */
  private PatientType patientType;

  /** Default constructor */
  public AccessCode() {
  }

  public AccessCode(String code, UserAccount doctor, long duration, PatientType patientType) {
    this.code = code;
    this.doctor = doctor;
    this.duration = duration;
    this.patientType = patientType;
  }

  /**
   * The code is compared ignoring case. Doctor, duration and patient type must match exactly, and
   * the patient type is compared by reference.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (null == obj) {
      return false;
    }

    // Exact class comparison, so a subclass instance never equals an AccessCode.
    if (getClass() != obj.getClass()) {
      return false;
    }

    final AccessCode other = (AccessCode) obj;

    if (null == code) {
      if (null != other.code) {
        return false;
      }
    } else if (!code.equalsIgnoreCase(other.code)) {
      return false;
    }

    if (null == doctor) {
      if (null != other.doctor) {
        return false;
      }
    } else if (!doctor.equals(other.doctor)) {
      return false;
    }

    if (duration != other.duration) {
      return false;
    }

    if (patientType != other.patientType) {
      return false;
    }

    return true;
  }

  /** @return the code */
  public String getCode() {
    return code;
  }

  /** @return the duration */
  public long getDuration() {
    return duration;
  }

  /** @return the doctor */
  public UserAccount getDoctor() {
    return doctor;
  }

  public PatientType getPatientType() {
    return patientType;
  }

  @Override
  public int hashCode() {
    if (null == code) {
      return 0;
    }
    return code.toUpperCase(Locale.ENGLISH).hashCode();
  }

  /** @param code the code to set */
  public void setCode(final String code) {
    this.code = code;
  }

  /** @param duration the duration to set */
  public void setDuration(final long duration) {
    this.duration = duration;
  }

  /** @param doctor the doctor to set */
  public void setDoctor(final UserAccount doctor) {
    this.doctor = doctor;
  }

  public void setPatientType(PatientType patientType) {
    this.patientType = patientType;
  }
}
