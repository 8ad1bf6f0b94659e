/*
 * Converts between the Weather model and its flat WeatherEntity row in both directions. A null
 * input maps to a null output, and missing nested parts are left empty rather than causing a
 * failure.
 */
package com.garbenor.service.geolocation.dao;

import services.common.Coordinate;
import services.common.Pressure;
import services.common.Temperature;
import services.common.Weather;

public abstract class WeatherMapper {

    /**
     * The id is not copied here; WeatherOrmDao.createWeather sets it after mapping. A missing
     * coordinate, temperature or pressure leaves both of its columns null.
     */
    public static WeatherEntity buildWeatherEntityFromWeather(Weather weather) {
        if (weather == null) {
            return null;
        }

        WeatherEntity weatherEntity = new WeatherEntity();

        weatherEntity.setTimestamp(weather.getTimestamp());
        if (weather.getCoordinate() != null) {
            weatherEntity.setLatitude(weather.getCoordinate().getLatitude());
            weatherEntity.setLongitude(weather.getCoordinate().getLongitude());
        }
        weatherEntity.setIcon(weather.getIcon());
        if (weather.getTemperature() != null) {
            weatherEntity.setTemperatureValue(weather.getTemperature().getValue());
            weatherEntity.setTemperatureSystem(weather.getTemperature().getMeasurementSystem());
        }
        if (weather.getPressure() != null) {
            weatherEntity.setPressureValue(weather.getPressure().getValue());
            weatherEntity.setPressureSystem(weather.getPressure().getMeasurementSystem());
        }
        // Humidity and device id are plain nullable fields, so they are copied as they are, null
        // included.
        weatherEntity.setHumidity(weather.getHumidity());
        weatherEntity.setDeviceId(weather.getDeviceId());

        return weatherEntity;
    }

    /**
     * Nested objects are rebuilt only when both columns of their pair are set, so a row with
     * temperatureValue 21.5 and no temperature system yields a Weather with no temperature. The
     * row id is not copied.
     */
    public static Weather buildWeatherFromWeatherEntity(WeatherEntity weatherEntity) {
        if (weatherEntity == null) return null;

        Weather weather = new Weather();

        weather.setTimestamp(weatherEntity.getTimestamp());
        if (weatherEntity.getLatitude() != null && weatherEntity.getLongitude() != null) {
            weather.setCoordinate(new Coordinate(weatherEntity.getLatitude(), weatherEntity.getLongitude()));
        }
        weather.setIcon(weatherEntity.getIcon());
        if (weatherEntity.getTemperatureValue() != null && weatherEntity.getTemperatureSystem() != null) {
            weather.setTemperature(new Temperature(weatherEntity.getTemperatureValue(), weatherEntity.getTemperatureSystem()));
        }
        if (weatherEntity.getPressureValue() != null && weatherEntity.getPressureSystem() != null) {
            weather.setPressure(new Pressure(weatherEntity.getPressureValue(), weatherEntity.getPressureSystem()));
        }
        weather.setHumidity(weatherEntity.getHumidity());
        weather.setDeviceId(weatherEntity.getDeviceId());

        return weather;
    }

}
