/*
 * Stores one three-axis acceleration sample in table a. Its axes sit in columns a, b and c beside
 * the inherited aa to ae, and travel in JSON as X, Y and Z. The axes are boxed Doubles, null until
 * set, and populate hands them out in x, y, z order.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Three-dimensional acceleration sample (x, y, z).
 */
@DatabaseTable(tableName = "a")
public class AccelerationSensorData extends Aggregatable
{
    private static final long serialVersionUID = 1L;
    @DatabaseField(columnName = "a")
    @JsonProperty("X")
    private Double x;
    @DatabaseField(columnName = "b")
    @JsonProperty("Y")
    private Double y;
    @DatabaseField(columnName = "c")
    @JsonProperty("Z")
    private Double z;

    public AccelerationSensorData()
    {
        super();
    }

    public AccelerationSensorData(final SensorType type, long timestamp, int timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }

    public void setX(final Double x)
    {
        this.x = x;
    }

    public void setY(final Double y)
    {
        this.y = y;
    }

    public void setZ(final Double z)
    {
        this.z = z;
    }

    @Override
    public Double[] populate(final Double[] object)
    {
        // The array must have exactly three slots. A Double[2] or Double[4] throws
        // IllegalArgumentException before anything is written.
        if (object.length != 3)
        {
            throw new IllegalArgumentException(String.format("This SensorData (%s) is 3 Dimensional data, input is %d Dimensional!",
                    getClass().getSimpleName(), object.length));
        }
        // Writes into and returns the caller's own array. A new Double[3] comes back as {x, y, z},
        // with null in any slot whose axis was never set.
        object[0] = this.x;
        object[1] = this.y;
        object[2] = this.z;
        return object;
    }

    @Override
    public String toString()
    {
        return "AccelerationSensorData{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "} " + super.toString();
    }
}
