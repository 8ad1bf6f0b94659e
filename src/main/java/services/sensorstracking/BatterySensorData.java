/*
 * A single battery reading that combines three numeric measurements (level, temperature and
 * voltage) with three enum states (power source, status and health). populate exposes only the
 * numeric part as a three-slot Double array. The enum states are left to whatever merges readings,
 * such as the battery aggregate that requires them to match across readings. All six fields take
 * part in equals, hashCode and toString after the inherited fields.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garbenor.service.sensorstracking.PowerSource;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "g")
public class BatterySensorData extends Aggregatable
{
    private static final long serialVersionUID = -3908404219790996843L;
    @JsonProperty("L")
    @DatabaseField(columnName = "a")
    private Double level;
    @JsonProperty("T")
    @DatabaseField(columnName = "b")
    private Double temperature;
    /**
     * A whole-number voltage that populate widens to Double. It is compared by value in equals.
     */
    @JsonProperty("V")
    @DatabaseField(columnName = "c")
    private Integer voltage;
    /**
     * The enum fields are stored as integers via ENUM_INTEGER, so their constant order must stay
     * stable for saved rows to keep their meaning.
     */
    @JsonProperty("P")
    @DatabaseField(columnName = "d", dataType = DataType.ENUM_INTEGER)
    private PowerSource plugged;
    @JsonProperty("S")
    @DatabaseField(columnName = "e", dataType = DataType.ENUM_INTEGER)
    private BatteryStatus status;
    @JsonProperty("BH")
    @DatabaseField(columnName = "f", dataType = DataType.ENUM_INTEGER)
    private BatteryHealth health;
    
    public BatterySensorData()
    {
        super();
    }
    
    public BatterySensorData(final SensorType type, final Long timestamp, final Integer timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }
    
    public BatterySensorData(final SensorType type)
    {
        super(type);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this==obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        BatterySensorData other = (BatterySensorData) obj;
        // The enums are compared by identity, which also handles null on either side without a
        // separate check.
        if (this.health != other.health)
        {
            return false;
        }
        if (this.level==null)
        {
            if (other.level != null)
            {
                return false;
            }
        }
        else if (!this.level.equals(other.level))
        {
            return false;
        }
        if (this.plugged != other.plugged)
        {
            return false;
        }
        if (this.status!=other.status)
        {
            return false;
        }
        if (this.temperature==null)
        {
            if (other.temperature != null)
            {
                return false;
            }
        }
        else if (!this.temperature.equals(other.temperature))
        {
            return false;
        }
        if (this.voltage==null)
        {
            if (other.voltage != null)
            {
                return false;
            }
        }
        else if (!this.voltage.equals(other.voltage))
        {
            return false;
        }
        return true;
    }
    
    /**
     * @return {@link BatteryHealth}.
     */
    public BatteryHealth getHealth()
    {
        return this.health;
    }
    
    /**
     * @return battery level
     */
    public Double getLevel()
    {
        return this.level;
    }
    
    /**
     * @return {@link PowerSource}
     */
    public PowerSource getPlugged()
    {
        return this.plugged;
    }
    
    /**
     * @return {@link BatteryStatus}
     */
    public BatteryStatus getStatus()
    {
        return this.status;
    }
    
    /**
     * @return temperature
     */
    public Double getTemperature()
    {
        return this.temperature;
    }
    
    /**
     * @return voltage
     */
    public Integer getVoltage()
    {
        return this.voltage;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Folds health, level, plugged, status, temperature and voltage in that order with
        // multiplier 31, with null as 0. These are the same fields that equals compares.
        result = prime * result + (this.health==null ? 0 : this.health.hashCode());
        result = prime * result + (this.level==null ? 0 : this.level.hashCode());
        result = prime * result + (this.plugged==null ? 0 : this.plugged.hashCode());
        result = prime * result + (this.status==null ? 0 : this.status.hashCode());
        result = prime * result + (this.temperature==null ? 0 : this.temperature.hashCode());
        result = prime * result + (this.voltage==null ? 0 : this.voltage.hashCode());
        return result;
    }
    
    @Override
    public Double[] populate(final Double[] object)
    {
        // Only a three-slot array is accepted. Any other length throws IllegalArgumentException
        // before anything is written.
        if (object.length != 3)
        {
            throw new IllegalArgumentException(String.format("This SensorData (%s) is 3 Dimensional data, input is %d Dimensional!",
                    getClass().getSimpleName(), object.length));
        }
        // The slot order is fixed: index 0 is level, 1 is temperature and 2 is voltage. The enum
        // states are not included.
        object[0] = this.level;
        object[1] = this.temperature;
        // A null voltage stays null instead of failing to unbox. For example, 3700 becomes 3700.0.
        object[2] = this.voltage==null ? null : Double.valueOf(this.voltage);
        return object;
    }
    
    public void setHealth(final BatteryHealth health)
    {
        this.health = health;
    }
    
    public void setLevel(final Double value)
    {
        this.level = value;
    }
    
    public void setPlugged(final PowerSource plugged)
    {
        this.plugged = plugged;
    }
    
    public void setStatus(final BatteryStatus status)
    {
        this.status = status;
    }
    
    public void setTemperature(final Double value)
    {
        this.temperature = value;
    }
    
    public void setVoltage(final Integer value)
    {
        this.voltage = value;
    }
    
    @Override
    public String toString()
    {
        return "BatterySensorData{level=" + this.level + ", temperature=" + this.temperature + ", voltage=" + this.voltage + ", plugged=" + this.plugged
                + ", status=" + this.status + ", health=" + this.health + "} " + super.toString();
    }
}
