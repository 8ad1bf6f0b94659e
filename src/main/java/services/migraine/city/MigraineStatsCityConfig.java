/*
 * A configuration entry that pairs a city and country with an integer user threshold. deepEquals
 * and deepHashCode both use exactly these three fields, and toString appends the inherited string.
 */
package services.migraine.city;

import services.common.AbstractIdentifiable;

public class MigraineStatsCityConfig
        extends
        AbstractIdentifiable<MigraineStatsCityConfig> {
    private static final long serialVersionUID = 3092884421020591531L;
    private String city;
    private String country;
    private int usersThreshold;

    @Override
    public boolean deepEquals(MigraineStatsCityConfig config) {
        // The argument is dereferenced directly, so it must not be null.
        if (usersThreshold != config.usersThreshold) {
            return false;
        }

        if (country != null ? !country.equals(config.country)
                : (config.country != null)) {
            return false;
        }

        // Null-aware: two null cities are equal, and a null on only one side is unequal.
        return city != null ? city.equals(config.city) : (config.city == null);
    }

    @Override
    public int deepHashCode() {
        // Example: a null country, a null city and a threshold of 5 give 31, then 31*31 = 961,
        // then 961 + 5 = 966.
        int result = 31 + ((country != null) ? country.hashCode() : 0);
        result = (31 * result) + ((city != null) ? city.hashCode() : 0);
        result = (31 * result) + usersThreshold;

        return result;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getUsersThreshold() {
        return usersThreshold;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUsersThreshold(int usersThreshold) {
        this.usersThreshold = usersThreshold;
    }

    @Override
    public String toString() {
        return "MigraineStatsCityConfig{" + "country='" + country + '\''
                + ", city='" + city + '\'' + ", usersThreshold="
                + usersThreshold + "} " + super.toString();
    }
}
