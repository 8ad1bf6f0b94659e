/*
 * Turns HTTP error responses into app exceptions. The body is read as an ApiResult envelope and
 * logged to Crashlytics. Its error summary, or one built from its result when the error is absent,
 * goes with the status code to HttpErrorReporter, which picks the exception. A body that cannot be
 * parsed yields UnexpectedResponseException carrying the raw text.
 */
package services.migraine.rest.client.retrofit;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

import services.common.ApiResult;
import services.common.ErrorSummary;
import services.common.HttpErrorReporter;
import services.common.UnexpectedResponseException;

import utils.JsonUtils;

public class ResponseErrorHandler implements ErrorHandler {
	
	private static final String TAG = ResponseErrorHandler.class.getName();
    
    @Override
    public Throwable handleError(RetrofitError cause) {
        
        Response response = cause.getResponse();
        
        // No response means the call failed before any HTTP reply arrived; returning null lets
        // later handlers in the chain deal with it.
        if(response == null) {
            return null;
        }
        
        FirebaseCrashlytics.getInstance().log(cause.getUrl() + " failed with status code: " + cause.getResponse().getStatus());
        ApiResult<?> result;
        try {
            result = (ApiResult<?>) cause.getBodyAs(ApiResult.class);
            if(result != null) {
                FirebaseCrashlytics.getInstance().log(result.toString());
            }
        } catch (RuntimeException e) {
            // Only conversion failures become UnexpectedResponseException, and any other runtime
            // failure is rethrown. The cast expects the body to be a TypedByteArray in order to
            // recover the raw text.
            Throwable t = e.getCause();
            if(t instanceof ConversionException) {
                String body = new String(((TypedByteArray)response.getBody()).getBytes());
                return new UnexpectedResponseException("Could not parse ApiResult: " + body, cause);
            } else {
                throw e;
            }
        }
            
        ErrorSummary error = null;
        if(result != null) {
            error = result.getError();
            // An envelope with no error but with a result still yields a summary whose message is
            // that result as JSON. For status 422 the result is also attached as ValidatedEntity
            // data.
            if(error == null && result.getResult() != null) {
            	error = new ErrorSummary();
            	error.setMessage(JsonUtils.convertToJson(result.getResult()));
            	if(response.getStatus() == com.garbenor.javax.ws.rs.Response.Status.UNPROCESSABLE_ENTITY.getStatusCode()) {
            		error.setData("ValidatedEntity", result.getResult());
            	}
            }
        }
        // error is still null here when the body was empty or held neither an error nor a result.
        return HttpErrorReporter.getException(response.getStatus(), error);
    }

}
