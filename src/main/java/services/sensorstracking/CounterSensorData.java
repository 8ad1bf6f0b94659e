/*
 * A single counter reading that holds an integer count, persisted via ORMLite and serialized with
 * Jackson. It extends SensorData directly rather than Aggregatable and defines no populate method
 * of its own. The count is included in equals, hashCode and toString after the inherited fields.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "i")
public class CounterSensorData extends SensorData
{
    private static final long serialVersionUID = 507945415139975063L;
    /**
     * A nullable boxed count. equals treats null as distinct from 0, although both hash to 0.
     */
    @DatabaseField(columnName = "a")
    @JsonProperty("SC")
    private Integer count;
    
    public CounterSensorData()
    {
        super();
    }
    
    public CounterSensorData(final SensorType type, final Long timestamp, final Integer timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }
    
    public CounterSensorData(final SensorType type)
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
            // The classes must match exactly, so a counter never equals an instance of another
            // SensorData subclass.
            return false;
        }
        CounterSensorData other = (CounterSensorData) obj;
        // Null-safe comparison: two null counts are equal, while a null and any number, including
        // 0, are not.
        if (this.count==null)
        {
            if (other.count != null)
            {
                return false;
            }
        }
        else if (!this.count.equals(other.count))
        {
            return false;
        }
        return true;
    }
    
    /**
     * @return the count
     */
    public Integer getCount()
    {
        return this.count;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null count contributes 0, the same as Integer 0, so those two objects can collide in
        // the hash without being equal.
        result = prime * result + (this.count==null ? 0 : this.count.hashCode());
        return result;
    }
    
    /**
     * @param count
     *            the count to set
     */
    public void setCount(final Integer count)
    {
        this.count = count;
    }
    
    @Override
    public String toString()
    {
        return "CounterSensorData{count=" + this.count + "} " + super.toString();
    }
}
