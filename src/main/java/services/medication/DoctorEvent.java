package services.medication;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import services.event.Event;
import services.event.EventType;

/**
 * This class represents an appointment with the doctor.
 *
 */
@DatabaseTable ( tableName = DoctorEvent.TABLE_NAME )
@Deprecated
public class DoctorEvent extends Event< DoctorEvent > {

    //region Constants
    /**
     * table name
     */
    public static final String TABLE_NAME = "doctorevent";

    // These names define the table columns through the field annotations below. Renaming one
    // changes the schema.
    public static final String DOCTOR_COLUMN_NAME       = "doctor";
    public static final String NOTES_COLUMN_NAME        = "notes";
    public static final String TREATMENT_COLUMN_NAME    = "treatment";
    /**
     * event name
     */
    private static final String DOCTOR_EVENT_NAME       = "doctor";
    /**
     * serial version ID
     */
    private static final long   serialVersionUID        = 8934055491356769241L;
    //endregion
    /**
     * notes written about the doctor
     */
    @DatabaseField ( columnName = NOTES_COLUMN_NAME )
    private String notes;
    /**
     * treatment information
     */
    @DatabaseField ( columnName = TREATMENT_COLUMN_NAME )
    private String treatment;
    /**
     * the doctor
     */
    @DatabaseField ( columnName = DOCTOR_COLUMN_NAME, persisterClass = DoctorPersister.class )
    private Doctor doctor;

    // ORMLite needs a no-argument constructor. The doctor starts non-null so a freshly loaded or
    // built event never has a null doctor before the column is read.
    public DoctorEvent ( ) {
        // Setting the doctor as default.
        doctor = new Doctor ( );
        // Every doctor event carries the fixed name "doctor".
        super.setName ( DOCTOR_EVENT_NAME );
    }

    /**
     * @param doctorType doctor type with which the doctor is associated
     * @param date       date of the appointment
     */
    public DoctorEvent ( final String clientId, final Long userId, final Date date, final int reminderId,
                         final Doctor doctorType, final String treatment, final String notes ) {
        super ( clientId, treatment, userId, notes, DOCTOR_EVENT_NAME, date, reminderId, reminderId, EventType.DATE );
        // The end time is exactly 86,400,000 ms after the start, e.g. 09:00 to 09:00 the next day
        // on days without a clock shift. A null date throws here.
        setEndTime ( new Date ( date.getTime ( ) + TimeUnit.DAYS.toMillis ( 1 ) ) );
        this.doctor = doctorType;
        this.treatment = treatment;
        this.notes = notes;
    }

    /**
     * @param e the event to compare with
     * @return {@code true} if the two events are the same and {@code false} otherwise
     */
    @Override
    public boolean deepEquals ( DoctorEvent e ) {
        // The argument must be non-null. Own fields are compared first, then the inherited state.
        if ( doctor != null ? !doctor.equals ( e.doctor ) : e.doctor != null ) return false;
        if ( treatment != null ? !treatment.equals ( e.treatment ) : e.treatment != null ) return false;
        if ( notes != null ? !notes.equals ( e.notes ) : e.notes != null ) return false;

        return super.deepEquals ( e );
    }

    // Uses the same three fields as deepEquals, on top of the inherited hash, so deep-equal events
    // hash alike if the parent's pair agrees.
    @Override
    public int deepHashCode ( ) {
        int result = super.deepHashCode ( );
        result = 31 * result + ( doctor != null ? doctor.hashCode ( ) : 0 );
        result = 31 * result + ( treatment != null ? treatment.hashCode ( ) : 0 );
        result = 31 * result + ( notes != null ? notes.hashCode ( ) : 0 );
        return result;
    }

    public Doctor getDoctor ( ) {
        return doctor;
    }

    public String getNotes ( ) {
        return notes;
    }

    public String getTreatment ( ) {
        return treatment;
    }

    public void setDoctor ( final Doctor doctor ) {
        this.doctor = doctor;
    }

    /**
     * @param notes notes that were taken
     */
    public void setNotes ( final String notes ) {
        this.notes = notes;
    }

    public void setTreatment ( final String treatment ) {
        this.treatment = treatment;
    }

    /**
     * @return string representing the entity
     */
    @Override
    public String toString ( ) {
        return "DoctorEvent{" +
                ", doctor=" + doctor +
                ", treatment='" + treatment + '\'' +
                ", notes='" + notes + '\'' +
                "} " + super.toString ( );
    }
}
