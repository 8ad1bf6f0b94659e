/*
 * Records a name together with its type, language, occurrence count, optional category, strength
 * and unit. compareTo orders entries by name alone, while deepEquals and deepHashCode cover all
 * seven fields declared here. Two entries can therefore sort as equal yet not be deep-equal. No
 * constructor sets strength or unit, so they stay 0 and null until their setters run.
 */
package services.migraine;

import services.common.AbstractIdentifiable;
import services.common.Named;

public class NameFrequency
        extends AbstractIdentifiable<NameFrequency>
        implements Named<NameFrequency> {

    private static final long serialVersionUID = 8934055491356769253L;

    private String category;

    private long frequency;

    private String language;

    private String name;

    private double strength;

    private NamedPatientCustomizableType type;

    private String unit;

    public NameFrequency() {
    }

    public NameFrequency(String name,
                         NamedPatientCustomizableType type,
                         String language,
                         long frequency) {
        // Leaves category null; strength and unit also keep their defaults of 0 and null.
        this(name, type, language, frequency, null);
    }

    @Override
    public int compareTo(NameFrequency another) {
        // Uses natural, case-sensitive String order on names, so "Aspirin" sorts before "aspirin".
        // Both names must be non-null, or a NullPointerException is thrown.
        return this.name.compareTo(another.getName());
    }

    public NameFrequency(String name,
                         NamedPatientCustomizableType type,
                         String language,
                         long frequency,
                         String category) {
        this.name = name;
        this.type = type;
        this.language = language;
        this.frequency = frequency;
        this.category = category;
    }

    @Override
    public boolean deepEquals(NameFrequency other) {
        // Compares field by field, treating two nulls as equal. It never calls the superclass's
        // deepEquals.
        if (other == this) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }

        if (this.type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!this.type.equals(other.type)) {
            return false;
        }

        if (this.language == null) {
            if (other.language != null) {
                return false;
            }
        } else if (!this.language.equals(other.language)) {
            return false;
        }

        if (this.frequency != other.frequency) {
            return false;
        }

        if (this.category == null) {
            if (other.category != null) {
                return false;
            }
        } else if (!this.category.equals(other.category)) {
            return false;
        }

        // Uses Double.compare rather than ==, so NaN matches NaN while 0.0 and -0.0 differ, in
        // step with the doubleToLongBits hashing in deepHashCode.
        if (Double.compare(this.strength, other.strength) != 0) {
            return false;
        }

        if (this.unit == null) {
            if (other.unit != null) {
                return false;
            }
        } else if (!this.unit.equals(other.unit)) {
            return false;
        }

        return true;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        // Starts at 1 and, for each field in the same order as deepEquals, multiplies by 31 and
        // adds that field's hash, with null counting as 0.
        int result = 1;

        result = prime * result + ((this.name == null)
                ? 0
                : this.name.hashCode());

        result = prime * result + ((this.type == null)
                ? 0
                : this.type.hashCode());

        result = prime * result + ((this.language == null)
                ? 0
                : this.language.hashCode());

        // Folds the 64-bit count into an int by XORing its high and low halves, as Long.hashCode
        // does; a frequency of 5 contributes 5.
        result = prime * result + (int) (this.frequency ^ (this.frequency >>> 32));

        result = prime * result + ((this.category == null)
                ? 0
                : this.category.hashCode());

        // The raw bit pattern keeps the hash consistent with Double.compare: 0.0 gives 0, but -0.0
        // sets the sign bit and hashes differently.
        final long temp = Double.doubleToLongBits(this.strength);
        result = prime * result + (int) (temp ^ (temp >>> 32));

        result = prime * result + ((this.unit == null)
                ? 0
                : this.unit.hashCode());

        return result;
    }

    public String getCategory() {
        return this.category;
    }

    public long getFrequency() {
        return this.frequency;
    }

    public String getLanguage() {
        return this.language;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public double getStrength() {
        return this.strength;
    }

    public NamedPatientCustomizableType getType() {
        return this.type;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public void setType(NamedPatientCustomizableType type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // The superclass's string is appended after the fields declared here.
        return "NameFrequency{" +
                "name='" + this.name + '\'' +
                ", type=" + this.type +
                ", language='" + this.language + '\'' +
                ", frequency=" + this.frequency +
                ", category='" + this.category + '\'' +
                ", strength=" + this.strength +
                ", unit='" + this.unit + '\'' +
                "} " + super.toString();
    }
}
