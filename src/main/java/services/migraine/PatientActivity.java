/*
 * Maps customizable activity entries to the "patientactivity" table. Every constructor passes
 * NamedPatientCustomizableImpl the localized names and the "not_affected" key for the entry that
 * stands for no activity. The names are looked up once, when the class is initialized.
 */
package services.migraine;

import com.j256.ormlite.table.DatabaseTable;

import services.migraine.util.NamedPatientCustomizableNameUtil;

@DatabaseTable(tableName = PatientActivity.TABLE_NAME)
public class PatientActivity
        extends NamedPatientCustomizableImpl<PatientActivity> {

    private static final long serialVersionUID = 3832770324418419578L;

    public static final String TABLE_NAME = "patientactivity";

    /**
     * This is computed during class initialization, so a failure in the lookup surfaces when
     * PatientActivity is first used.
     */
    public static final String[] NONE_NAMES = NamedPatientCustomizableNameUtil.getLocalizedNamesByKey("PatientActivity.not_affected");

    public static final String NONE_KEY_NAME = "not_affected";

    /**
     * No-argument constructor used by ORMLite.
     */
    public PatientActivity() {
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public PatientActivity(String clientId, String name, Long id) {
        // Every public constructor that takes a name ends here, always with the shared none names
        // and key.
        super(NONE_NAMES, NONE_KEY_NAME, clientId, name, id);
    }

    public PatientActivity(String name, Long id) {
        // The entry is created without a client id, so the base receives null.
        this(null, name, id);
    }

    public PatientActivity(String clientId) {
        this(clientId, null);
    }


    @Override
    public String toString() {
        return "PatientActivity{} " + super.toString();
    }
}
