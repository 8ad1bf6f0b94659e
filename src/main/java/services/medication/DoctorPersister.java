/*
 * ORMLite column persister for Doctor fields, reached through the static getSingleton method. It
 * hands the base a string SQL type, no extra classes and a Jackson TypeReference for Doctor.
 */
package services.medication;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.field.SqlType;

import utils.JsonSerializedType;

public class DoctorPersister extends JsonSerializedType {

    private final static DoctorPersister INSTANCE = new DoctorPersister();

    public DoctorPersister ( ) { super( SqlType.STRING, new Class[ 0 ], new TypeReference< Doctor >() { } ); }

    public static DoctorPersister getSingleton() { return INSTANCE; }
}
