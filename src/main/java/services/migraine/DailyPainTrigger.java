/*
 * Pain trigger tied to a single day, persisted by ORMLite in the dailypaintrigger table with the
 * day as an indexed column. It extends PainTrigger with the day field and folds day into merge,
 * deepEquals and deepHashCode alongside the superclass logic. The catch date, catch status and
 * visibility getters are overridden only to hide them from Jackson output; they still return the
 * inherited values.
 */
package services.migraine;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = DailyPainTrigger.TABLE_NAME)
public class DailyPainTrigger extends PainTrigger<DailyPainTrigger> {

    public static final String TABLE_NAME = "dailypaintrigger";
    public static final String DAY_COLUMN = "day";
    private static final long serialVersionUID = 5270151559776163525L;

    /**
     * DATE_LONG stores the date as a long millisecond count, and the index supports lookups by
     * day.
     */
    @DatabaseField(columnName = DAY_COLUMN, index = true, dataType = DataType.DATE_LONG)
    private Date day;

    public DailyPainTrigger() {
    }


    public DailyPainTrigger(Date day, String name, Long patientId) {
        super(name, patientId);
        this.day = day;
    }

    public DailyPainTrigger(Date day, String keyName, String name, Long patientId) {
        super(keyName, name, patientId);
        this.day = day;
    }

    /**
     * Copies the inherited fields first, then overwrites day, even with null; the argument must
     * not be null.
     */
    public void merge(DailyPainTrigger dailyPainTrigger) {
        super.merge(dailyPainTrigger);
        setDay(dailyPainTrigger.getDay());
    }

    @Override
    public boolean deepEquals(DailyPainTrigger dailyPainTrigger) {
        // A null day matches only a null day; only when the days agree does the comparison go on
        // to the inherited fields.
        if (day == null) {
            if (dailyPainTrigger.day != null) {
                return false;
            }
        } else if (!day.equals(dailyPainTrigger.day)) {
            return false;
        }
        return super.deepEquals(dailyPainTrigger);
    }

    public DailyPainTrigger(Date day, String name) {
        super(name);
        this.day = day;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        // Starts from the inherited deep hash and adds day, keeping it in step with deepEquals.
        int result = super.deepHashCode();
        result = prime * result + ((day == null) ? 0 : day.hashCode());
        return result;
    }

    @Override
    @JsonIgnore
    public Date getCatchDate() {
        return super.getCatchDate();
    }

    @Override
    @JsonIgnore
    public CatchStatus getCatchStatus() {
        return super.getCatchStatus();
    }

    public Date getDay() {
        return day;
    }

    @Override
    @JsonIgnore
    public boolean isVisible() {
        return super.isVisible();
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public String toString() {
        return "DailyPainTrigger{" + "day=" + day + "} " + super.toString();
    }

}
