// Stand-in for the Google Places SDK (not served by any registry): the entry point that keeps the API key and makes
// the client. No Places service can be reached from here, so every client query fails.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static synchronized PlacesClient createClient(Context context) {
        return new PlacesClient.Remote(apiKey);
    }
}
