package com.garbenor.service.migraine;

import com.garbenor.core.BaseEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Entity class that holds details about patients.
 */
@DatabaseTable
public class Patient extends BaseEntity<Patient> implements Serializable {
  private static final long serialVersionUID = 7983791700795896379L;

  @DatabaseField
  private Date signupDate;
  @DatabaseField
  private boolean hideProfile = true;

  @DatabaseField
  private String firstName;

  @DatabaseField
  private String lastName;

  @DatabaseField
  private Boolean female;

  @DatabaseField
  private Date birthDate;

  /**
   * Column is non-null, so a patient without an email cannot be stored.
   */
  @DatabaseField(canBeNull = false)
  private String email;

  @DatabaseField
  private String phone;

  @DatabaseField
  private PatientType type;

  @DatabaseField
  private boolean researchOptOut;

  @DatabaseField
  private boolean emailVerified;

  @DatabaseField
  private String objective;

  @DatabaseField
  private int intenseMigrainePainThreshold;

  @DatabaseField
  private Boolean hasMenstruation;

  public Patient() {
    super();
  }

  /**
   * signupDate is not a parameter here and stays null until setSignupDate is called.
   */
  public Patient(long id, String firstName, String lastName, Boolean female, Date birthDate,
      String email, String phone, PatientType type, boolean researchOptOut, boolean emailVerified,
      boolean hideProfile, String objective, int intenseMigrainePainThreshold,
      Boolean hasMenstruation) {
    super(id);

    this.firstName = firstName;
    this.lastName = lastName;
    this.female = female;
    this.birthDate = birthDate;
    this.email = email;
    this.phone = phone;
    this.type = type;
    this.researchOptOut = researchOptOut;
    this.emailVerified = emailVerified;
    this.hideProfile = hideProfile;
    this.objective = objective;
    this.intenseMigrainePainThreshold = intenseMigrainePainThreshold;
    this.hasMenstruation = hasMenstruation;
  }

  /**
   * gets the first name
   * 
   * @return first name
   */
  public String getFirstName() {
    return this.firstName;
  }

  /**
   * gets the last name
   * 
   * @return last name
   */
  public String getLastName() {
    return this.lastName;
  }

  /**
   * @return the female
   */
  public Boolean getFemale() {
    return female;
  }

  /**
   * gets birthDate
   * 
   * @return birth date
   */
  public Date getBirthDate() {
    return this.birthDate;
  }

  /**
   * gets the email
   * 
   * @return email
   */
  public String getEmail() {
    return this.email;
  }

  /**
   * @return the phone
   */
  public String getPhone() {
    return phone;
  }

  /**
   * Sets the first name.
   * 
   * @param firstName the first name
   */
  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  /**
   * Sets the last name.
   * 
   * @param lastName the last name
   */
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /**
   * @param female the female to set
   */
  public void setFemale(Boolean female) {
    this.female = female;
  }

  /**
   * Sets the birth date.
   * 
   * @param birthDate the birth date
   */
  public void setBirthDate(Date birthDate) {
    this.birthDate = birthDate;
  }

  /**
   * Sets the email.
   * 
   * @param email the email
   */
  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * @param phone the phone to set
   */
  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * Returns the signupDate.
   * 
   * @return the signupDate
   */
  public Date getSignupDate() {
    return signupDate;
  }

  /**
   * @param signupDate the signupDate to set
   */
  public void setSignupDate(Date signupDate) {
    this.signupDate = signupDate;
  }

  /**
   * @return the type
   */
  public PatientType getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(PatientType type) {
    this.type = type;
  }

  /**
   * @return whether the research opt out is set.
   */
  public boolean isResearchOptOut() {
    return researchOptOut;
  }

  /**
   * @param researchOptOut the optOut to set
   */
  public void setResearchOptOut(boolean researchOptOut) {
    this.researchOptOut = researchOptOut;
  }

  /**
   * @return the emailVerified
   */
  public boolean isEmailVerified() {
    return emailVerified;
  }

  /**
   * @param emailVerified the emailVerified to set
   */
  public void setEmailVerified(boolean emailVerified) {
    this.emailVerified = emailVerified;
  }

  /**
   * @return the hideProfile
   */
  public boolean isHideProfile() {
    return hideProfile;
  }

  /**
   * @param hideProfile the hideProfile to set
   */
  public void setHideProfile(boolean hideProfile) {
    this.hideProfile = hideProfile;
  }

  /**
   * @return the objective
   */
  public String getObjective() {
    return objective;
  }

  /**
   * @param objective the objective to set
   */
  public void setObjective(String objective) {
    this.objective = objective;
  }

  /**
   * @return the intenseMigrainePainThreshold
   */
  public int getIntenseMigrainePainThreshold() {
    return intenseMigrainePainThreshold;
  }

  /**
   * @param intenseMigrainePainThreshold the intenseMigrainePainThreshold to set
   */
  public void setIntenseMigrainePainThreshold(int intenseMigrainePainThreshold) {
    this.intenseMigrainePainThreshold = intenseMigrainePainThreshold;
  }

  /**
   * @return the hasMenstruation
   */
  public Boolean getHasMenstruation() {
    return hasMenstruation;
  }

  /**
   * @param hasMenstruation the hasMenstruation to set
   */
  public void setHasMenstruation(Boolean hasMenstruation) {
    this.hasMenstruation = hasMenstruation;
  }

  /**
   * compares the birth date by day, month and year only.
   * 
   * @see BaseEntity#deepEquals
   */
  @Override
  public boolean deepEquals(Patient obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    // Both birth dates must be null, or both set and on the same calendar day.
    if (this.birthDate == null) {
      if (obj.birthDate != null)
        return false;
    }
    else {
      if (obj.birthDate == null)
        return false;
      // Calendar.getInstance uses the default time zone, so which day a Date falls on depends on
      // the JVM zone. For example, two instants an hour apart can match in one zone and differ
      // across midnight in another.
      Calendar cal1 = Calendar.getInstance();
      cal1.setTime(this.birthDate);
      Calendar cal2 = Calendar.getInstance();
      cal2.setTime(obj.birthDate);
      // Time of day is ignored; only day, month and year must match.
      if (cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)
          || cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)
          || cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
        return false;
      }
    }

    if (this.email == null) {
      if (obj.email != null)
        return false;
    }
    else if (!this.email.equals(obj.email))
      return false;

    if (this.female == null) {
      if (obj.female != null)
        return false;
    }
    else if (!this.female.equals(obj.female))
      return false;

    if (this.firstName == null) {
      if (obj.firstName != null)
        return false;
    }
    else if (!this.firstName.equals(obj.firstName))
      return false;

    if (this.lastName == null) {
      if (obj.lastName != null)
        return false;
    }
    else if (!this.lastName.equals(obj.lastName))
      return false;

    if (this.phone == null) {
      if (obj.phone != null)
        return false;
    }
    else if (!this.phone.equals(obj.phone))
      return false;

    // Unlike birthDate, signupDate must match to the millisecond.
    if (this.signupDate == null) {
      if (obj.signupDate != null)
        return false;
    }
    else if (!this.signupDate.equals(obj.signupDate))
      return false;

    // Enum values compare by identity; both null also counts as equal.
    if (this.type != obj.type)
      return false;

    if (this.researchOptOut != obj.researchOptOut)
      return false;

    if (this.emailVerified != obj.emailVerified)
      return false;

    if (this.hideProfile != obj.isHideProfile())
      return false;

    if (this.objective == null) {
      if (obj.objective != null)
        return false;
    }
    else if (!this.objective.equals(obj.objective))
      return false;

    if (this.intenseMigrainePainThreshold != obj.intenseMigrainePainThreshold)
      return false;

    if (this.hasMenstruation == null) {
      if (obj.hasMenstruation != null)
        return false;
    }
    else if (!this.hasMenstruation.equals(obj.hasMenstruation))
      return false;

    return true;
  }

  /**
   * computes the hashCode over the profile fields.
   * 
   * @see BaseEntity#deepHashCode()
   */
  @Override
  public int deepHashCode() {
    // Standard 31-multiplier hash over the same fields deepEquals checks. Each step multiplies by
    // 31, so field order changes the result, and overflow simply wraps.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.birthDate == null) ? 0 : calendarDayHash(this.birthDate));
    result = prime * result + ((this.email == null) ? 0 : this.email.hashCode());
    result = prime * result + ((this.female == null) ? 0 : this.female.hashCode());
    result = prime * result + ((this.firstName == null) ? 0 : this.firstName.hashCode());
    result = prime * result + ((this.lastName == null) ? 0 : this.lastName.hashCode());
    result = prime * result + ((this.phone == null) ? 0 : this.phone.hashCode());
    result = prime * result + ((this.signupDate == null) ? 0 : this.signupDate.hashCode());
    result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
    // Booleans add 1319 when true and 1321 when false.
    result = prime * result + (this.researchOptOut ? 1319 : 1321);
    result = prime * result + (this.emailVerified ? 1319 : 1321);
    result = prime * result + (this.hideProfile ? 1319 : 1321);
    result = prime * result + ((this.objective == null) ? 0 : this.objective.hashCode());
    result = prime * result + this.intenseMigrainePainThreshold;
    result = prime * result + ((this.hasMenstruation == null) ? 0 : this.hasMenstruation.hashCode());
    return result;
  }

  /**
   * Hashes a date by day, month and year only, matching how deepEquals compares birth dates.
   */
  private static int calendarDayHash(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)) * 31
        + cal.get(Calendar.DAY_OF_MONTH);
  }
}
