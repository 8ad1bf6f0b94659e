/*
 * Stores weather readings as WeatherEntity rows and finds the row nearest a given time, matched
 * either by device id or by exact coordinate. Both lookups keep rows whose absolute time distance
 * is below timeWindow, sort them by that distance and take the first. createWeather deletes the
 * oldest row before inserting once the count reaches maxEntries. The two setters change these
 * limits for later calls.
 */
package com.garbenor.service.geolocation.dao;

import com.google.common.base.Throwables;
import com.garbenor.android.common.dao.IdentifiableDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import services.common.Coordinate;
import services.common.Weather;

public class WeatherOrmDao extends IdentifiableDao implements WeatherDao {

    /**
     * 15 * 60 * 1000 = 900000 ms, a 15-minute window; a row qualifies only when its distance is
     * strictly less than this.
     */
    private long timeWindow = 15 * 60 * 1000;

    /**
     * When the table already holds at least this many rows, createWeather removes one oldest row
     * before each insert. Lowering the limit therefore stops growth but does not shrink a larger
     * table.
     */
    private long maxEntries = 200;

    public WeatherOrmDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WeatherEntity.class);
    }

    private WeatherEntity findNearestByDevice(String deviceId, long time) {
        QueryBuilder qb = dao.queryBuilder();

        try {
            qb.where()
                    .raw(timeDistanceClause(time) + "<" + timeWindow)
                    .and()
                    .eq(WeatherEntity.DEVICE_ID_COLUMN_NAME, deviceId);

            qb.orderByRaw(timeDistanceClause(time));

            qb.limit(1l);

            List<WeatherEntity> result = qb.query();
            if (result.isEmpty()) {
                return null;
            } else {
                return result.get(0);
            }
        } catch (SQLException e) {
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    private WeatherEntity findNearestByLocation(Coordinate coordinate, long time) {
        QueryBuilder qb = dao.queryBuilder();

        try {
            // Coordinates are compared by exact equality, so a reading stored at 52.1 does not
            // match a query for 52.1000001.
            qb.where()
                    .raw(timeDistanceClause(time) + "<" + timeWindow)
                    .and()
                    .eq(WeatherEntity.LONGITUDE_COLUMN_NAME, coordinate.getLongitude())
                    .and()
                    .eq(WeatherEntity.LATITUDE_COLUMN_NAME, coordinate.getLatitude());

            qb.orderByRaw(timeDistanceClause(time));

            qb.limit(1l);

            List<WeatherEntity> result = qb.query();
            if (result.isEmpty()) {
                return null;
            } else {
                return result.get(0);
            }
        } catch (SQLException e) {
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    private String timeDistanceClause(long time) {
        // The time is a long, so it is inlined as a numeric literal: for time 1000 this yields
        // abs(`timestamp`-1000), which the lookups filter with < 900000 at the default window.
        return "abs(`" + WeatherEntity.TIMESTAMP_COLUMN_NAME + "`-" + time + ")";
    }

    @Override
    public void deleteNearestByDevice(String deviceId, long time) {
        try {
            WeatherEntity entity = findNearestByDevice(deviceId, time);
            dao.delete(entity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Weather getNearestByLocation(Coordinate coordinate, long time) {
        return WeatherMapper.buildWeatherFromWeatherEntity(findNearestByLocation(coordinate, time));
    }

    @Override
    public Weather createWeather(Weather weather, long _id) {
        WeatherEntity weatherEntity = WeatherMapper.buildWeatherEntityFromWeather(weather);
        weatherEntity.setId(_id);

        try {
            if (dao.countOf() >= maxEntries) {
                QueryBuilder<WeatherEntity, Long> queryBuilder = dao.queryBuilder();
                // Only the id is loaded, which is enough to delete the row; ascending timestamp
                // order makes the first row the oldest.
                queryBuilder.selectColumns("_id");
                queryBuilder.orderBy(WeatherEntity.TIMESTAMP_COLUMN_NAME, true);
                WeatherEntity entityToDelete = queryBuilder.queryForFirst();

                dao.delete(entityToDelete);
            }

            // createIfNotExists returns the already stored row when this id exists, and that
            // stored row is what gets mapped back.
            weatherEntity = (WeatherEntity) dao.createIfNotExists(weatherEntity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return WeatherMapper.buildWeatherFromWeatherEntity(weatherEntity);
    }

    @Override
    public long getLatestId() {
        try {
            QueryBuilder<WeatherEntity, Object> qb = dao.queryBuilder();

            qb.orderBy("_id", false);

            WeatherEntity weatherEntity = (WeatherEntity) dao.queryForFirst(qb.prepare());
            // Sorting _id in descending order makes the first row the one with the highest id; an
            // empty table gives 0.
            return weatherEntity != null ? weatherEntity.getId() : 0L;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setMaxEntries(long maxEntries) {
        this.maxEntries = maxEntries;
    }

    @Override
    public void setTimeOffset(long timeOffset) {
        this.timeWindow = timeOffset;
    }

}
