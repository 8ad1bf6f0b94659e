/*
 * A single audio reading that holds one sound level, stored through ORMLite and mapped to JSON
 * with Jackson. It writes its value into a caller-supplied one-slot array via populate. The level
 * is added to equals, hashCode and toString after the inherited fields.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "v")
public class AudioSensorData extends Aggregatable
{
    private static final long serialVersionUID = -6906554611140456588L;
    /**
     * Nullable: populate passes an unset level on as null rather than replacing it with 0.
     */
    @DatabaseField(columnName = "a")
    @JsonProperty("SL")
    private Double soundLevel;
    
    public AudioSensorData()
    {
        super();
    }
    
    public AudioSensorData(final SensorType type, long timestamp, int timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }
    
    public AudioSensorData(final SensorType type)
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
        AudioSensorData other = (AudioSensorData) obj;
        // Two null levels are equal, but a null and a non-null level are not.
        if (this.soundLevel==null)
        {
            if (other.soundLevel != null)
            {
                return false;
            }
        }
        else if (!this.soundLevel.equals(other.soundLevel))
        {
            return false;
        }
        return true;
    }
    
    /**
     * @return the soundLevel
     */
    public Double getSoundLevel()
    {
        return this.soundLevel;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null level contributes 0, which keeps the hash consistent with the null handling in
        // equals.
        result = prime * result + (this.soundLevel==null ? 0 : this.soundLevel.hashCode());
        return result;
    }
    
    @Override
    public Double[] populate(final Double[] object)
    {
        // Rejects any array whose length is not 1 with IllegalArgumentException. Otherwise the
        // array is filled in place and the same array is returned.
        if (object.length != 1)
        {
            throw new IllegalArgumentException(String.format("This SensorData (%s) is 1 Dimensional data, input is %d Dimensional!",
                    getClass().getSimpleName(), object.length));
        }
        object[0] = this.soundLevel;
        return object;
    }
    
    /**
     * @param soundLevel
     *            the soundLevel to set
     */
    public void setSoundLevel(final Double soundLevel)
    {
        this.soundLevel = soundLevel;
    }
    
    @Override
    public String toString()
    {
        return "AudioSensorData{soundLevel=" + this.soundLevel + "} " + super.toString();
    }
}
