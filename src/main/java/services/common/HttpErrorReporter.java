/*
 * Maps an HTTP status code and an optional ErrorSummary to the matching WebApplicationException
 * type, returning null for success codes. It can also attach the summary to the exception so that
 * it can be unwrapped later.
 */
package services.common;

import com.garbenor.javax.ws.rs.BadRequestException;
import com.garbenor.javax.ws.rs.ClientErrorException;
import com.garbenor.javax.ws.rs.ForbiddenException;
import com.garbenor.javax.ws.rs.NotAcceptableException;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.javax.ws.rs.RedirectionException;
import com.garbenor.javax.ws.rs.Response;
import com.garbenor.javax.ws.rs.ServerErrorException;
import com.garbenor.javax.ws.rs.ServiceUnavailableException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.javax.ws.rs.WebApplicationException;

public final class HttpErrorReporter {

    /**
     * The code must be one that Response.Status recognizes, since getStatus returns null for
     * others and that null is passed on to getFamily.
     */
    public static boolean isSuccessful(final int statusCode) {
        return isSuccessful(getStatus(statusCode));
    }

    public static boolean isSuccessful(final Response.Status status) {
        return status.getFamily() == Response.Status.Family.SUCCESSFUL;
    }

    private HttpErrorReporter() {

    }

    public static WebApplicationException getBareException(final int status, final ErrorSummary error) {
        final Response.Status statusObj = getStatus(status);
        if (statusObj == null) {
            // Codes the enum does not know are classified by range: 2xx gives null, and anything
            // else gives a generic exception that keeps the raw code.
            return (status >= 200 && status < 300) ? null
                    : new WebApplicationException((error != null) ? error.toString() : null, status);
        }
        if (isSuccessful(statusObj)) {
            return null;
        }

        String message = (error != null) ? error.toString() : null;

        // Specific statuses first get their dedicated types, and 408 becomes
        // ServiceUnavailableException. Anything else falls through to its family, so a known 4xx
        // status not listed here becomes a ClientErrorException. A family outside redirection,
        // client error and server error ends in a plain WebApplicationException.
        switch (statusObj) {
        case BAD_REQUEST:
            return new BadRequestException(message);
        case NOT_ACCEPTABLE:
            return new NotAcceptableException(message);
        case UNAUTHORIZED:
            return new NotAuthorizedException(message);
        case FORBIDDEN:
            return new ForbiddenException(message);
        case NOT_FOUND:
            return new NotFoundException(message);
        case REQUEST_TIMEOUT:
            return new ServiceUnavailableException(message);
        case UNPROCESSABLE_ENTITY:
            return new UnprocessableEntityException(message);
        default:
            break;
        }
        switch (statusObj.getFamily()) {
        case REDIRECTION:
            return new RedirectionException(message, statusObj, null);
        case CLIENT_ERROR:
            return new ClientErrorException(message, statusObj);
        case SERVER_ERROR:
            return new ServerErrorException(message, statusObj);
        default:
            break;
        }
        return new WebApplicationException(message, statusObj);
    }

    public static WebApplicationException getException(final int status, final ErrorSummary error) {
        // The status must be a non-2xx code here, because for success codes the bare exception is
        // null. The message built from the summary is kept, and the summary itself is then loaded
        // into the exception and stored as its cause summary.
        WebApplicationException exception = getBareException(status, error);
        if (error != null) {
            exception.loadData(error);
            exception.setCauseSummary(error);
        } else {
            System.err.println("null ErrorSummary!");
        }
        return exception;
    }

    public static Response.Status getStatus(int statusCode) {
        return Response.Status.fromStatusCode(statusCode);
    }

}
