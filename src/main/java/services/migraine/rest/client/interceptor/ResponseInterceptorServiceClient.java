/*
 * Contract for exchanging a refresh token for a new token response.
 */
package services.migraine.rest.client.interceptor;

import services.common.RefreshTokenResponse;

public interface ResponseInterceptorServiceClient {
 
	public RefreshTokenResponse refreshToken(String refreshToken);

}
