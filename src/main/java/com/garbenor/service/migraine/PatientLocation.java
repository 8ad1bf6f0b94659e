package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class for patient locations.
 */
@DatabaseTable
public class PatientLocation extends PatientEventInfo<PatientLocation> {
  private static final long serialVersionUID = -8407382873396221040L;
  public final static String[] NONE = new String[0];
  
  /** the radius for the accuracy of the location */
  @DatabaseField
  private float accuracyRadius;

  /** the latitude component of the location */
  @DatabaseField
  private double latitude;

  /** the longitude component of the location */
  @DatabaseField
  private double longitude;

  public PatientLocation() {
    super(NONE);
  }

  public PatientLocation(long id, String name, Geolocation location, Long patientId) {
    super(NONE, id, name, patientId);
    // setLocation is final, so calling it from the constructor cannot run a subclass override.
    setLocation(location);
  }

  public PatientLocation(String name, Long patientId, Geolocation location) {
    this(0, name, location, patientId);
  }

  public PatientLocation(String name, Geolocation location) {
    this(name, null, location);
  }

  /**
   * Gets the accuracyRadius property.
   *
   * @return Returns the accuracyRadius.
   */
  public float getAccuracyRadius() {
    return accuracyRadius;
  }

  /**
   * Gets the latitude property.
   *
   * @return Returns the latitude.
   */
  public double getLatitude() {
    return latitude;
  }

  /**
   * Gets the longitude property.
   *
   * @return Returns the longitude.
   */
  public double getLongitude() {
    return longitude;
  }

  /**
   * Gets the location property.
   *
   * @return Returns the location.
   */
  public Geolocation getLocation() {
    // A new Geolocation is built on each call; the result is null when there is no location.
    return hasLocation() ? new Geolocation(latitude, longitude, accuracyRadius) : null;
  }

  /**
   * Checks if the object has a geolocation property.
   *
   * @return true if a geolocation has a property.
   */
  public boolean hasLocation() {
    // Latitude exactly 0 means no location, whatever the longitude or radius.
    return latitude != 0D;
  }

  /**
   * Sets the location property.
   *
   * @param location The location to set.
   */
  public final void setLocation(Geolocation location) {
    // Null clears all three fields to zero, which makes hasLocation false.
    if (location == null) {
      accuracyRadius = 0F;
      longitude = 0D;
      latitude = 0D;
    }
    else {
      accuracyRadius = location.getAccuracyRadius();
      latitude = location.getLatitude();
      longitude = location.getLongitude();
    }
  }

  /**
   * Sets the accuracyRadius property.
   *
   * @param accuracyRadius The accuracyRadius to set.
   */
  void setAccuracyRadius(float accuracyRadius) {
    // Package-private; these setters write fields directly, bypassing setLocation.
    this.accuracyRadius = accuracyRadius;
  }

  /**
   * Sets the latitude property.
   *
   * @param latitude The latitude to set.
   */
  void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  /**
   * Sets the longitude property.
   *
   * @param longitude The longitude to set.
   */
  void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  @Override
  public int deepHashCode() {
    final int prime = 31;
    int result = super.deepHashCode();
    // Hashes bit patterns to match deepEquals, so 0.0 and -0.0 hash differently and NaN hashes
    // consistently.
    result = prime * result + Float.floatToIntBits(accuracyRadius);

    long temp;
    temp = Double.doubleToLongBits(latitude);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(longitude);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public boolean deepEquals(PatientLocation obj) {
    // The superclass handles the same-instance and null cases, so obj is non-null after this.
    if (!super.deepEquals(obj))
      return false;

    // Bit-pattern comparison treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    if (Float.floatToIntBits(accuracyRadius) != Float.floatToIntBits(obj.accuracyRadius))
      return false;

    if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(obj.latitude)) {
      return false;
    }

    if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(obj.longitude)) {
      return false;
    }

    return true;
  }
}
