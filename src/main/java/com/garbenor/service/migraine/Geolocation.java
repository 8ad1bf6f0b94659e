/*
 * Serializable value object holding a latitude, a longitude and an accuracy radius. equals and
 * hashCode both compare the raw bit patterns of the three fields, so equal objects always hash
 * alike.
 */
package com.garbenor.service.migraine;

import java.io.Serializable;

public class Geolocation implements Serializable {

    /**
     * A fixed serial version keeps previously serialized instances readable while the class
     * changes compatibly.
     */
    private static final long serialVersionUID = 3343287754803926607L;
    private double latitude;
    private double longitude;
    private float accuracyRadius;

    public Geolocation() {
    }

    public Geolocation(double latitude, double longitude, float accuracyRadius) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyRadius = accuracyRadius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracyRadius() {
        return accuracyRadius;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracyRadius(float accuracyRadius) {
        this.accuracyRadius = accuracyRadius;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Fields are folded in with the usual prime 31, from a starting value of 1; each double's
        // 64 bits are folded to 32 by XORing the high half into the low half.
        result = prime * result + Float.floatToIntBits(accuracyRadius);
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance never equals an instance of a subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Geolocation other = (Geolocation) obj;
        // Bit comparison treats NaN as equal to NaN, while 0.0f and -0.0f count as different.
        if (Float.floatToIntBits(accuracyRadius) != Float.floatToIntBits(other.accuracyRadius)) {
            return false;
        }
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {
            return false;
        }
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {
            return false;
        }
        return true;
    }
}
