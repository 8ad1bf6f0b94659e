/*
 * Persists one location sample through ORMLite on top of the common SensorData columns. Unlike
 * AccelerationSensorData it is not Aggregatable, so it has no populate. Every value is a boxed
 * type, so an absent altitude, accuracy, speed or bearing is stored as null rather than 0.
 */
package services.sensorstracking;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Location sample, stored in table k (columns a to f, and g as a BLOB).
 */
@DatabaseTable(tableName = "k")
public class LocationSensorData extends SensorData
{
    private static final long serialVersionUID = 1L;
    @DatabaseField(columnName = "a")
    private Double latitude;
    @DatabaseField(columnName = "b")
    private Double longitude;
    @DatabaseField(columnName = "c")
    private Double altitude;
    @DatabaseField(columnName = "d")
    private Float accuracy;
    @DatabaseField(columnName = "e")
    private Float speed;
    @DatabaseField(columnName = "f")
    private Float bearing;
    @DatabaseField(columnName = "g", dataType = DataType.BYTE_ARRAY)
    private byte[] extras;

    public LocationSensorData()
    {
        super();
    }
}
