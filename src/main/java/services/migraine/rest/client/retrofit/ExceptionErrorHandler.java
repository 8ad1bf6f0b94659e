/*
 * Maps network-level failures. A cause that is an IOException becomes a ConnectionException,
 * unless its message is exactly "No authentication challenges found", which becomes
 * NotAuthorizedException.
 */
package services.migraine.rest.client.retrofit;

import com.garbenor.javax.ws.rs.NotAuthorizedException;

import java.io.IOException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ExceptionErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        Throwable t = cause.getCause();
        if(t instanceof IOException) {
            if ("No authentication challenges found".equals(t.getMessage())){
            	return new NotAuthorizedException(t);
            }
            return DefaultErrorHandler.connectionError(cause);
        }
        // Any other cause, including a null one, returns null so that the next handler in the
        // chain runs.
        return null;
    }

}
