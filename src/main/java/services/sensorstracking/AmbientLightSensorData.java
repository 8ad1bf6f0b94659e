/*
 * A single ambient light reading that holds one lux value, persisted through ORMLite and
 * serialized with Jackson. populate exposes the value to generic processing by filling a
 * one-element array. Lux is included in equals, hashCode and toString after the parent's fields.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "f")
public class AmbientLightSensorData extends Aggregatable
{
    private static final long serialVersionUID = 1461404829348653868L;
    /**
     * Null when no measurement was set, and populate then copies null into the array rather than a
     * number.
     */
    @DatabaseField(columnName = "a")
    @JsonProperty("LU")
    private Double lux;
    
    public AmbientLightSensorData()
    {
        super();
    }
    
    public AmbientLightSensorData(final SensorType type, long timestamp, int timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }
    
    public AmbientLightSensorData(final SensorType type)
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
        AmbientLightSensorData other = (AmbientLightSensorData) obj;
        // Null-safe comparison: two null lux values count as equal, while a null and a non-null
        // value do not.
        if (this.lux==null)
        {
            if (other.lux != null)
            {
                return false;
            }
        }
        else if (!this.lux.equals(other.lux))
        {
            return false;
        }
        return true;
    }
    
    /**
     * @return the lux
     */
    public Double getLux()
    {
        return this.lux;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.lux==null ? 0 : this.lux.hashCode());
        return result;
    }
    
    @Override
    public Double[] populate(final Double[] object)
    {
        // Accepts only a one-slot array and throws IllegalArgumentException otherwise, so callers
        // must size the array to the data's dimension. A three-slot array, for example, is
        // rejected before anything is written.
        if (object.length != 1)
        {
            throw new IllegalArgumentException(String.format("This SensorData (%s) is 1 Dimensional data, input is %d Dimensional!",
                    getClass().getSimpleName(), object.length));
        }
        object[0] = this.lux;
        return object;
    }
    
    /**
     * @param lux
     *            the lux to set
     */
    public void setLux(final Double lux)
    {
        this.lux = lux;
    }
    
    @Override
    public String toString()
    {
        return "AmbientLightSensorData{lux=" + this.lux + "} " + super.toString();
    }
}
