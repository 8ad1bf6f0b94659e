/*
 * Request interceptor that asks for JSON replies by adding an Accept: application/json header to
 * each request it sees.
 */
package services.migraine.rest.client.retrofit;

import retrofit.RequestInterceptor;

public class JsonHeadersRequestInterceptor implements RequestInterceptor {
    
    private static final String ACCEPT_HEADER = "Accept";

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader(ACCEPT_HEADER, "application/json");
    }
}
