// Stand-in for the Google Places SDK (not served by any registry): the client of the remote Places service. Each query
// answers through its Task with an ApiException, as the real client does when the service can't be
// reached (no network) or no API key was given; it never makes up places.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public interface PlacesClient {
    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    /** The client Places.createClient gives: no Places server answers on this machine. */
    final class Remote implements PlacesClient {
        private final String apiKey;

        public Remote(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            return Tasks.forException(failure());
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            return Tasks.forException(failure());
        }

        private ApiException failure() {
            if (apiKey == null || apiKey.isEmpty()) {
                return new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places API key is missing"));
            }
            return new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "Places service unreachable"));
        }
    }
}
