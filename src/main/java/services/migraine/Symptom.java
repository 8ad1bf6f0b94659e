/*
 * Maps customizable symptom entries to the "symptom" table. Every constructor passes
 * NamedPatientCustomizableImpl the localized names and the "none" key for the entry meaning no
 * symptom. The names are looked up once, when the class is initialized.
 */
package services.migraine;

import com.j256.ormlite.table.DatabaseTable;

import services.migraine.util.NamedPatientCustomizableNameUtil;

@DatabaseTable(tableName = Symptom.TABLE_NAME)
public class Symptom extends NamedPatientCustomizableImpl<Symptom> {

    private static final long serialVersionUID = -8928773947484129907L;

    public static final String TABLE_NAME = "symptom";

    /**
     * Filled once during class initialization from the "Symptom.none" key and shared by all
     * instances.
     */
    public static final String[] NONE_NAMES = NamedPatientCustomizableNameUtil.getLocalizedNamesByKey("Symptom.none");

    public static final String NONE_KEY_NAME = "none";

    /**
     * No-argument constructor used by ORMLite.
     */
    public Symptom() {
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public Symptom(String clientId, String name, Long id) {
        super(NONE_NAMES, NONE_KEY_NAME, clientId, name, id);
    }

    public Symptom(String name, Long id) {
        // Passes a null client id to the full constructor.
        this(null, name, id);
    }

    public Symptom(String clientId) {
        this(clientId, null);
    }


    @Override
    public String toString() {
        return "Symptom{} " + super.toString();
    }
}
