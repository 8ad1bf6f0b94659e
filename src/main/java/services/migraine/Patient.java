/*
 * Holds one patient's profile as an ORMLite row in the "patient" table, with each field bound to a
 * column through the name constants, and passes the client id to AbstractSyncable. deepEquals and
 * deepHashCode compare the same content fields, and both reduce the birth date to its calendar
 * day. intenseMigrainePainThreshold packs two values into one int: a pain level, plus an alert
 * flag stored as an extra 100. The level and alert accessors encode and decode that offset, so
 * callers should use them rather than the raw getter and setter. The wizard step list is stored in
 * a single column through a custom persister, and its setter filters the entries.
 */
package services.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import services.common.AbstractSyncable;
import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepSettingsListPersister;

@DatabaseTable(tableName = Patient.TABLE_NAME)
public class Patient
        extends AbstractSyncable<Patient>
        implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 7983791700795896379L;

    public static final String TABLE_NAME = "patient";
    public static final String BIRTH_DATE_COLUMN_NAME = "birthDate";
    public static final String CHRONICITY_COLUMN_NAME = "chronicity";
    public static final String EMAIL_COLUMN_NAME = "email";
    public static final String EMAIL_VERIFIED_COLUMN_NAME = "emailVerified";
    public static final String FEMALE_COLUMN_NAME = "female";
    public static final String FIRST_NAME_COLUMN_NAME = "firstName";
    public static final String GDPR_CONSENT_COLUMN_NAME = "gdprConsent";
    public static final String HAS_MENSTRUATION_COLUMN_NAME = "hasMenstruation";
    public static final String HIDE_PROFILE_COLUMN_NAME = "hideProfile";
    public static final String INTENSE_MIGRAINE_PAIN_THRESHOLD_COLUMN_NAME = "intenseMigrainePainThreshold";
    public static final String LAST_NAME_COLUMN_NAME = "lastName";
    public static final String MARKETING_OPT_OUT_COLUMN_NAME = "marketingOptOut";
    public static final String OBJECTIVE_COLUMN_NAME = "objective";
    public static final String PROFILE_IMAGE_URL_COLUMN_NAME = "profileImageUrl";
    public static final String PHONE_COLUMN_NAME = "phone";
    public static final String RESEARCH_OPT_OUT_COLUMN_NAME = "researchOptOut";
    public static final String SIGNUP_DATE_COLUMN_NAME = "signupDate";
    public static final String TYPE_COLUMN_NAME = "type";
    public static final String WIZARD_STEPS_COLUMN_NAME = "wizardStepSetting";

    /**
     * This offset is added to the stored threshold to mark the alert as on. Level 7 with the alert
     * on is stored as 107, and with the alert off as 7.
     */
    private static final int PAIN_THRESHOLD_FLAG = 100;

    @DatabaseField(columnName = Patient.BIRTH_DATE_COLUMN_NAME)
    private Date birthDate;

    @DatabaseField(columnName = Patient.CHRONICITY_COLUMN_NAME)
    private String chronicity;

    /**
     * This is the only column declared non-null, so ORMLite refuses to persist a patient whose
     * email is null.
     */
    @DatabaseField(canBeNull = false, columnName = Patient.EMAIL_COLUMN_NAME)
    private String email;

    /**
     * This is a Boolean, not a boolean, so null is a third state kept apart from false. deepEquals
     * treats null as equal only to null.
     */
    @DatabaseField(columnName = Patient.FEMALE_COLUMN_NAME)
    private Boolean female;

    @DatabaseField(columnName = Patient.FIRST_NAME_COLUMN_NAME)
    private String firstName;

    @DatabaseField(columnName = Patient.HAS_MENSTRUATION_COLUMN_NAME)
    private Boolean hasMenstruation;

    /**
     * This is primitive, so it is never null. The no-arg constructor sets it to true, and the
     * other constructors take it from their argument.
     */
    @DatabaseField(columnName = HIDE_PROFILE_COLUMN_NAME)
    private boolean hideProfile;

    /**
     * This is the encoded value: the level, plus 100 when the alert is on, and negative when no
     * threshold is set. A patient built with the no-arg constructor holds 0, which counts as set
     * with the alert off.
     */
    @DatabaseField(columnName = Patient.INTENSE_MIGRAINE_PAIN_THRESHOLD_COLUMN_NAME)
    private int intenseMigrainePainThreshold;

    @DatabaseField(columnName = Patient.LAST_NAME_COLUMN_NAME)
    private String lastName;

    @DatabaseField(columnName = Patient.OBJECTIVE_COLUMN_NAME)
    private String objective;

    @DatabaseField(columnName = Patient.PHONE_COLUMN_NAME)
    private String phone;

    @DatabaseField(columnName = PROFILE_IMAGE_URL_COLUMN_NAME)
    private String profileImageUrl;

    @DatabaseField(columnName = Patient.RESEARCH_OPT_OUT_COLUMN_NAME)
    private boolean researchOptOut;

    @DatabaseField(columnName = Patient.GDPR_CONSENT_COLUMN_NAME)
    private boolean gdprConsent;

    @DatabaseField(columnName = Patient.MARKETING_OPT_OUT_COLUMN_NAME)
    private boolean marketingOptOut;

    @DatabaseField(columnName = Patient.EMAIL_VERIFIED_COLUMN_NAME)
    private boolean emailVerified;

    @DatabaseField(columnName = Patient.SIGNUP_DATE_COLUMN_NAME)
    private Date signupDate;

    @DatabaseField(columnName = Patient.TYPE_COLUMN_NAME)
    private PatientType type;

    /**
     * The list is converted to and from its single column value by WizardStepSettingsListPersister
     * rather than stored as a related table.
     */
    @DatabaseField(columnName = Patient.WIZARD_STEPS_COLUMN_NAME, persisterClass = WizardStepSettingsListPersister.class)
    private List<WizardStepSetting> wizardStepSetting;


    /**
     * This is the no-arg path ORMLite uses. Every field keeps its Java default except hideProfile,
     * which starts as true.
     */
    public Patient() {
        super();
        this.hideProfile = true;
    }

    /**
     * signupDate, chronicity, profileImageUrl and wizardStepSetting are left null. The threshold
     * is stored exactly as given, so the caller must pass the already encoded value, e.g. 107 for
     * level 7 with the alert on.
     */
    public Patient(String clientId, String firstName, String lastName,
            Boolean female, Date birthDate, String email,
            String phone, PatientType type,
            boolean researchOptOut, boolean gdprConsent, boolean marketingOptOut, boolean emailVerified,
            boolean hideProfile, String objective,
            int intenseMigrainePainThreshold, Boolean hasMenstruation) {
        super(clientId);
        this.firstName = firstName;
        this.lastName = lastName;
        this.female = female;
        this.birthDate = birthDate;
        this.email = email;
        this.phone = phone;
        this.type = type;
        this.researchOptOut = researchOptOut;
        this.gdprConsent = gdprConsent;
        this.marketingOptOut = marketingOptOut;
        this.emailVerified = emailVerified;
        this.hideProfile = hideProfile;
        this.objective = objective;
        this.intenseMigrainePainThreshold = intenseMigrainePainThreshold;
        this.hasMenstruation = hasMenstruation;
    }

    public Patient(String clientId, String firstName, String lastName,
            Boolean female, Date birthDate, String email,
            String phone, PatientType type, boolean researchOptOut,
            boolean emailVerified, boolean hideProfile, String objective,
            int intenseMigrainePainThreshold, Boolean hasMenstruation) {
        // gdprConsent and marketingOptOut are always passed as false on this path.
        this(clientId, firstName, lastName, female, birthDate, email, phone, type, researchOptOut,
                false, false, emailVerified, hideProfile, objective, intenseMigrainePainThreshold, hasMenstruation);
    }


    /**
     * Compares content field by field. For reference fields, null matches only null. The threshold
     * is compared raw, so the same level with the alert on and off counts as different. signupDate
     * is compared to the millisecond, unlike birthDate. No fields from AbstractSyncable are
     * checked here.
     */
    @Override
    public boolean deepEquals(Patient patient) {
        if (patient == this)
            return true;
        if (patient == null)
            return false;
        if (birthDate == null) {
            if (patient.birthDate != null)
                return false;
        }
        else {
            if (patient.birthDate == null)
                return false;
            // Birth dates are compared by day, month and year only
            Calendar birthDateCalendar = Calendar.getInstance();
            birthDateCalendar.setTime(birthDate);
            Calendar patientBirthDateCalendar = Calendar.getInstance();
            patientBirthDateCalendar.setTime(patient.birthDate);
            if (birthDateCalendar.get(Calendar.DATE) != patientBirthDateCalendar.get(Calendar.DATE)
                    || birthDateCalendar.get(Calendar.MONTH) != patientBirthDateCalendar.get(Calendar.MONTH)
                    || birthDateCalendar.get(Calendar.YEAR) != patientBirthDateCalendar.get(Calendar.YEAR))
                return false;
        }
        if (email == null) {
            if (patient.email != null)
                return false;
        }
        else if (!email.equals(patient.email))
            return false;
        if (female == null) {
            if (patient.female != null)
                return false;
        }
        else if (!female.equals(patient.female))
            return false;
        if (firstName == null) {
            if (patient.firstName != null)
                return false;
        }
        else if (!firstName.equals(patient.firstName))
            return false;
        if (lastName == null) {
            if (patient.lastName != null)
                return false;
        }
        else if (!lastName.equals(patient.lastName))
            return false;
        if (phone == null) {
            if (patient.phone != null)
                return false;
        }
        else if (!phone.equals(patient.phone))
            return false;
        if (signupDate == null) {
            if (patient.signupDate != null)
                return false;
        }
        else if (!signupDate.equals(patient.signupDate))
            return false;
        if (type != patient.type)
            return false;
        if (researchOptOut != patient.researchOptOut)
            return false;
        if (gdprConsent != patient.gdprConsent)
            return false;
        if (marketingOptOut != patient.marketingOptOut)
            return false;
        if (emailVerified != patient.emailVerified)
            return false;
        // This reads the other patient through isHideProfile(), which returns the same field the
        // other checks read directly.
        if (hideProfile != patient.isHideProfile())
            return false;
        if (objective == null) {
            if (patient.objective != null)
                return false;
        }
        else if (!objective.equals(patient.objective))
            return false;
        if (intenseMigrainePainThreshold != patient.intenseMigrainePainThreshold)
            return false;
        if (hasMenstruation == null) {
            if (patient.hasMenstruation != null)
                return false;
        }
        else if (!hasMenstruation.equals(patient.hasMenstruation))
            return false;
        if (wizardStepSetting == null) {
            if (patient.wizardStepSetting != null)
                return false;
        }
        else if (!wizardStepSetting.equals(patient.wizardStepSetting))
            return false;
        if (chronicity == null) {
            if (patient.chronicity != null)
                return false;
        }
        else if (!chronicity.equals(patient.chronicity))
            return false;
        if (profileImageUrl == null) {
            if (patient.profileImageUrl != null)
                return false;
        }
        else if (!profileImageUrl.equals(patient.profileImageUrl))
            return false;
        return true;
    }


    /**
     * Hashes the same fields that deepEquals compares, so patients that deepEquals calls equal get
     * equal hashes. The birth date is reduced to YEAR*10000 + MONTH*100 + DATE with a zero-based
     * month, so 15 March 1990 becomes 19900215.
     */
    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        if (birthDate == null) {
            result = prime * result;
        }
        else {
            // Hash by day, month and year only, matching deepEquals
            Calendar birthDateCalendar = Calendar.getInstance();
            birthDateCalendar.setTime(birthDate);
            result = prime * result + (birthDateCalendar.get(Calendar.YEAR) * 10000
                    + birthDateCalendar.get(Calendar.MONTH) * 100
                    + birthDateCalendar.get(Calendar.DATE));
        }
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result + ((female == null) ? 0 : female.hashCode());
        result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
        result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result + ((signupDate == null) ? 0 : signupDate.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        // A true flag adds 1319 and a false flag adds 1321, so every flag shifts the hash
        // whichever way it is set.
        result = prime * result + (researchOptOut ? 1319 : 1321);
        result = prime * result + (gdprConsent ? 1319 : 1321);
        result = prime * result + (marketingOptOut ? 1319 : 1321);
        result = prime * result + (emailVerified ? 1319 : 1321);
        result = prime * result + (hideProfile ? 1319 : 1321);
        result = prime * result + ((objective == null) ? 0 : objective.hashCode());
        // The raw value, alert offset included, is hashed to match the raw comparison in
        // deepEquals.
        result = prime * result + intenseMigrainePainThreshold;
        result = prime * result + ((hasMenstruation == null) ? 0 : hasMenstruation.hashCode());
        result = prime * result + ((wizardStepSetting == null) ? 0 : wizardStepSetting.hashCode());
        result = prime * result + ((chronicity == null) ? 0 : chronicity.hashCode());
        result = prime * result + ((profileImageUrl == null) ? 0 : profileImageUrl.hashCode());
        return result;
    }

    /**
     * @return the birthDate
     */
    public Date getBirthDate() {
        return birthDate;
    }


    public String getChronicity() {
        return chronicity;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the female
     */
    public Boolean getFemale() {
        return female;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    public Boolean getHasMenstruation() {
        return hasMenstruation;
    }

    public int getIntenseMigrainePainThreshold() {
        return intenseMigrainePainThreshold;
    }

    /**
     * Strips the alert offset when present. A raw 107 gives 7, and a raw 7 also gives 7.
     */
    public int getIntenseMigrainePainThresholdLevel() {
        if(isIntenseMigrainePainAlertEnabled())
            return intenseMigrainePainThreshold - PAIN_THRESHOLD_FLAG;
        else
            return intenseMigrainePainThreshold;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @return the objective
     */
    public String getObjective() {
        return objective;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * @return the signupDate
     */
    public Date getSignupDate() {
        return signupDate;
    }

    /**
     * @return the type
     */
    public PatientType getType() {
        return type;
    }

    /**
     * @return the wizardStepSetting
     */
    public List<WizardStepSetting> getWizardStepSetting() {
        return wizardStepSetting;
    }

    /**
     * Only negative values mean no threshold is set; 0 counts as set.
     */
    public boolean hasIntenseMigraineThresholdSet() {
        return intenseMigrainePainThreshold >= 0;
    }

    /**
     * @return the emailVerified
     */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * @return the gdprConsent
     */
    public boolean isGdprConsent() {
        return gdprConsent;
    }

    /**
     * @return the hideProfile
     */
    public boolean isHideProfile() {
        return hideProfile;
    }

    /**
     * Decoding relies on levels staying below 100. A raw 107 reads as level 7 with the alert on,
     * and a raw 42 reads as the alert off.
     */
    public boolean isIntenseMigrainePainAlertEnabled() {
        return intenseMigrainePainThreshold >= PAIN_THRESHOLD_FLAG;
    }

    /**
     * @return the marketingOptOut
     */
    public boolean isMarketingOptOut() {
        return marketingOptOut;
    }

    /**
     * @return the researchOptOut
     */
    public boolean isResearchOptOut() {
        return researchOptOut;
    }

    /**
     * @param birthDate
     *            the birthDate to set
     */
    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setChronicity(String chronicity) {
        this.chronicity = chronicity;
    }

    /**
     * @param email
     *            the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param emailVerified
     *            the emailVerified to set
     */
    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    /**
     * @param female
     *            the female to set
     */
    public void setFemale(Boolean female) {
        this.female = female;
    }

    /**
     * @param firstName
     *            the firstName to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @param gdprConsent
     *            the gdprConsent to set
     */
    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public void setHasMenstruation(Boolean hasMenstruation) {
        this.hasMenstruation = hasMenstruation;
    }

    /**
     * @param hideProfile
     *            the hideProfile to set
     */
    public void setHideProfile(boolean hideProfile) {
        this.hideProfile = hideProfile;
    }

    /**
     * Adds or subtracts the offset without checking the current state, so true must only be passed
     * while the alert is off and false only while it is on. For example, 7 becomes 107 after true
     * and returns to 7 after false, while calling true twice gives 207, which decodes as level
     * 107.
     */
    public void setIntenseMigrainePainAlert(boolean value) {
        if(value)
            this.intenseMigrainePainThreshold += PAIN_THRESHOLD_FLAG;
        else
            this.intenseMigrainePainThreshold -= PAIN_THRESHOLD_FLAG;
    }

    /**
     * Stores the raw encoded value as is, so the caller is responsible for including the alert
     * offset.
     */
    public void setIntenseMigrainePainThreshold(int intenseMigrainePainThreshold) {
        this.intenseMigrainePainThreshold = intenseMigrainePainThreshold;
    }

    public void setIntenseMigrainePainThresholdLevel(int intenseMigrainePainThreshold) {
        // The alert state has to be read before the next line overwrites the value, because that
        // overwrite drops the offset. For example, raw 107 set to level 4 becomes 4 and then 104.
        boolean isSet = isIntenseMigrainePainAlertEnabled();
        this.intenseMigrainePainThreshold = intenseMigrainePainThreshold;
        // only an alert that was on gets its flag back; a level set with the alert off stays as given
        if (isSet) {
            setIntenseMigrainePainAlert(true);
        }
    }

    /**
     * @param lastName
     *            the lastName to set
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @param marketingOptOut
     *            the marketingOptOut to set
     */
    public void setMarketingOptOut(boolean marketingOptOut) {
        this.marketingOptOut = marketingOptOut;
    }

    /**
     * @param objective
     *            the objective to set
     */
    public void setObjective(String objective) {
        this.objective = objective;
    }

    /**
     * @param phone
     *            the phone number to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    /**
     * @param researchOptOut
     *            the researchOptOut to set
     */
    public void setResearchOptOut(boolean researchOptOut) {
        this.researchOptOut = researchOptOut;
    }

    /**
     * @param signupDate
     *            the signupDate to set
     */
    public void setSignupDate(Date signupDate) {
        this.signupDate = signupDate;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(PatientType type) {
        this.type = type;
    }

    /**
     * @param wizardStepSetting
     *            the wizardStepSetting to set
     */
    public void setWizardStepSetting(List<WizardStepSetting> wizardStepSetting) {

        // A null list stays null rather than becoming empty, and deepEquals keeps the two apart.
        if(wizardStepSetting == null){
            this.wizardStepSetting = null;
            return;
        }

        // Drop null entries and entries without a type
        List<WizardStepSetting> cleanList  = new ArrayList<>(wizardStepSetting.size());

        // Filtering copies into a new list, so the caller's list is never modified and later
        // changes to it do not reach this patient. An input made up only of dropped entries gives
        // an empty list, not null.
        for(WizardStepSetting nextEntry : wizardStepSetting){
            if(nextEntry != null && nextEntry.getType() != null)
                cleanList.add(nextEntry);
        }
        this.wizardStepSetting = cleanList;
    }

    @Override
    public String toString() {
        // Includes the personal fields and the raw encoded threshold, then appends the base class
        // text.
        return "Patient{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", female=" + female +
                ", birthDate=" + birthDate +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", signupDate=" + signupDate +
                ", type=" + type +
                ", researchOptOut=" + researchOptOut +
                ", gdprConsent=" + gdprConsent +
                ", marketingOptOut=" + marketingOptOut +
                ", emailVerified=" + emailVerified +
                ", hideProfile=" + hideProfile +
                ", objective='" + objective + '\'' +
                ", intenseMigrainePainThreshold=" + intenseMigrainePainThreshold +
                ", hasMenstruation=" + hasMenstruation +
                ", wizardSteps=" + wizardStepSetting +
                ", chronicity=" + chronicity +
                ", profileImageUrl=" + profileImageUrl +
                "} " + super.toString();
    }
}
