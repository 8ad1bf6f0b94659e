/*
 * Chains Retrofit error handlers: each one is asked in array order, and the first non-null
 * Throwable is returned.
 */
package services.migraine.rest.client.retrofit;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class CompositeErrorHandler implements ErrorHandler {
    
    private final ErrorHandler[] handlers;
    
    public CompositeErrorHandler(ErrorHandler ... handlers) {
        this.handlers = handlers;
    }

    /**
     * Returns null when no handler produces a Throwable, which includes an empty array.
     */
    @Override
    public Throwable handleError(RetrofitError cause) {
        for(ErrorHandler handler : handlers) {
            Throwable t = handler.handleError(cause);
            if(t != null) {
                return t;
            }
        }
        return null;
    }

}
