/*
 * A city-type bot request that carries a map of named addresses, a coordinate with a flag for
 * whether location is enabled, and start and end times held as longs. Both constructors fix the
 * bot type to CITY and use its enum name as the type name, and the no-argument one passes a type
 * id of 0. equals and hashCode add these fields on top of the inherited comparison, so two
 * requests match only when every field here and the inherited state agree.
 */
package services.migraine.buddy;

import java.util.Map;

import services.common.Address;
import services.common.Coordinate;

public class CityBotRequest extends BotRequestImpl {
    private static final long serialVersionUID = 3092884421020591523L;
    private Map<String, Address> addresses;
    private long endTime;
    private Coordinate location;
    private boolean locationEnabled;
    private long startTime;

    public CityBotRequest() {
        this(0L);
    }

    public CityBotRequest(long botTypeId) {
        super(botTypeId, BotType.CITY, BotType.CITY.name());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CityBotRequest)) {
            return false;
        }

        CityBotRequest cbot = (CityBotRequest) o;
        // Null-aware comparison: two null maps count as equal, but a null on only one side fails.
        // The location check below follows the same pattern.
        if (cbot.getAddresses() != null) {
            if (!cbot.getAddresses().equals(addresses)) {
                return false;
            }
        } else if (getAddresses() != null) {
            return false;
        }

        if (cbot.getLocation() != null) {
            if (!cbot.getLocation().equals(getLocation())) {
                return false;
            }
        } else if (getLocation() != null) {
            return false;
        }

        if (cbot.isLocationEnabled() != isLocationEnabled()) {
            return false;
        }

        if (cbot.getStartTime() != getStartTime()) {
            return false;
        }

        if (cbot.getEndTime() != getEndTime()) {
            return false;
        }

        // The inherited state is compared only after every field of this class has matched.
        return super.equals(o);
    }

    public Map<String, Address> getAddresses() {
        return addresses;
    }

    public long getEndTime() {
        return endTime;
    }

    public Coordinate getLocation() {
        return location;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((addresses == null) ? 0 : addresses.hashCode());
        result = 31 * result + ((location == null) ? 0 : location.hashCode());
        // The cast keeps only the low 32 bits, so times that differ by a multiple of 2^32 hash
        // alike; equal requests still always hash equally.
        result = 31 * result + (int) startTime;
        result = 31 * result + (int) endTime;
        // The flag contributes only when true, by one extra multiplication: a running result of 5
        // becomes 155, while false leaves it at 5.
        if (locationEnabled) {
            result = 31 * result;
        }

        return result;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setAddresses(Map<String, Address> addresses) {
        this.addresses = addresses;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLocation(Coordinate location) {
        this.location = location;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
