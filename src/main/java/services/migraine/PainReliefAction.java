/*
 * A pain relief action persisted in the painreliefaction table, whose none entry is marked by key
 * name no_relief or by one of the localized names loaded for it. Each constructor passes both to
 * the base class, which hasNameAsNone compares with.
 */
package services.migraine;

import com.j256.ormlite.table.DatabaseTable;

import services.migraine.util.NamedPatientCustomizableNameUtil;

@DatabaseTable(tableName = PainReliefAction.TABLE_NAME)
public class PainReliefAction extends NamedPatientCustomizableImpl<PainReliefAction> {

    public static final String TABLE_NAME = "painreliefaction";
    public static final String NONE_KEY_NAME = "no_relief";

    /**
     * Looked up once when the class is initialized and shared by all instances.
     */
    public static final String[] NONE_NAMES = NamedPatientCustomizableNameUtil
            .getLocalizedNamesByKey("PainReliefAction." + NONE_KEY_NAME);

    public PainReliefAction() {
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public PainReliefAction(String name, String keyName, Long patienyUUId) {
        super(NONE_NAMES, NONE_KEY_NAME, name, keyName, patienyUUId);
    }

    public PainReliefAction(String name, Long patienyUUId) {
        // The single name is passed on as the key name, leaving the display name null.
        this(null, name, patienyUUId);
    }

    public PainReliefAction(String name) {
        this(name, null);
    }

    /**
     * (non-Javadoc)
     *
     * @see NamedPatientCustomizableImpl#toString()
     */
    @Override
    public String toString() {
        return "PainReliefAction{} " + super.toString();
    }

    private static final long serialVersionUID = 4649249715248854049L;

}
