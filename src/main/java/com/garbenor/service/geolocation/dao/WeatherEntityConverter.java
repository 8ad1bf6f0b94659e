/*
 * Converts weather snapshots between the domain Weather type and the flat WeatherEntity row. Each
 * nested value object is spread into columns one way and rebuilt the other way. A null input gives
 * a null output in both directions.
 */
package com.garbenor.service.geolocation.dao;

import com.garbenor.service.geolocation.Coordinate;
import com.garbenor.service.geolocation.weather.Pressure;
import com.garbenor.service.geolocation.weather.Temperature;
import com.garbenor.service.geolocation.weather.Weather;

public abstract class WeatherEntityConverter {

    public static WeatherEntity buildWeatherEntityFromWeather(Weather weather) {
        WeatherEntity result = null;

        if (weather == null) {
            return result;
        }

        result = new WeatherEntity();

        result.setTimestamp(weather.getTimestamp());
        // Without a coordinate, latitude and longitude stay unset on the entity.
        if (weather.getCoordinate() != null) {
            result.setLatitude(weather.getCoordinate().getLatitude());
            result.setLongitude(weather.getCoordinate().getLongitude());
        }
        result.setIcon(weather.getIcon());

        // The value and its measurement system are copied together, so a present temperature fills
        // both columns.
        if (weather.getTemperature() != null) {
            result.setTemperatureValue(weather.getTemperature().getValue());
            result.setTemperatureSystem(weather.getTemperature().getMeasurementSystem());
        }

        if (weather.getPressure() != null) {
            result.setPressureValue(weather.getPressure().getValue());
            result.setPressureSystem(weather.getPressure().getMeasurementSystem());
        }

        result.setHumidity(weather.getHumidity());

        return result;
    }

    public static Weather buildWeatherFromWeatherEntity(WeatherEntity weatherEntity) {
        Weather result = null;

        if (weatherEntity == null) {
            return result;
        }

        result = new Weather();

        result.setTimestamp(weatherEntity.getTimestamp());

        // A Coordinate is rebuilt only when both columns are non-null; a row with just one of them
        // yields no coordinate.
        if (weatherEntity.getLatitude() != null && weatherEntity.getLongitude() != null) {
            result.setCoordinate(new Coordinate(weatherEntity.getLatitude(), weatherEntity.getLongitude()));
        }

        result.setIcon(weatherEntity.getIcon());

        // A half-filled pair, such as a value with a null system, is dropped rather than rebuilt.
        if (weatherEntity.getTemperatureValue() != null && weatherEntity.getTemperatureSystem() != null) {
            result.setTemperature(new Temperature(weatherEntity.getTemperatureValue(), weatherEntity.getTemperatureSystem()));
        }

        if (weatherEntity.getPressureValue() != null && weatherEntity.getPressureSystem() != null) {
            result.setPressure(new Pressure(weatherEntity.getPressureValue(), weatherEntity.getPressureSystem()));
        }

        // Icon and humidity are copied as they are, whether or not they are null.
        result.setHumidity(weatherEntity.getHumidity());
        return result;
    }
}
