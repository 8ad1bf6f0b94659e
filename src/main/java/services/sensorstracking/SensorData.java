/*
 * Base row for every sensor sample. ORMLite maps the common fields to columns aa to ae of whatever
 * table a subclass names, and Jackson writes them under the short keys ST, DI, TS and TZ.
 * Subclasses pass type, time and offset up through the constructors and add their own value
 * columns. equals and hashCode here look only at sensor type, device, timestamp and offset, never
 * at the id or at values a subclass adds.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One sensor reading: the sensor type, the device, the timestamp and the time zone offset at the
 * time of the reading. Subclasses add the values.
 */
public class SensorData implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite fills this on insert and JSON never carries it, so it exists only in the local
     * database. It is also left out of equals and hashCode.
     */
    @JsonIgnore
    @DatabaseField(columnName = "aa", generatedId = true)
    private Long id;

    @JsonProperty("ST")
    @DatabaseField(columnName = "ab")
    private SensorType sensorType;

    @JsonProperty("DI")
    @DatabaseField(columnName = "ac")
    private String deviceId;

    @JsonProperty("TS")
    @DatabaseField(columnName = "ad")
    private long timestamp;

    @JsonProperty("TZ")
    @DatabaseField(columnName = "ae")
    private int timezoneOffset;

    public SensorData()
    {
    }

    /**
     * Stamps the sample with the current wall-clock time in milliseconds and a zero offset. A real
     * offset needs the three-argument constructor.
     */
    public SensorData(final SensorType type)
    {
        this(type, System.currentTimeMillis(), 0);
    }

    public SensorData(final SensorType type, final long timestamp, final int timezoneOffset)
    {
        this.sensorType = type;
        this.timestamp = timestamp;
        this.timezoneOffset = timezoneOffset;
    }

    public SensorType getSensorType()
    {
        return this.sensorType;
    }

    public void setSensorType(final SensorType sensorType)
    {
        this.sensorType = sensorType;
    }

    public String getDeviceId()
    {
        return this.deviceId;
    }

    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(final long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getTimezoneOffset()
    {
        return this.timezoneOffset;
    }

    public void setTimezoneOffset(final int timezoneOffset)
    {
        this.timezoneOffset = timezoneOffset;
    }

    /**
     * Object.clone makes a shallow field copy, id included, so the copy compares equal to the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Uses getClass rather than instanceof, so an AccelerationSensorData never equals a
        // LocationSensorData or a plain SensorData with the same common fields.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        SensorData other = (SensorData) obj;
        return this.sensorType == other.sensorType && this.timestamp == other.timestamp
                && this.timezoneOffset == other.timezoneOffset
                && (this.deviceId == null ? other.deviceId == null : this.deviceId.equals(other.deviceId));
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null sensor type, like a null device id below, adds 0.
        result = prime * result + (this.sensorType == null ? 0 : this.sensorType.hashCode());
        result = prime * result + (this.deviceId == null ? 0 : this.deviceId.hashCode());
        // Folds the 64-bit timestamp into 32 bits the way Long.hashCode does. For 4294967297 the
        // high word 1 XOR the low word 1 gives 0.
        result = prime * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = prime * result + this.timezoneOffset;
        return result;
    }

    @Override
    public String toString()
    {
        return "SensorData{sensorType=" + this.sensorType + ", deviceId=" + this.deviceId + ", timestamp=" + this.timestamp
                + ", timezoneOffset=" + this.timezoneOffset + "}";
    }
}
