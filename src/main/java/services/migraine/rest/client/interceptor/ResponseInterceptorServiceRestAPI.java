/*
 * Retrofit interface that posts the refresh token as the request body to the token refresh
 * endpoint and receives an ApiResult envelope.
 */
package services.migraine.rest.client.interceptor;

import retrofit.http.Body;
import retrofit.http.POST;

import services.common.ApiResult;
import services.common.RefreshTokenResponse;

public interface ResponseInterceptorServiceRestAPI {
    
    @POST("/v37/authTokens/refresh")
    public ApiResult<RefreshTokenResponse> refreshToken(@Body String refreshToken);
    
}
