/*
 * Bot request of type PRESSURE carrying a device id, a timestamp, a pressure reading, a
 * measurement system and a location. Both constructors pass BotType.PRESSURE and its name to the
 * base class, and the no-arg one uses version 0. equals and hashCode cover the device id,
 * pressure, measurement system and timestamp on top of the base class. Location takes part in
 * neither.
 */
package services.migraine.buddy;

import services.common.Coordinate;
import services.common.MeasurementSystem;

public class PressureBotRequest extends BotRequestImpl {
    private String deviceId;
    private long timestamp;
    /**
     * Boxed, so a missing reading stays null; equals and hashCode both handle that case.
     */
    private Double pressure;
    private MeasurementSystem measurementSystem; 
    private Coordinate location;
    
    public PressureBotRequest() {
        this(0L);
    }
    
    public PressureBotRequest(long version) {
        super(version, BotType.PRESSURE, BotType.PRESSURE.name());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getPressure() {
        return pressure;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public MeasurementSystem getMeasurementSystem() {
        return measurementSystem;
    }

    public void setMeasurementSystem(MeasurementSystem measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    public Coordinate getLocation() {
        return location;
    }

    public void setLocation(Coordinate location) {
        this.location = location;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (deviceId == null ? 0 : deviceId.hashCode());
        result = 31 * result + (pressure == null ? 0 : pressure.hashCode());
        // The cast keeps the low 32 bits, so 4294967297L (2^32 + 1) contributes 1.
        result = 31 * result + (int)timestamp;
        result = 31 * result + (measurementSystem == null ? 0 : measurementSystem.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof admits subclasses. Each nullable field matches when both sides are null or
        // equal, and location is left out so the result stays consistent with hashCode.
        return obj == this || (
                obj instanceof PressureBotRequest &&
                (((PressureBotRequest)obj).getDeviceId() != null ? ((PressureBotRequest)obj).getDeviceId()
                        .equals(getDeviceId()) : getDeviceId() == null) &&
                (((PressureBotRequest)obj).getPressure() != null ? ((PressureBotRequest)obj).getPressure()
                        .equals(getPressure()): getPressure() == null) &&
                (((PressureBotRequest)obj).getMeasurementSystem() != null ? ((PressureBotRequest)obj).getMeasurementSystem()
                        .equals(getMeasurementSystem()) : getMeasurementSystem() == null) &&
                ((PressureBotRequest)obj).getTimestamp() == getTimestamp() &&
                super.equals(obj));
    }
    
}
