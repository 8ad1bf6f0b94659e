/*
 * Models one medication a patient can record, stored as one ORMLite row holding form, strength,
 * unit, first-use date and a reminder list kept in a single column. Every constructor hands the
 * localized 'none' names and key to the superclass. deepEquals and deepHashCode add these fields
 * to the superclass's checks and treat a null reminder list the same as an empty one. merge
 * overwrites every field from another instance. validate collects every rule break, including each
 * reminder's own errors, into one ValidatedEntity rather than stopping at the first.
 */
package services.migraine;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.MedicationForm;
import services.common.Validatable;
import services.common.ValidatedEntity;
import services.medication.MedicationReminder;
import services.medication.MedicationReminderListPersister;
import services.migraine.util.NamedPatientCustomizableNameUtil;

import utils.StringUtils;

/**
 * Represents one type of a migraine medication.
 */
@DatabaseTable(tableName = Medication.TABLE_NAME)
public class Medication
        extends NamedPatientCustomizableImpl<Medication>
        implements Serializable, Cloneable, Validatable<Medication> {

	/**
	 * Error key reported under the reminders attribute when two reminders carry equal reminder
	 * values; validate adds it at most once per call.
	 */
	public static final String DUPLICATE_MEDICATION_REMINDER_ERROR = "error.duplicateMedicationReminder";

	/**
	 * Error key for a medication that is not visible yet still has reminders.
	 */
	private static final String EXISTING_REMINDERS_ALERT
    		= "error.existingMedicalRemindersAlert";

    /**
     * Attribute name under which a missing first-use date is reported when reminders exist.
     */
    private static final String FIRST_USE_DATE_ATTRIBUTE_NAME
            = "firstUseDate";

    public static final String FIRST_USE_DATE_COLUMN = "first_use_date";

    public static final String FORM_COLUMN_NAME = "form";

    private static final String INVALID_STRENGTH_ERROR
            = "error.invalidStrength";

    public static final String MEDICATION_REMINDERS_COLUMN_NAME
            = "medication_reminders";

    private static final String MISSING_FIRST_USE_DATE_FOR_REMINDERS_ERROR
        	= "error.missingFirstUseDateForReminders";

	public static final String NONE_KEY_NAME
            = "no_medication";

    private static final String NOT_DAY_HEAD_FIRST_USE_DATE_ERROR
        	= "error.firstUseDateNotHeadOfDay";

	private static final String REMINDERS_ATTRIBUTE = "medicationReminders";

	private static final String STRENGTH_ATTRIBUTE_NAME = "strength";

    public static final String STRENGTH_COLUMN_NAME = STRENGTH_ATTRIBUTE_NAME;

    /** Name of this DB table. */
    public static final String TABLE_NAME = "Medication";

    public static final String UNIT_COLUMN_NAME = "unit";

	private static final long serialVersionUID = -2902468046844851565L;

    /** Localized names associated with the 'none' migraine medication. */
    public static final String[] NONE_NAMES
            = NamedPatientCustomizableNameUtil.getLocalizedNamesByKey(TABLE_NAME
                                     + '.'
                                     + NONE_KEY_NAME);

    /** Date on which a patient first used this medication. */
    @DatabaseField(columnName = FIRST_USE_DATE_COLUMN,
                   dataType = DataType.DATE_LONG)
    protected Date firstUseDate;

    /** Type of form a medication is in. */
    @DatabaseField(columnName = FORM_COLUMN_NAME)
    protected MedicationForm form;

    /**
     * Reminder list stored in one column; MedicationReminderListPersister converts between the
     * list and the stored value. It may be null, which deepEquals, deepHashCode and validate all
     * treat like an empty list.
     */
    @DatabaseField(columnName = MEDICATION_REMINDERS_COLUMN_NAME,
                   persisterClass = MedicationReminderListPersister.class)
    protected List<MedicationReminder> medicationReminders;

    /** Measured strength of this medication. */
    @DatabaseField(columnName = STRENGTH_COLUMN_NAME)
    protected double strength;

    /** Measurement unit. */
    @DatabaseField(columnName = UNIT_COLUMN_NAME)
    protected String unit;

    /** Zero-parameter constructor required for ORMLite. */
    public Medication() {
        // ORMLite needs this; it passes the localized none names and key like every other
        // constructor, but no client id, name or user id.
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public Medication(String clientId, String name, Long userId) {
        super(NONE_NAMES, NONE_KEY_NAME, clientId, name, userId);
    }

    public Medication(String name, Long userId) {
        // Chains with a null client id, which validate reports as error.required until one is set.
        this(null, name, userId);
    }

    public Medication(String name) {
        // Chains with a null user id as well, which validate also reports as error.required.
        this(name, null);
    }

    @Override
	public boolean deepEquals(Medication other) {
        if (other == this) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // Form, unit and first-use date must each be both null or equal.
        if (form == null) {
            if (other.form != null) {
                return false;
            }
        } else if (!form.equals(other.form)) {
            return false;
        }

        if (strength != other.strength) {
            return false;
        }

        if (unit == null) {
            if (other.unit != null) {
                return false;
            }
        } else if (!unit.equals(other.unit)) {
            return false;
        }

        if (firstUseDate == null) {
            if (other.firstUseDate != null) {
                return false;
            }
        } else if (!firstUseDate.equals(other.firstUseDate)) {
            return false;
        }

        // Null and empty reminder lists count as equal in either direction. A null list matches a
        // null or empty one. Example: this list empty and other null gives equals false, but
        // isEmpty is false and other is null, so the check passes.
        if (medicationReminders == null) {
			if (other.medicationReminders != null
					&& !other.medicationReminders.isEmpty()) {
				return false;
        	}
        } else if (!medicationReminders.equals(other.medicationReminders)
        		   && (! medicationReminders.isEmpty()
        		       || other.medicationReminders != null)) {
            return false;
        }

        return super.deepEquals(other);
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        // Seeds the hash from name and user id as (nameHash + 31) * 31 + userIdHash; with a null
        // name and user id this gives 961.
        int result = ((name == null ? 0 : name.hashCode()) + prime) * prime
                + (getUserId() == null ? 0 : getUserId().hashCode());

        // A visible item is multiplied by 31 once more, so visibility changes the hash.
        result = (isVisible() ? result * prime : result) * prime;

        result = (result
        		+ ((form == null) ? 0 : form.hashCode())) * prime;

        result = (result
				+ ((unit == null) ? 0 : unit.hashCode())) * prime;

        result = (result
				+ ((firstUseDate == null) ? 0 : firstUseDate.hashCode())) * prime;

		// Reminders add 0 when null or empty, matching deepEquals, which treats both as equal.
		result = result + (medicationReminders == null
									 || medicationReminders.isEmpty()
									 ? 0
									 : medicationReminders.hashCode());

        // Strength scales the whole result instead of being added: strength 2.5 and result 100
        // give 7750, and strength 0 gives 0. The double-to-int cast saturates at Integer.MAX_VALUE
        // or MIN_VALUE when the product is out of range.
        return (int) (strength * 31.0 * result);
    }

    public Date getFirstUseDate() {
        return this.firstUseDate;
    }

    public MedicationForm getForm() {
        return this.form;
    }

    public List<MedicationReminder> getMedicationReminders() {
        return this.medicationReminders;
    }

    public double getStrength() {
        return this.strength;
    }

    public String getUnit() {
        return this.unit;
    }

    @Override
    public void merge(Medication other) {
        // The superclass fields are merged first, then every field here is overwritten, nulls
        // included. other must be non-null, and afterwards both instances refer to the same
        // reminder list object.
        super.merge(other);

        setStrength(other.getStrength());
        setForm(other.getForm());
        setUnit(other.getUnit());
        setFirstUseDate(other.getFirstUseDate());
        setMedicationReminders(other.getMedicationReminders());
    }

    public void setFirstUseDate(Date firstUseDate) {
        this.firstUseDate = firstUseDate;
    }

    public void setForm(MedicationForm form) {
        this.form = form;
    }

    public void setMedicationReminders(
			List<MedicationReminder> medicationReminders) {
		this.medicationReminders = medicationReminders;
	}

	@Override
    public void setName(String name) {
        super.setName(name);
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "Medication{" +
               "strength=" + strength +
               ", unit='" + unit + '\'' +
               ", form=" + form +
               ", firstUseDate=" + firstUseDate +
               ", medicationReminders=" + medicationReminders +
               "} " + super.toString();
    }

    @Override
    public ValidatedEntity<Medication> validate() {
        final ValidatedEntity<Medication> validatedEntity
                = new ValidatedEntity<Medication>(this);

        // Each missing required field adds error.required under its attribute name; checking
        // continues so that all errors are collected.
        if (StringUtils.isNullOrEmpty(getClientId())) {
            validatedEntity.addError("clientId",
                                     "error.required");
        }

        if (getUserId() == null) {
            validatedEntity.addError("userId",
                                     "error.required");
        }

        if (getSyncState() == null) {
            validatedEntity.addError("syncState",
                                     "error.required");
        }

        // Zero strength is accepted; only negative values are rejected.
        if (strength < 0) {
            validatedEntity.addError(STRENGTH_ATTRIBUTE_NAME,
                                     INVALID_STRENGTH_ERROR);
        }

        // Reminder rules apply only to a non-empty list: reminders need a visible medication and a
        // first-use date.
        if (medicationReminders != null
        	&& !medicationReminders.isEmpty()) {
        	if (! isVisible()) {
                validatedEntity.addError(REMINDERS_ATTRIBUTE,
                                         EXISTING_REMINDERS_ALERT);
        	}

        	if (firstUseDate == null) {
                validatedEntity.addError(FIRST_USE_DATE_ATTRIBUTE_NAME,
                                         MISSING_FIRST_USE_DATE_FOR_REMINDERS_ERROR);
        	}

        	// Each reminder validates itself, and its attribute errors are copied into this
        	// entity's errors.
        	for (final MedicationReminder medicationReminder
        			: medicationReminders) {
        		final ValidatedEntity<MedicationReminder> validatedReminder
        					= medicationReminder.validate();

        		validatedEntity.getAttributeErrors()
        					   .putAll(validatedReminder.getAttributeErrors());
        	}

            // Reports the first reminder that occurs twice.
            final Set<Object> presentReminders = new HashSet<>();

            // Set.add returns false on the second occurrence of an equal reminder value, and the
            // loop stops there so the error is added only once. Example: values A, B, A stop at
            // the third item.
            for (final MedicationReminder reminder : medicationReminders) {
            	if (! presentReminders.add(reminder.getReminder())) {
                    validatedEntity.addError(REMINDERS_ATTRIBUTE,
                                             DUPLICATE_MEDICATION_REMINDER_ERROR);
            		break;
            	}
            }
        }

        return validatedEntity;
    }
}
