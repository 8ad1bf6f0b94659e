/*
 * Turns numeric HTTP status codes into WebApplicationException subclasses that carry an
 * ErrorSummary. getBareException chooses the class, first by specific status and then by status
 * family, and returns null for success codes. getException then attaches the summary to whatever
 * it chose.
 */
package com.garbenor.service.common.rest;

import com.garbenor.javax.ws.rs.BadRequestException;
import com.garbenor.javax.ws.rs.ClientErrorException;
import com.garbenor.javax.ws.rs.ForbiddenException;
import com.garbenor.javax.ws.rs.NotAcceptableException;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.javax.ws.rs.RedirectionException;
import com.garbenor.javax.ws.rs.Response.Status;
import com.garbenor.javax.ws.rs.Response.Status.Family;
import com.garbenor.javax.ws.rs.ServerErrorException;
import com.garbenor.javax.ws.rs.ServiceUnavailableException;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.javax.ws.rs.WebApplicationException;
import com.garbenor.service.common.ErrorSummary;

public final class HttpErrorReporter {

    private HttpErrorReporter() {}

    /**
     * Yields null for codes with no Status constant, a case getBareException handles before its
     * switch.
     */
    public static Status getStatus(int statusCode) {
        return Status.fromStatusCode(statusCode);
    }

    public static boolean isSuccessful(int statusCode) {
        return isSuccessful(getStatus(statusCode));
    }

    public static boolean isSuccessful(Status status) {
        return status.getFamily() == Family.SUCCESSFUL;
    }

    public static WebApplicationException getException(int statusCode, ErrorSummary summary) {
        WebApplicationException ex = getBareException(statusCode, summary);
        // The summary is loaded into the exception and stored as its cause summary only when
        // present; otherwise the exception goes back bare after a note on standard error.
        if (summary != null) {
            ex.loadData(summary);
            ex.setCauseSummary(summary);
        } else {
            System.err.println("null ErrorSummary!");
        }
        return ex;
    }

    public static WebApplicationException getBareException(int statusCode, ErrorSummary summary) {
        WebApplicationException e = null;
        Status status = getStatus(statusCode);
        // Unlisted codes still get an exception carrying the raw code unless they fall in 200-299:
        // an unlisted 2xx code returns null, and an unlisted 5xx code returns a plain
        // WebApplicationException.
        if (status == null) {
            return (statusCode >= 200 && statusCode < 300) ? null
                    : new WebApplicationException(summary != null ? summary.toString() : null, statusCode);
        }
        // A listed success status skips the switch and leaves e null, so 200 or 204 yields no
        // exception.
        if (!isSuccessful(status)) {
            String message = summary != null ? summary.toString() : null;

            // Listed statuses get dedicated subclasses, with REQUEST_TIMEOUT raised as
            // ServiceUnavailableException.
            switch (status) {
                case BAD_REQUEST:
                    e = new BadRequestException(message);
                    break;
                case NOT_ACCEPTABLE:
                    e = new NotAcceptableException(message);
                    break;
                case UNAUTHORIZED:
                    e = new NotAuthorizedException(message);
                    break;
                case FORBIDDEN:
                    e = new ForbiddenException(message);
                    break;
                case NOT_FOUND:
                    e = new NotFoundException(message);
                    break;
                case REQUEST_TIMEOUT:
                    e = new ServiceUnavailableException(message);
                    break;
                case UNPROCESSABLE_ENTITY:
                    e = new UnprocessableEntityException(message);
                    break;
                default:
                    // Other statuses fall back to the generic class for their family, and
                    // RedirectionException gets a null location. Families without a case, such as
                    // informational, get a plain WebApplicationException.
                    switch (status.getFamily()) {
                        case REDIRECTION:
                            e = new RedirectionException(message, status, null);
                            break;
                        case CLIENT_ERROR:
                            e = new ClientErrorException(message, status);
                            break;
                        case SERVER_ERROR:
                            e = new ServerErrorException(message, status);
                            break;
                        default:
                            e = new WebApplicationException(message, status);
                    }
            }
        }
        return e;
    }
}
