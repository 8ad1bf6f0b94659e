/*
 * Aggregates battery readings into one record that keeps the power source, status and health
 * shared by every merged reading, on top of whatever the parent type accumulates. The three enum
 * fields start null. aggregate2 fixes each one from the first reading that supplies it, and a
 * later reading with a different value is rejected with an IllegalArgumentException before the
 * parent sees it. The enum fields also take part in equals, hashCode and toString after the
 * parent's own checks.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garbenor.service.sensorstracking.PowerSource;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "w")
public class AggregatedBatterySensorData extends Aggregated3DSensorData
{
    private static final long serialVersionUID = -8806394305462211754L;
    /**
     * Null until a merged reading supplies a power source. It is stored through ENUM_INTEGER, so
     * the PowerSource constant order matters for stored rows.
     */
    @JsonProperty("P")
    @DatabaseField(columnName = "_b", dataType = DataType.ENUM_INTEGER)
    private PowerSource plugged;
    @JsonProperty("S")
    @DatabaseField(columnName = "_c", dataType = DataType.ENUM_INTEGER)
    private BatteryStatus status;
    @JsonProperty("BH")
    @DatabaseField(columnName = "_d", dataType = DataType.ENUM_INTEGER)
    private BatteryHealth health;

    public AggregatedBatterySensorData(final SensorType type, final long startTime, final long endTime, final int timezoneOffset)
    {
        super(type, startTime, endTime, timezoneOffset);
    }

    public AggregatedBatterySensorData(final SensorType type)
    {
        super(type);
    }

    @Override
    protected void aggregate2(final Aggregatable data)
    {
        // The cast throws ClassCastException for any Aggregatable that is not a BatterySensorData,
        // so only battery readings may be merged here.
        final BatterySensorData sensorData = (BatterySensorData) data;
        // The first value wins: a null field adopts the reading's value, and a later mismatch
        // aborts the merge. For example, health GOOD followed by a reading with OVERHEAT throws. A
        // reading with null health leaves the field null, so the next reading sets it.
        if (this.health == null) {
            this.health = sensorData.getHealth();
        }
        else if (this.health != sensorData.getHealth()) {
            throw new IllegalArgumentException(
                    String.format(
                            "Can't aggregate battery sensor data with %1$s %2$s into an aggregated object with health %3$s",
                            "Battery Health", sensorData.getHealth(), this.health));
        }
        if (this.plugged == null) {
            this.plugged = sensorData.getPlugged();
        }
        else if (this.plugged != sensorData.getPlugged()) {
            throw new IllegalArgumentException(
                    String.format(
                            "Can't aggregate battery sensor data with %1$s %2$s into an aggregated object with health %3$s",
                            "Plugged State", sensorData.getPlugged(), this.plugged));
        }
        // The checks run in the order health, plugged, status. A failure on a later field
        // therefore leaves the earlier fields already set from the rejected reading.
        if (this.status == null) {
            this.status = sensorData.getStatus();
        }
        else if (this.status != sensorData.getStatus()) {
            throw new IllegalArgumentException(
                    String.format(
                            "Can't aggregate battery sensor data with %1$s %2$s into an aggregated object with health %3$s",
                            "Battery Status", sensorData.getStatus(), this.status));
        }
        // The parent merge runs only after all three checks pass, so a rejected reading never
        // reaches super.aggregate2.
        super.aggregate2(data);
    }

    public AggregatedBatterySensorData()
    {
        super();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this==obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        // The classes must match exactly, so an instance never equals a parent or subclass object
        // even when their fields agree.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final AggregatedBatterySensorData other = (AggregatedBatterySensorData) obj;
        if (this.health != other.health)
        {
            return false;
        }
        if (this.plugged != other.plugged)
        {
            return false;
        }
        return this.status==other.status;
    }

    public BatteryHealth getHealth()
    {
        return this.health;
    }

    public PowerSource getPlugged()
    {
        return this.plugged;
    }

    public BatteryStatus getStatus()
    {
        return this.status;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts from the parent hash and folds in health, plugged and status with multiplier 31,
        // with null counting as 0. These are the same fields that equals compares.
        int result = super.hashCode();
        result = prime * result + (this.health==null ? 0 : this.health.hashCode());
        result = prime * result + (this.plugged==null ? 0 : this.plugged.hashCode());
        result = prime * result + (this.status==null ? 0 : this.status.hashCode());
        return result;
    }

    public void setHealth(final BatteryHealth value)
    {
        this.health = value;
    }

    public void setPlugged(final PowerSource value)
    {
        this.plugged = value;
    }

    public void setStatus(final BatteryStatus value)
    {
        this.status = value;
    }

    @Override
    public String toString()
    {
        return "AggregatedBatterySensorData{plugged=" + this.plugged + ", status=" + this.status + ", health=" + this.health + "} " + super.toString();
    }
}
