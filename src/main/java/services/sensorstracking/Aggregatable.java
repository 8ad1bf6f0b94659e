package services.sensorstracking;

/**
 * A reading whose values can be folded into an aggregate: populate copies them into the given
 * array and returns it.
 */
public abstract class Aggregatable extends SensorData
{
    private static final long serialVersionUID = 1L;

    public Aggregatable()
    {
        super();
    }

    public Aggregatable(final SensorType type)
    {
        super(type);
    }

    public Aggregatable(final SensorType type, final long timestamp, final int timezoneOffset)
    {
        super(type, timestamp, timezoneOffset);
    }

    public abstract Double[] populate(Double[] object);
}
