/*
 * Pairs a Reminder with an optional dose and an id. validate reports a missing reminder, copies
 * the reminder's own attribute errors and rejects doses that are zero or less. Equality and
 * hashing cover id, reminder and dose together, so two otherwise identical entries with different
 * ids are distinct.
 */
package services.medication;

import java.io.Serializable;

import services.common.Validatable;
import services.common.ValidatedEntity;

/**
 * @see Medication
 */
public class MedicationReminder implements Validatable< MedicationReminder >, Serializable {

    /**
     * serial version identifier.
     */
    private static final long serialVersionUID = 8934055491356769249L;

    /**
     * Attribute keys and the error code that validate files its errors under.
     */
    private static final String REMINDER_ATTRIBUTE   = "reminder";
    private static final String DOSE_ATTRIBUTE       = "dose";
    private static final String INVALID_DOSE_ERROR   = "error.invalidDose";

    /**
     * Stays 0 until setId is called, and it takes part in equals and hashCode.
     */
    private long     id;
    /**
     * The reminder itself
     */
    private Reminder reminder;
    /**
     * The dose to take with this reminder.
     */
    private Double   dose;

    public MedicationReminder ( ) {
    }

    /**
     * @param reminder the reminder
     */
    public MedicationReminder ( final Reminder reminder ) { this( reminder, null ); }

    public MedicationReminder ( final Reminder reminder, final Double dose ) {
        this.reminder = reminder;
        this.dose = dose;
    }

    @Override
    public boolean equals ( final Object obj ) {
        if ( obj == this ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        // Uses instanceof rather than getClass, so a subclass instance can equal a
        // MedicationReminder.
        if ( !( obj instanceof MedicationReminder ) ) {
            return false;
        }
        MedicationReminder other = ( MedicationReminder ) obj;
        if ( id != other.id ) {
            return false;
        }
        if ( reminder == null ) {
            if ( other.reminder != null ) {
                return false;
            }
        } else if ( !reminder.equals ( other.reminder ) ) {
            return false;
        }
        if ( dose == null ) {
            if ( other.dose != null ) {
                return false;
            }
        } else if ( !dose.equals ( other.dose ) ) {
            return false;
        }
        return true;
    }

    /**
     * @return the dose to take for this reminder
     */
    public Double getDose ( ) {
        return dose;
    }

    public long getId ( ) {
        return id;
    }

    public void setId ( final long value ) {
        id = value;
    }

    public Reminder getReminder ( ) {
        return reminder;
    }

    @Override
    public int hashCode ( ) {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR of its high and low halves. For example, id 1 and
        // id 4294967296 both contribute 1.
        result = prime * result + ( int ) ( id ^ ( id >>> 32 ) );
        result = prime * result + ( reminder == null ? 0 : reminder.hashCode ( ) );
        result = prime * result + ( dose == null ? 0 : dose.hashCode ( ) );
        return result;
    }

    public void setDose ( final Double dose ) {
        this.dose = dose;
    }

    public void setReminder ( final Reminder reminder ) {
        this.reminder = reminder;
    }

    /**
     * @return string representing the entity
     */
    @Override
    public String toString ( ) {
        return "MedicationReminder{" +
                "id=" + id +
                ", reminder=" + reminder +
                ", dose=" + dose +
                "} ";
    }

    @Override
    public ValidatedEntity< MedicationReminder > validate ( ) {
        ValidatedEntity< MedicationReminder > result = new ValidatedEntity<>( this );
        if ( reminder == null ) {
            result.addError ( MedicationReminder.REMINDER_ATTRIBUTE, "error.required" );
        } else if ( !reminder.validate ( ).isValid ( ) ) {
            // This is reached only when the reminder reports errors. The reminder is validated
            // again and its attribute errors are copied into this result under their own keys.
            result.getAttributeErrors ( ).putAll ( reminder.validate ( ).getAttributeErrors ( ) );
        }
        // A null dose is allowed. Only a dose that is set to zero or less is an error, so 0.0 and
        // -1.5 fail while 0.5 passes.
        if ( dose != null && dose <= 0 ) {
            result.addError ( DOSE_ATTRIBUTE, INVALID_DOSE_ERROR );
        }
        return result;
    }
}
