/*
 * ORMLite entity for an attack type, stored in the attacktype table and built on
 * NamedPatientCustomizableImpl. Every constructor passes NONE_NAMES and NONE_KEY_NAME to the
 * superclass, and the shorter constructors chain to the three-argument one with a null key name
 * and a null patient id.
 */
package services.migraine;

import com.j256.ormlite.table.DatabaseTable;

import services.migraine.util.NamedPatientCustomizableNameUtil;

@DatabaseTable(tableName = AttackType.TABLE_NAME)
public class AttackType extends NamedPatientCustomizableImpl<AttackType> {

    public static final String TABLE_NAME = "attacktype";
    public static final String NONE_KEY_NAME = "don_t_know_yet";
    /**
     * Resolved once at class initialization from the key prefixed with "AttackType.", so the
     * lookup runs before any instance is built.
     */
    public static final String[] NONE_NAMES = NamedPatientCustomizableNameUtil.getLocalizedNamesByKey("AttackType." + NONE_KEY_NAME);
    private static final long serialVersionUID = -8928773947484129907L;

    public AttackType() {
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public AttackType(String name, Long patientId) {
        this(null, name, patientId);
    }

    public AttackType(String name) {
        this(name, null);
    }

    public AttackType(String keyName, String name, Long patientId) {
        super(NONE_NAMES, NONE_KEY_NAME, keyName, name, patientId);
    }

    public String toString() {
        return "AttackType{} " + super.toString();
    }
}
