/*
 * Adds the X-AUTH-TOKEN header to each outgoing Retrofit request, reading the token from the
 * provider at the moment of the request.
 */
package services.migraine.rest.client;

import com.garbenor.javax.ws.rs.NotAuthorizedException;

import retrofit.RequestInterceptor;

class AuthRequestInterceptor implements RequestInterceptor {

    private static final String AUTH_TOKEN_ERROR = "No authentication token exists";

    final AuthTokenProvider tokenProvider;

    AuthRequestInterceptor(AuthTokenProvider authTokenProvider) {
        this.tokenProvider = authTokenProvider;
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        // With no provider, the request goes out unchanged.
        if (tokenProvider != null) {
            String authToken = tokenProvider.getAuthToken();
            if (authToken != null) {
                requestFacade.addHeader("X-AUTH-TOKEN", authToken);
            } else if (!tokenProvider.allowRequestsWithoutToken()) {
                // A missing token aborts the request only when the provider refuses tokenless
                // requests; otherwise the request proceeds without the header.
                throw new NotAuthorizedException(AUTH_TOKEN_ERROR);
            }
        }
    }

}
