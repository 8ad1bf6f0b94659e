/*
 * Implements the refresh contract by calling the Retrofit proxy and unwrapping its ApiResult
 * envelope through RestAPIUtils.
 */
package services.migraine.rest.client.interceptor;

import services.common.RefreshTokenResponse;
import services.migraine.rest.client.RestAPIUtils;

public class ResponseInterceptorServiceClientImpl implements ResponseInterceptorServiceClient {
	
	private final ResponseInterceptorServiceRestAPI service;
	
	public ResponseInterceptorServiceClientImpl(ResponseInterceptorServiceRestAPI service) {
		this.service = service;
	}
	
	@Override
	public RefreshTokenResponse refreshToken(String pRefreshToken){
		return RestAPIUtils.unwrap(service.refreshToken(pRefreshToken));
	}
}
