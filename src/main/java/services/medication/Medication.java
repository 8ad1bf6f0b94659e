package services.medication;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.MedicationForm;
import services.common.NamedUserCustomizableImpl;
import services.common.Validatable;
import services.common.ValidatedEntity;

import utils.StringUtils;

/**
 * This class represents a medication (a drug or any other chemical that has therapeutic properties) that is part of an headache treatment.
 *
 */
@DatabaseTable ( tableName = Medication.TABLE_NAME )
@Deprecated
public class Medication extends NamedUserCustomizableImpl< Medication > implements Serializable, Cloneable, Validatable< Medication > {

    //region Constants
    public static final String MEDICATION_REMINDERS_COLUMN_NAME                 = "medication_reminders";
    // Public so callers can match this error key. It is raised at most once per validation.
    public static final String DUPLICATE_MEDICATION_REMINDER_ERROR              = "error.duplicateMedicationReminder";
    public static final String STRENGTH_COLUMN_NAME                             = "strength";
    /**
     * table name
     */
    public static final String TABLE_NAME                                       = "Medication";
    public static final String FORM_COLUMN_NAME                                 = "form";
    public static final String UNIT_COLUMN_NAME                                 = "unit";
    public static final String FIRST_USE_DATE_COLUMN                            = "first_use_date";
    /**
     * serial version identifier
     */
    private static final long   serialVersionUID                                = 8934055491356769341L;
    private static final String INVALID_STRENGTH_ERROR                          = "error.invalidStrength";
    private static final String MISSING_FIRST_USE_DATE_FOR_REMINDERS_ERROR      = "error.missingFirstUseDateForReminders";
    private static final String EXISTING_REMINDERS_ALERT                        = "error.existingMedicalRemindersAlert";
    private static final String NOT_DAY_HEAD_FIRST_USE_DATE_ERROR               = "error.firstUseDateNotHeadOfDay";
    private static final String STRENGTH_ATTRIBUTE_NAME                         = "strength";
    private static final String REMINDERS_ATTRIBUTE                             = "medicationReminders";
    private static final String FIRST_USE_DATE_ATTRIBUTE_NAME                   = "firstUseDate";
    //endregion
    /**
     * the form of the medication: pills, drug, chalk etc.
     */
    @DatabaseField ( columnName = FORM_COLUMN_NAME )
    protected MedicationForm form;
    /**
     * the name of the unit for {@link#strength}.
     */
    @DatabaseField ( columnName = UNIT_COLUMN_NAME )
    protected String unit;
    /**
     * the strength or potency to be taken in each unit. The unit of measurement (mg for milligrams, D for dioptors) and unit name (pills, drops) is provided by {@link#unit}
     */
    @DatabaseField ( columnName = STRENGTH_COLUMN_NAME )
    protected double strength;
    /**
     * the date in which the user started using this medication
     */
    @DatabaseField ( columnName = FIRST_USE_DATE_COLUMN, dataType = DataType.DATE_LONG )
    protected Date firstUseDate;
    /**
     * A list of medication reminders associated with this medication
     */
    @DatabaseField ( columnName = MEDICATION_REMINDERS_COLUMN_NAME, persisterClass = MedicationReminderListPersister.class )
    protected List< MedicationReminder > medicationReminders;

    // ORMLite needs a no-argument constructor. All fields stay at their defaults.
    public Medication ( ) {
    }

    /**
     * @param name the medication name
     */
    public Medication ( final String name ) { this( null, 0L, name, null, null, 0.0D ); }

    /**
     * @param clientId the client id
     * @param name     the medication name
     * @param userId   the user id
     */
    public Medication ( final String clientId, final String name, final Long userId ) { this( clientId, userId, name, null, null, 0.0D ); }

    /**
     * @param userId   the user id
     * @param name     the medication name
     */
    public Medication ( final String name, final Long userId ) { this( null, name, userId ); }

    /**
     * @param name     the medication name
     * @param form     the special form for taking this medication (pill, patch, cream etc.)
     * @param unit     the name of the unit in which the strength is measured
     * @param strength the potency or effectiveness of the medication
     */
    public Medication ( final String name, final MedicationForm form, final String unit, final double strength ) {
        // These shorter overloads set userId to 0L, not null, so they pass the userId check in
        // validate.
        this( null, 0L, name, form, unit, strength );
    }

    /**
     * @param clientId the client id
     * @param name     the medication name
     * @param form     the special form for taking this medication (pill, patch, cream etc.)
     * @param unit     the name of the unit in which the strength is measured
     * @param strength the potency or effectiveness of the medication
     */
    public Medication ( final String clientId, final String name, final MedicationForm form, final String unit, final double strength ) {
        this( clientId, 0L, name, form, unit, strength );
    }

    /**
     * @param clientId the client id
     * @param userId   the user id
     * @param name     the medication name
     * @param form     the special form for taking this medication (pill, patch, cream etc.)
     * @param unit     the name of the unit (millgram/millimeter/dioptor) in which the strength is measured
     * @param strength the potency or effectiveness of the medication
     */
    public Medication ( final String clientId, final Long userId, final String name, final MedicationForm form, final String unit, final double strength ) {
        this( clientId, userId, name, form, unit, strength, null );
    }

    /**
     * @param clientId    the client id
     * @param userId      the user id
     * @param name        the medication name
     * @param form        the actual form the medication is taken in (tablet, drug, chalk etc.)
     * @param unit        the name of the unit (millgram/millimeter/dioptor) to use for the medication
     * @param strength    the potency or effectiveness in the unit
     * @param firstUseDate the date in which the user started using the medication
     */
    public Medication ( final String clientId, final Long userId, final String name, final MedicationForm form, final String unit, final double strength,
                        final Date firstUseDate ) {
        this( clientId, userId, name, form, unit, strength, firstUseDate, null );
    }

    // The full constructor. name is the inherited field, set directly after the parent takes
    // clientId and userId.
    public Medication ( final String clientId, final Long userId, final String name, final MedicationForm form, final String unit, final double strength,
                        final Date firstUseDate,
                        final List< MedicationReminder > reminders ) {
        super( clientId, userId );
        this.name = name;
        this.form = form;
        this.unit = unit;
        this.strength = strength;
        this.firstUseDate = firstUseDate;
        // The list is kept by reference, so later changes the caller makes to it show here.
        this.medicationReminders = reminders;
    }


    // Compares form, strength, unit, first use date and reminders, then the inherited fields.
    @Override
    public boolean deepEquals ( final Medication other ) {
        if ( other == this ) return true;
        if ( other == null ) return false;
        if ( form == null ) {
            if ( other.form != null ) return false;
        } else if ( !form.equals ( other.form ) ) return false;
        // A plain double comparison: NaN never matches, and 0.0 matches -0.0.
        if ( strength != other.strength ) return false;
        if ( unit == null ) {
            if ( other.unit != null ) return false;
        } else if ( !unit.equals ( other.unit ) ) return false;

        if ( firstUseDate == null ) {
            if ( other.firstUseDate != null ) return false;
        } else if ( !firstUseDate.equals ( other.firstUseDate ) ) return false;

        // A null reminder list and an empty one count as equal, whichever side holds which.
        if ( medicationReminders == null ) {
            if ( other.medicationReminders != null && !other.medicationReminders.isEmpty ( ) ) return false;
        } else if ( !medicationReminders.equals ( other.medicationReminders ) ) if ( !medicationReminders.isEmpty ( ) ||
                ( other.medicationReminders != null ) )
            return false;

        return super.deepEquals ( other );
    }

    // Starts from name, userId and visibility, then folds in the fields deepEquals compares.
    @Override
    public int deepHashCode ( ) {
        int result = 31 + ( name == null ? 0 : name.hashCode ( ) );
        result = 31 * result + ( getUserId ( ) == null ? 0 : getUserId ( ).hashCode ( ) );
        // A visible medication gets one extra factor of 31.
        if ( isVisible ( ) ) result *= 31;
        result = 31 * result + ( form == null ? 0 : form.hashCode ( ) );
        result = 31 * result + ( unit == null ? 0 : unit.hashCode ( ) );
        result = 31 * result + ( firstUseDate == null ? 0 : firstUseDate.hashCode ( ) );
        result = 31 * result + ( medicationReminders == null || medicationReminders.isEmpty ( ) ? 0 : medicationReminders.hashCode ( ) );

        // Strength scales the whole hash, so zero strength always hashes to 0. With strength 2.5
        // and result 100 the value is 7750. Very large products saturate at Integer.MAX_VALUE
        // under Java's cast rules.
        return ( int ) ( strength * 31.0 * result );
    }

    public Date getFirstUseDate ( ) {
        return firstUseDate;
    }

    public void setFirstUseDate ( final Date firstUseDate ) {
        this.firstUseDate = firstUseDate;
    }

    /**
     * @return the stored form of the medication
     */
    public MedicationForm getForm ( ) {
        return form;
    }

    public void setForm ( final MedicationForm form ) {
        this.form = form;
    }

    // Returns the stored list itself, not a copy.
    public List< MedicationReminder > getMedicationReminders ( ) {
        return medicationReminders;
    }

    public void setMedicationReminders ( List< MedicationReminder > medicationReminders ) {
        this.medicationReminders = medicationReminders;
    }

    /**
     * @return the potency of the medication measured in the unit from {@link#getUnit()}
     */
    public double getStrength ( ) {
        return strength;
    }

    public void setStrength ( final double strength ) { this.strength = strength; }

    /**
     * @return the name of the unit (millgram/millimeter/dioptor) to use for the medication' strength.
     */
    public String getUnit ( ) {
        return unit;
    }

    public void setUnit ( final String unit ) { this.unit = unit; }

    /**
     * @return string representing the entity
     */
    @Override
    public String toString ( ) {
        return "Medication{" +
                "strength=" + strength +
                ", unit='" + unit + '\'' +
                ", form=" + form +
                ", firstUseDate=" + firstUseDate +
                ", medicationReminders=" + medicationReminders +
                "} " + super.toString ( );
    }

    // Collects every failure instead of stopping at the first. clientId, userId and syncState are
    // required.
    @Override
    public ValidatedEntity< Medication > validate ( ) {
        ValidatedEntity< Medication > result = new ValidatedEntity<>( this );
        if ( StringUtils.isNullOrEmpty ( getClientId ( ) ) ) {
            result.addError ( "clientId", "error.required" );
        }
        if ( getUserId ( ) == null ) {
            result.addError ( "userId", "error.required" );
        }
        if ( getSyncState ( ) == null ) {
            result.addError ( "syncState", "error.required" );
        }
        // Zero is accepted; only negative strengths are rejected.
        if ( strength < 0 ) {
            result.addError ( STRENGTH_ATTRIBUTE_NAME, Medication.INVALID_STRENGTH_ERROR );
        }
        // The checks below run only when at least one reminder exists.
        if ( medicationReminders != null && !medicationReminders.isEmpty ( ) ) {
            // A hidden medication may not keep reminders.
            if ( !isVisible ( ) ) {
                result.addError ( REMINDERS_ATTRIBUTE, Medication.EXISTING_REMINDERS_ALERT );
            }

            // Reminders need a first use date to count from.
            if ( firstUseDate == null ) {
                result.addError ( FIRST_USE_DATE_ATTRIBUTE_NAME, Medication.MISSING_FIRST_USE_DATE_FOR_REMINDERS_ERROR );
            }
            // Each reminder is validated on its own.
            for ( MedicationReminder medicationReminder : medicationReminders ) {
                ValidatedEntity< MedicationReminder > validator = medicationReminder.validate ( );
                // Child errors are merged under the child's own attribute names, without any
                // per-reminder prefix.
                result.getAttributeErrors ( ).putAll ( validator.getAttributeErrors ( ) );
            }
            // assert no duplicate reminders
            Set< Reminder > reminders = new HashSet<>( );
            // Duplicates are judged by Reminder equality alone. Two entries with the same schedule
            // but different doses still count as duplicates.
            for ( MedicationReminder medicationReminder : medicationReminders ) {
                if ( !reminders.add ( medicationReminder.getReminder ( ) ) ) {
                    result.addError ( REMINDERS_ATTRIBUTE,  DUPLICATE_MEDICATION_REMINDER_ERROR );
                    // Only the first duplicate is reported.
                    break;
                }
            }

        }
        return result;
    }
}
