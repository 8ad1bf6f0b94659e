/*
 * ORMLite column persister for lists of MedicationReminder, reached through getSingleton. Its
 * Jackson TypeReference keeps the list's element type, which a plain Class would lose, and the
 * column SQL type is string.
 */
package services.medication;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.field.SqlType;

import java.util.List;

import utils.JsonSerializedType;

public class MedicationReminderListPersister extends JsonSerializedType {

    private static final MedicationReminderListPersister INSTANCE = new MedicationReminderListPersister();

    public MedicationReminderListPersister ( ) { super( SqlType.STRING, new Class[ 0 ], new TypeReference< List< MedicationReminder > >() { } ); }

    public static MedicationReminderListPersister getSingleton() { return INSTANCE; }
}
