/*
 * Maps customizable aura entries to the "patientaura" table. Every constructor hands
 * NamedPatientCustomizableImpl the localized names and the "no" key for the entry meaning no aura.
 * The names are looked up once, when the class is initialized.
 */
package services.migraine;

import com.j256.ormlite.table.DatabaseTable;

import services.migraine.util.NamedPatientCustomizableNameUtil;

@DatabaseTable(tableName = PatientAura.TABLE_NAME)
public class PatientAura
        extends NamedPatientCustomizableImpl<PatientAura> {

    private static final long serialVersionUID = 3832770324418419578L;

    public static final String TABLE_NAME = "patientaura";

    /**
     * Filled during class initialization from the "PatientAura.no" key, so all instances share one
     * array.
     */
    public static final String[] NONE_NAMES = NamedPatientCustomizableNameUtil.getLocalizedNamesByKey("PatientAura.no");

    public static final String NONE_KEY_NAME = "no";

    /**
     * No-argument constructor used by ORMLite.
     */
    public PatientAura() {
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public PatientAura(String clientId, String name, Long id) {
        super(NONE_NAMES, NONE_KEY_NAME, clientId, name, id);
    }

    public PatientAura(String name, Long id) {
        // Passes a null client id to the full constructor.
        this(null, name, id);
    }

    public PatientAura(String clientId) {
        this(clientId, null);
    }


    @Override
    public String toString() {
        return "PatientAura{} " + super.toString();
    }
}
