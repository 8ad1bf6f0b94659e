/*
 * Holds a doctor whose only state is its DoctorType, so two doctors are equal and hash alike
 * exactly when their types match.
 */
package services.medication;

import java.io.Serializable;

/**
 * This class represents a doctor.
 */
public class Doctor implements Serializable {

    /**
     * serial version identifier
     */
    private static final long serialVersionUID = 8934055491356769248L;

    /**
     * doctor type
     */
    private DoctorType doctorType;

    /**
     * Leaves doctorType null, so equals then matches only other doctors with a null type, and
     * hashCode gives 0.
     */
    public Doctor ( ) {
    }

    /**
     * constructor accepting doctor type
     *
     * @param doctorType doctor type
     */
    public Doctor ( final DoctorType doctorType ) {
        this.doctorType = doctorType;
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) return true;
        // The getClass comparison means a subclass instance never equals a plain Doctor, even with
        // the same type.
        if ( o == null || getClass ( ) != o.getClass ( ) ) return false;

        Doctor doctor = ( Doctor ) o;

        if ( doctorType != doctor.doctorType ) return false;

        return true;
    }

    public DoctorType getDoctorType ( ) {
        return doctorType;
    }

    @Override
    public int hashCode ( ) {
        return doctorType != null ? doctorType.hashCode ( ) : 0;
    }

    public void setDoctorType ( DoctorType doctorType ) {
        this.doctorType = doctorType;
    }

    @Override
    public String toString ( ) {
        return "Doctor{" +
                "doctorType=" + doctorType +
                '}';
    }
}
