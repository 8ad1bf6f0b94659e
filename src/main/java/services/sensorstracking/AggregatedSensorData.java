/*
 * Base aggregate of sensor readings of type T. It records an end time next to the inherited
 * timestamp, which serves as the start, and counts how many readings were merged. Callers feed
 * readings through aggregate, which increments the count and then passes the reading to
 * aggregate2, the hook that subclasses override to fold in their own fields. Static helpers apply
 * element-wise absolute sum, max, running mean, min, difference and running variance to Double
 * arrays, writing results into the first array. The end time and count also enter equals, hashCode
 * and toString.
 */
package services.sensorstracking;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "e")
public class AggregatedSensorData<T extends SensorData> extends SensorData
{
    private static final long serialVersionUID = -8664022217571028265L;
    
    public static final String END_TIME_KEY = "ET";
    public static final String DATA_COUNT_KEY = "DC";
    
    /**
     * timestamp stands for the start time of this aggregate
     */
    @JsonProperty(END_TIME_KEY)
    @DatabaseField(columnName = "ba")
    private Long endTime;
    
    /**
     * Number of readings merged so far. Every constructor without a count argument starts it at 0.
     * aggregate unboxes it to increment it, so it must not be null.
     */
    @JsonProperty(DATA_COUNT_KEY)
    @DatabaseField(columnName = "bb")
    private Integer aggregatedDataPointsCount;
    
    public AggregatedSensorData()
    {
        super();
        this.aggregatedDataPointsCount = 0;
    }
    
    public AggregatedSensorData(final SensorType type)
    {
        super(type);
        this.aggregatedDataPointsCount = 0;
        // The end time starts equal to the inherited timestamp, so getAggregationWindowLength
        // returns 0 until the end time is changed, provided the timestamp is set.
        this.endTime = super.getTimestamp();
    }
    
    public AggregatedSensorData(SensorType type, Long startTime, Long endTime, int timezoneOffset)
    {
        this(type, startTime, endTime, timezoneOffset, 0);
    }
    
    public AggregatedSensorData(SensorType type, Long startTime, Long endTime, int timezoneOffset, Integer count)
    {
        super(type, startTime, timezoneOffset);
        this.endTime = endTime;
        this.aggregatedDataPointsCount = count;
    }
    
    /**
     * Adds the absolute new value to the running total for each element, with null on either side
     * counting as 0. For example, 1.5 and -2.0 give 3.5. The loop runs over existingValue, so
     * newValue must be at least as long.
     */
    public static Double[] addAbs(final Double[] existingValue, final Double[] newValue)
    {
        for (int i = 0; i < existingValue.length; i++)
            existingValue[i] = (existingValue[i]==null ? 0 : existingValue[i]) + Math.abs(newValue[i]==null ? 0 : newValue[i]);
        return existingValue;
    }
    
    /**
     * A null existing slot starts at -Double.MAX_VALUE so the first value replaces it, while a
     * null new value counts as 0. For example, null and then 3.0 gives 3.0.
     */
    public static Double[] max(final Double[] existingValue, final Double[] newValue)
    {
        for (int i = 0; i < existingValue.length; i++)
            existingValue[i] = Math.max(existingValue[i]==null ? -Double.MAX_VALUE : existingValue[i], (newValue[i]==null ? 0 : newValue[i]));
        return existingValue;
    }
    
    /**
     * Updates a running mean built from count[i] earlier values as (new + old*count)/(count+1).
     * For example, old 2.0, count 3 and new 6.0 give (6+6)/4 = 3.0. The count array is only read,
     * so the caller must increment it separately.
     */
    public static Double[] mean(final Double[] existingValue, final Integer[] count, final Double[] newValue)
    {
        for (int i = 0; i < existingValue.length; i++)
            existingValue[i] = ((newValue[i]==null ? 0 : newValue[i]) + (existingValue[i]==null ? 0 : existingValue[i]) * count[i])
                    / (count[i] + 1);
        return existingValue;
    }
    
    /**
     * Mirror of max: a null existing slot starts at Double.MAX_VALUE, and a null new value counts
     * as 0.
     */
    public static Double[] min(final Double[] existingValue, final Double[] newValue)
    {
        for (int i = 0; i < existingValue.length; i++)
            existingValue[i] = Math.min(existingValue[i]==null ? Double.MAX_VALUE : existingValue[i], newValue[i]==null ? 0 : newValue[i]);
        return existingValue;
    }
    
    /**
     * Computes num1 minus num2 for each element, with null as 0, and stores the result in num1.
     * For example, 5.0 minus null gives 5.0.
     */
    public static Double[] subtract(final Double[] num1, final Double[] num2)
    {
        for (int i = 0; i < num1.length; i++)
            num1[i] = (num1[i]==null ? 0 : num1[i]) - (num2[i]==null ? 0 : num2[i]);
        return num1;
    }
    
    /**
     * Updates a running variance per element from the old variance, the means before and after
     * adding the new value, and count[i], using ((count-1)*old + (x-oldMean)*(x-newMean))/count.
     * For example, count 2, old variance 1.0, old mean 4.0, new mean 5.0 and x 6.0 give (1+2)/2 =
     * 1.5. A count of 0 or less resets the slot to 0. newMeanValue[i] is unboxed, so it must not
     * be null.
     */
    public static Double[] var(final Double[] existingValue, final Double[] existingMeanValue, final Integer[] count, final Double[] newMeanValue,
            final Double[] newValue)
    {
        for (int i = 0; i < existingValue.length; i++)
        {
            if (count[i]>0)
                existingValue[i] = ((count[i] - 1) * (existingValue[i]==null ? 0D : existingValue[i])
                        + ((newValue[i]==null ? 0 : newValue[i]) - (existingMeanValue[i]==null ? 0 : existingMeanValue[i]))
                                * ((newValue[i]==null ? 0 : newValue[i]) - newMeanValue[i]))
                        / (count[i]);
            else
                existingValue[i] = 0D;
        }
        return existingValue;
    }
    
    /**
     * Declared final so every merge is counted before the subclass hook runs. The count still
     * rises when aggregate2 then throws.
     */
    public final void aggregate(final T data)
    {
        this.aggregatedDataPointsCount++;
        aggregate2(data);
    }
    
    protected void aggregate2(final T data)
    {
        // no additional field within the base class for
        // aggregation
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
        // The classes must match exactly, so an aggregate never equals an instance of a subclass.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AggregatedSensorData other = (AggregatedSensorData) obj;
        if (this.aggregatedDataPointsCount==null)
        {
            if (other.aggregatedDataPointsCount != null)
            {
                return false;
            }
        }
        else if (!this.aggregatedDataPointsCount.equals(other.aggregatedDataPointsCount))
        {
            return false;
        }
        if (this.endTime==null)
        {
            if (other.endTime != null)
            {
                return false;
            }
        }
        else if (!this.endTime.equals(other.endTime))
        {
            return false;
        }
        return true;
    }
    
    public Integer getAggregatedDataPointsCount()
    {
        return this.aggregatedDataPointsCount;
    }
    
    /**
     * Computed as end time minus the inherited timestamp and kept out of JSON. For example, start
     * 1000 and end 61000 give 60000. Unboxing throws NullPointerException when the end time is
     * null, as after the no-argument constructor.
     */
    @JsonIgnore
    public Long getAggregationWindowLength()
    {
        return this.endTime - super.getTimestamp();
    }
    
    public Long getEndTime()
    {
        return this.endTime;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the count and then the end time into the parent hash with multiplier 31, with null
        // as 0. These are the same fields that equals compares.
        result = prime * result + (this.aggregatedDataPointsCount==null ? 0 : this.aggregatedDataPointsCount.hashCode());
        result = prime * result + (this.endTime==null ? 0 : this.endTime.hashCode());
        return result;
    }
    
    /**
     * @param dataPointsCount
     *            the dataPointsCount to set
     */
    public void setAggregatedDataPointsCount(final Integer dataPointsCount)
    {
        this.aggregatedDataPointsCount = dataPointsCount;
    }
    
    /**
     * @param endTime
     *            the endTime to set
     */
    public void setEndTime(final Long endTime)
    {
        this.endTime = endTime;
    }
    
    @Override
    public String toString()
    {
        return "AggregatedSensorData{endTime=" + this.endTime + ", aggregatedDataPointsCount=" + this.aggregatedDataPointsCount + "} "
                + super.toString();
    }
}
