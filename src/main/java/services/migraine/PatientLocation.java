/*
 * Maps customizable location entries to the "patientlocation" table. Unlike the other customizable
 * types, every constructor passes the base an empty names array and a null key, so this type
 * defines no names or key for a none entry.
 */
package services.migraine;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PatientLocation.TABLE_NAME)
public class PatientLocation extends NamedPatientCustomizableImpl<PatientLocation> {

    private static final long serialVersionUID = -8407382873396221040L;

    public static final String TABLE_NAME = "patientlocation";

    /**
     * All instances share this one empty array.
     */
    public static final String[] NONE_NAMES = new String[]{};

    /**
     * No-argument constructor used by ORMLite.
     */
    public PatientLocation() {
        super(NONE_NAMES, null);
    }

    public PatientLocation(String clientId, String name, Long id) {
        super(NONE_NAMES,null,  clientId, name, id);
    }

    public PatientLocation(String name, Long id) {
        // Passes a null client id to the full constructor.
        this(null, name, id);
    }

    public PatientLocation(String clientId) {
        this(clientId, null);
    }


    @Override
    public String toString() {
        return "PatientLocation{} " + super.toString();
    }
}
