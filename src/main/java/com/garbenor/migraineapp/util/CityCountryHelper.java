/*
 * Turns a coordinate into a city-and-country string by geocoding it with the application context
 * and the default locale. The result is null for a null coordinate, an unresolved address or any
 * exception.
 */
package com.garbenor.migraineapp.util;

import com.garbenor.migraineapp.controller.MainApplication;

import geocoding.GeocodingHelper;

import java.util.Locale;

import kotlin.jvm.JvmStatic;

import logging.Logger;

import services.common.Address;
import services.common.Coordinate;

public final class CityCountryHelper {

    public static final CityCountryHelper INSTANCE = new CityCountryHelper();

    private CityCountryHelper() {
    }

    @JvmStatic
    public static final String getCityCountryString(Coordinate coordinate) {
        // A null coordinate returns at once without calling the geocoder.
        if (coordinate == null) {
            return null;
        }
        try {
            GeocodingHelper geocodingHelper = new GeocodingHelper(MainApplication.Companion.getAppContext());
            Address resolved = geocodingHelper.getAddress(coordinate.getLatitude(), coordinate.getLongitude(), Locale.getDefault());
            return (resolved != null ? resolved.toCityCountryString() : null);
        } catch (Exception exception) {
            String errorMessage = exception.getLocalizedMessage();
            if (errorMessage != null) {
                Logger logger = Logger.instance;
                logger.error(errorMessage);
            }
        }
        return null;
    }
}
