package geocoding;

import android.content.Context;
import android.location.Geocoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import services.common.Address;

/**
 * Turns a coordinate into the app's Address through the platform Geocoder.
 */
public class GeocodingHelper {

    private final Context context;

    public GeocodingHelper(Context context) {
        this.context = context;
    }

    /**
     * The address of the coordinate in English and in the device language, keyed by language code
     * ("en", ...); a language without a result has no entry.
     */
    public Map<String, Address> reverseGeocode(double latitude, double longitude) throws IOException {
        Map<String, Address> addresses = new HashMap<>();
        for (Locale locale : new Locale[] {Locale.ENGLISH, Locale.getDefault()}) {
            if (addresses.containsKey(locale.getLanguage())) continue;
            Address address = fetchAddress(latitude, longitude, locale);
            if (address != null) addresses.put(locale.getLanguage(), address);
        }
        return addresses;
    }

    public Address getAddress(double latitude, double longitude, Locale locale) throws IOException {
        return fetchAddress(latitude, longitude, locale);
    }

    /**
     * The first address the Geocoder finds for the coordinate, in the given locale, or null when it
     * finds none. Blocks: call it off the main thread.
     */
    @SuppressWarnings("deprecation")
    public Address fetchAddress(double latitude, double longitude, Locale locale) throws IOException {
        List<android.location.Address> found =
                new Geocoder(context, locale).getFromLocation(latitude, longitude, 1);
        if (found == null || found.isEmpty()) return null;
        android.location.Address place = found.get(0);
        Address address = new Address();
        address.setCountry(place.getCountryName());
        address.setCity(place.getLocality());
        if (place.getMaxAddressLineIndex() >= 0) address.setAddress(place.getAddressLine(0));
        address.setLanguage(locale.getLanguage());
        address.setState(place.getAdminArea());
        address.setCounty(place.getSubAdminArea());
        address.setSublocality(place.getSubLocality());
        address.setPremise(place.getPremises());
        address.setPostalCode(place.getPostalCode());
        return address;
    }
}
