/*
 * A pain trigger persisted in the paintrigger table that adds a catch date and a catch status to
 * the base entity. merge, deepEquals and deepHashCode each run the base version first and then
 * handle these two fields. Its none entry is marked by key name no_idea or by its localized names,
 * passed to the base in every constructor. The self type T lets subclasses be merged and compared
 * as their own type.
 */
package services.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import services.migraine.util.NamedPatientCustomizableNameUtil;

/**
 * A pain trigger with the date and status of its catch
 */
@DatabaseTable(tableName = PainTrigger.TABLE_NAME)
public class PainTrigger<T extends PainTrigger<T>> extends NamedPatientCustomizableImpl<T> {

    public static final String TABLE_NAME = "paintrigger";
    public static final String CATCH_DATE_COLUMN_NAME = "catchDate";
    public static final String CATCH_STATUS_COLUMN_NAME = "catchStatus";
    public static final String NONE_KEY_NAME = "no_idea";
    public static final String[] NONE_NAMES = NamedPatientCustomizableNameUtil
            .getLocalizedNamesByKey("PainTrigger." + NONE_KEY_NAME);

    private static final long serialVersionUID = 677355506090689178L;

    /**
     * When this trigger was caught
     */
    @DatabaseField(columnName = CATCH_DATE_COLUMN_NAME)
    protected Date catchDate;

    /**
     * Catch status of this trigger
     */
    @DatabaseField(columnName = CATCH_STATUS_COLUMN_NAME)
    protected CatchStatus catchStatus;

    public PainTrigger() {
        super(NONE_NAMES, NONE_KEY_NAME);
    }

    public PainTrigger(String name, String keyName, Long patienyUUId) {
        super(NONE_NAMES, NONE_KEY_NAME, name, keyName, patienyUUId);
    }

    public PainTrigger(String name, Long patienyUUId) {
        // Passes the name on as key name; the display name stays null.
        this(null, name, patienyUUId);
    }

    public PainTrigger(String name) {
        this(name, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void merge(T data) {
        // The base copies sync state, time, user, names and category; the catch fields are copied
        // afterwards, nulls included.
        super.merge(data);
        this.setCatchDate(data.getCatchDate());
        this.setCatchStatus(data.getCatchStatus());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deepEquals(T data) {
        // The base returns false for null data, so data is non-null below.
        if (!super.deepEquals(data)) {
            return false;
        }
        if (this.catchStatus != data.catchStatus) {
            return false;
        }
        // Null-safe: two null dates are equal, a null and a set date are not.
        return this.catchDate != null ? this.catchDate.equals(data.catchDate) : data.catchDate == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = super.deepHashCode();
        // Each field folds in as 31 times the result so far plus its hash, or 0 when null.
        result = prime * result + ((this.catchStatus == null) ? 0 : this.catchStatus.hashCode());
        result = prime * result + ((this.catchDate == null) ? 0 : this.catchDate.hashCode());
        return result;
    }

    /**
     * @return when this trigger was caught
     */
    public Date getCatchDate() {
        return this.catchDate;
    }

    /**
     * @return {@link CatchStatus}
     */
    public CatchStatus getCatchStatus() {
        return this.catchStatus;
    }

    public void setCatchDate(Date catchDate) {
        this.catchDate = catchDate;
    }

    public void setCatchStatus(CatchStatus catchStatus) {
        this.catchStatus = catchStatus;
    }
}
