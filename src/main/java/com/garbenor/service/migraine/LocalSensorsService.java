/*
 * Declares one lookup: sensor readings for a given time, limited to the requested sensor types and
 * keyed by type.
 */
package com.garbenor.service.migraine;

import java.util.EnumSet;
import java.util.Map;

import services.sensorstracking.SensorData;
import services.sensorstracking.SensorType;

public abstract interface LocalSensorsService {
  public abstract Map<SensorType, SensorData> getSensorDataFromSensorsTracking(long time, EnumSet<SensorType> sensorTypes);
}
