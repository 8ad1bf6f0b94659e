/*
 * Stores weather snapshots as a bounded cache of rows and finds the row nearest in time to a query
 * timestamp. Before each insert, create evicts the oldest row once the row count reaches
 * cacheSize. findByTimestamp accepts only rows within timeOffset milliseconds of the requested
 * time.
 */
package com.garbenor.service.geolocation.dao;

import com.garbenor.android.common.dao.OrmDAO;
import com.garbenor.service.geolocation.weather.Weather;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeatherDatabaseDAO extends OrmDAO<WeatherEntity> implements WeatherDAO {
    /**
     * Match window in milliseconds; the default of 15 minutes is 900000 ms.
     */
    private long timeOffset = TimeUnit.MINUTES.toMillis(15);
    private long cacheSize = 200;

    public WeatherDatabaseDAO(ConnectionSource connectionSource) {
        super(connectionSource, WeatherEntity.class);
    }

    @Override
    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    @Override
    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    @Override
    public Weather create(Weather w, long timestamp) {
        WeatherEntity weather = WeatherEntityConverter.buildWeatherEntityFromWeather(w);
        // The row id is the timestamp argument, while the timestamp column comes from w itself, so
        // the two can differ.
        weather.setId(timestamp);
        try {
            long count = dao.countOf();
            // Only one row is evicted per call, so lowering cacheSize below the current count
            // shrinks the table by one row per insert.
            if (count >= cacheSize) {
                QueryBuilder<WeatherEntity, Long> storedWeatherQueryBuilder = dao.queryBuilder();
                // Loading only the id column is enough for the delete, which matches rows by id.
                storedWeatherQueryBuilder.selectColumns("_id");
                storedWeatherQueryBuilder.orderBy("timestamp", true);
                dao.delete(storedWeatherQueryBuilder.queryForFirst());
            }
            // If a row with this id already exists, ORMLite's createIfNotExists returns that row
            // instead, although the eviction above has already run.
            return WeatherEntityConverter.buildWeatherFromWeatherEntity(dao.createIfNotExists(weather));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Weather findByTimestamp(long timestamp) {
        try {
            QueryBuilder<WeatherEntity, Long> storedWeatherQueryBuilder = dao.queryBuilder();

            // A row qualifies if its distance is strictly below timeOffset; for query time 1000000
            // with rows at 400000 and 1300000, both are within 900000, and ordering by distance
            // picks 1300000.
            String timeSelection = "abs(`timestamp`-" + timestamp + ")";
            storedWeatherQueryBuilder.where().raw(timeSelection + "<" + timeOffset);
            storedWeatherQueryBuilder.orderByRaw(timeSelection);
            storedWeatherQueryBuilder.limit(1L);

            List<WeatherEntity> weatherList = storedWeatherQueryBuilder.query();

            if (weatherList.isEmpty()) {
                return null;
            }

            return WeatherEntityConverter.buildWeatherFromWeatherEntity(weatherList.get(0));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
