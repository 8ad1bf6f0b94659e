// Stand-in for the Google Places SDK (not served by any registry): a place with the fields that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class Place {
    public enum Field { ID, NAME, LAT_LNG }

    private final String name;
    private final LatLng location;
    private final LatLngBounds viewport;

    public Place(String name, LatLng location, LatLngBounds viewport) {
        this.name = name;
        this.location = location;
        this.viewport = viewport;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public LatLng getLocation() {
        return location;
    }

    public LatLngBounds getViewport() {
        return viewport;
    }
}
