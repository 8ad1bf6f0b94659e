/*
 * A single call-state reading that holds one CallStatus, persisted as an enum integer and mapped
 * to JSON with Jackson. It extends SensorData directly rather than Aggregatable and defines no
 * populate method of its own. The state is added to equals, hashCode and toString after the
 * inherited fields.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "h")
public class CallStatusSensorData extends SensorData
{
    private static final long serialVersionUID = 7891339181271718091L;
    /**
     * Stored through ENUM_INTEGER, so the stored number depends on the position of the constant in
     * CallStatus.
     */
    @DatabaseField(columnName = "a", dataType = DataType.ENUM_INTEGER)
    @JsonProperty("CSS")
    private CallStatus state;
    
    public CallStatusSensorData()
    {
        super();
    }
    
    public CallStatusSensorData(final SensorType type, long timestamp, int timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }
    
    public CallStatusSensorData(final SensorType type)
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
        CallStatusSensorData other = (CallStatusSensorData) obj;
        // Compares the enum by identity, so two null states are equal and a null never equals a
        // set state.
        return this.state==other.state;
    }
    
    /**
     * @return the state
     */
    public CallStatus getState()
    {
        return this.state;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null state contributes 0 to the hash, which matches the null handling in equals.
        return prime * result + (this.state==null ? 0 : this.state.hashCode());
    }
    
    /**
     * @param callStatus
     *            the status to set
     */
    public void setState(final CallStatus callStatus)
    {
        this.state = callStatus;
    }
    
    @Override
    public String toString()
    {
        return "CallStatusSensorData{state=" + this.state + "} " + super.toString();
    }
}
