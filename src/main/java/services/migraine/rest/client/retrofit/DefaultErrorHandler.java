/*
 * Holds the one shared error handler chain: response errors first, then IO failures, then
 * Retrofit's default handler. That last handler returns the RetrofitError itself, so the chain
 * never yields null.
 */
package services.migraine.rest.client.retrofit;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import services.common.ConnectionException;

public final class DefaultErrorHandler {

    private static final ErrorHandler INSTANCE = new CompositeErrorHandler(
            new ResponseErrorHandler(), new ExceptionErrorHandler(), ErrorHandler.DEFAULT);

    private DefaultErrorHandler() {
        // utility class
    }

    /**
     * Wraps a failed call in a ConnectionException that names the URL and keeps the RetrofitError
     * as its cause.
     */
    public static Throwable connectionError(RetrofitError exception) {
        return new ConnectionException("Could not connect to " + exception.getUrl(), exception);
    }

    public final static ErrorHandler getInstance() {
        return INSTANCE;
    }

}
