/*
 * Medication record persisted by ORMLite in the Medication table, adding strength, unit and form
 * to the user-owned, named data of its base class. Each value-taking constructor ends in the
 * six-argument one, which fills gaps with a null userId, id 0, a null form and unit, and strength
 * 0. deepEquals compares form, strength and unit and defers the rest to the base class.
 * deepHashCode folds in name, userId, visibility, form, unit and strength.
 */
package services.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Medication.TABLE_NAME)
public class Medication extends NamedUserCustomizableImpl<Medication> implements Serializable, Cloneable {

    public static final String TABLE_NAME = "Medication";
    public static final String STRENGTH_COLUMN_NAME = "strength";
    public static final String UNIT_COLUMN_NAME = "unit";
    public static final String FORM_COLUMN_NAME = "form";

    @DatabaseField(columnName = STRENGTH_COLUMN_NAME)
    protected double strength;

    @DatabaseField(columnName = UNIT_COLUMN_NAME, unique = false)
    protected String unit;

    @DatabaseField(columnName = FORM_COLUMN_NAME, unique = false)
    protected MedicationForm form;


    /**
     * ORMLite creates instances through this no-arg constructor and then fills the annotated
     * fields.
     */
    public Medication() {
    }

    public Medication(final String name) {
        this(null, 0L, name, null, null, 0);
    }


    public Medication(String userId, final String name, final Long id) {
        this(userId, id, name, null, null, 0);
    }

    /**
     * Passes a null userId and keeps the id as given, so a null id reaches the base class
     * unchanged.
     */
    public Medication(final String name, final Long id) {
        this(null, name, id);
    }

    public Medication(String name, MedicationForm form, String unit, double strength) {
        this(null, 0L, name, form, unit, strength);
    }

    public Medication(
        final String userId,
        final String name,
        final MedicationForm form,
        final String unit,
        final double strength) {
        this(userId, 0L, name, form, unit, strength);
    }

    public Medication(
        final String userId,
        final Long id,
        final String name,
        final MedicationForm form,
        final String unit,
        final double strength) {
        super(userId, id);
        this.name = name;
        this.form = form;
        this.unit = unit;
        this.strength = strength;
    }


    @Override public String toString() {
        return "Medication{" +
                "strength=" + strength +
                ", unit='" + unit + '\'' +
                ", form=" + form +
                "} " + super.toString();
    }

    /**
     * strength uses primitive ==, so 0.0 and -0.0 count as equal.
     */
    @Override public boolean deepEquals(Medication other) {
        return (
                other == this || (
                        other != null && (
                            form != null ? form.equals(other.form) : other.form == null) &&
                            strength == other.strength &&
                            (unit != null ? unit.equals(other.unit) : other.unit == null) &&
                            super.deepEquals(other))
        );
    }

    @Override public int deepHashCode() {
        int result = 1;

        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (getUserId() == null ? 0 : getUserId().hashCode());
        // Visibility adds no term. A visible record only multiplies by 31 once more, so visible
        // and hidden copies hash differently.
        result = (isVisible() ? 31 * result : result);
        result = 31 * result + (form == null ? 0 : form.hashCode());
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        // The cast truncates toward zero. For example, result 10 with strength 2.5 gives 10 * 77.5
        // = 775, and strength 0 gives 0 whatever the other fields are. Products beyond int range
        // clamp to Integer.MAX_VALUE or MIN_VALUE.
        result = (int) (result * (strength * 31.0));

        return result;
    }

    public MedicationForm getForm() {
        return form;
    }

    public void setForm(MedicationForm form) {
        this.form = form;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getStrength() {
        return strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

}
