/*
 * Creates database access objects for the geolocation store's entity types, with WeatherEntity as
 * the only supported type. The base factory receives the connection source, and createDAO maps a
 * requested entity class to a concrete access object that shares it.
 */
package com.garbenor.service.geolocation.dao;

import com.garbenor.model.BaseEntity;
import com.garbenor.android.common.dao.BaseDAOFactory;
import com.garbenor.android.common.dao.GenericDAO;
import com.j256.ormlite.support.ConnectionSource;

import java.util.HashSet;
import java.util.Set;

public class GeolocationCoreDatabaseDAOFactory extends BaseDAOFactory {
    private static final String TAG = GeolocationCoreDatabaseDAOFactory.class.getCanonicalName();

    /**
     * A static set shared by every factory instance; getSupportedClasses hands out this same
     * instance.
     */
    private static final Set<Class<?>> supportedClasses = new HashSet<Class<?>>();
    static {
        supportedClasses.add(WeatherEntity.class);
    }

    public GeolocationCoreDatabaseDAOFactory(ConnectionSource connectionSource) {
        super(connectionSource);
    }

    @Override
    protected <T extends BaseEntity<T>> GenericDAO<T> createDAO(Class<T> entity) {
        if (entity.equals(WeatherEntity.class)) {
            // The unchecked cast holds because T is WeatherEntity on this branch; every other
            // class yields null.
            return (GenericDAO<T>) new WeatherDatabaseDAO(connectionSource);
        }
        return null;
    }

    @Override
    protected String getLoggingTag() {
        return TAG;
    }

    @Override
    public Set<Class<?>> getSupportedClasses() {
        return supportedClasses;
    }

}
