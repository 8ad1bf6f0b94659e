package com.garbenor.javax.ws.rs;

import java.util.Date;

import services.common.ErrorSummary;

/**
 * Runtime exception that may be used to report that the target service was
 * unable to handle the request that was sent to it, corresponding to
 * {@link Response.Status#SERVICE_UNAVAILABLE HTTP 503} status code.
 * <p>
 * A retry time may be passed during construction of an instance of this class,
 * either as an interval in seconds or as an absolute date. It may then be
 * read using the {@link #getRetryTime(Date)} method.
 * </p>
 * <p>
 * The {@code ServiceUnavailableException} is a sub-type of the {@link ServerErrorException}.
 * </p>
 */
public class ServiceUnavailableException extends ServerErrorException {

    private static final long serialVersionUID = 3821068205617492633L;
    private Long retryAfterInterval;
	private Date retryAfterDate;

    /**
     * Create a new instance of {@link ServiceUnavailableException}.
     */
    public ServiceUnavailableException() {
        super(Response.Status.SERVICE_UNAVAILABLE);
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException}.
     *
     * @param message  the detail message (which is saved for later retrieval by the
     *     {@link #getMessage()} method).
     */
    public ServiceUnavailableException(String message) {
        super(message, Response.Status.SERVICE_UNAVAILABLE);
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException} with a
     * retry interval set.
     *
     * @param retryAfter  number of seconds after which a client may retry the request.
     */
    public ServiceUnavailableException(Long retryAfter) {
        super(Response.Status.SERVICE_UNAVAILABLE);
        this.retryAfterInterval = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException} with a
     * retry interval set.
     *
     * @param message  the detail message (which is saved for later retrieval by the
     *     {@link #getMessage()} method).
     * @param retryAfter  number of seconds after which a client may retry the request.
     */
    public ServiceUnavailableException(String message, Long retryAfter) {
        super(message, Response.Status.SERVICE_UNAVAILABLE);
        this.retryAfterInterval = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException} with a
     * retry date set.
     *
     * @param retryAfter  the date at which a client may retry the request.
     */
    public ServiceUnavailableException(Date retryAfter) {
        super(Response.Status.SERVICE_UNAVAILABLE);
        this.retryAfterDate = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException} with a
     * retry date set.
     *
     * @param message  the detail message (which is saved for later retrieval by the
     *     {@link #getMessage()} method).
     * @param retryAfter  the date at which a client may retry the request.
     */
    public ServiceUnavailableException(String message, Date retryAfter) {
        super(message, Response.Status.SERVICE_UNAVAILABLE);
        this.retryAfterDate = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException}
     * with a retry date set.
     *
     * @param retryAfter  the date at which a client may retry the request.
     * @param cause the underlying cause of the exception.
     */
    public ServiceUnavailableException(Date retryAfter, Throwable cause) {
        super(Response.Status.SERVICE_UNAVAILABLE, cause);
        this.retryAfterDate = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException}
     * with a retry date set.
     *
     * @param message  the detail message (which is saved for later retrieval by the
     *     {@link #getMessage()} method).
     * @param retryAfter  the date at which a client may retry the request.
     * @param cause the underlying cause of the exception.
     */
    public ServiceUnavailableException(String message, Date retryAfter, Throwable cause) {
        super(message, Response.Status.SERVICE_UNAVAILABLE, cause);
        this.retryAfterDate = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException}
     * with a retry interval set.
     *
     * @param retryAfter  number of seconds after which a client may retry the request.
     * @param cause the underlying cause of the exception.
     */
    public ServiceUnavailableException(Long retryAfter, Throwable cause) {
        super(Response.Status.SERVICE_UNAVAILABLE, cause);
        this.retryAfterInterval = retryAfter;
    }

    /**
     * Create a new instance of {@link ServiceUnavailableException}
     * with a retry interval set.
     *
     * @param message  the detail message (which is saved for later retrieval by the
     *     {@link #getMessage()} method).
     * @param retryAfter  number of seconds after which a client may retry the request.
     * @param cause the underlying cause of the exception.
     */
    public ServiceUnavailableException(String message, Long retryAfter, Throwable cause) {
        super(message, Response.Status.SERVICE_UNAVAILABLE, cause);
        this.retryAfterInterval = retryAfter;
    }

    /**
     * Get the time at which a client may retry the request, if available.
     *
     * @param now current time. Must not be {@code null} when a retry interval is set.
     * @return the retry interval added to {@code now} if an interval has been set,
     *     otherwise the retry date, or {@code null} if neither has been specified.
     * @throws java.lang.NullPointerException in case a {@code null} base time value
     *     has been passed while a retry interval is set.
     */
    public Date getRetryTime(Date now) {
    	if(retryAfterInterval != null) {
    		return new Date(now.getTime()+retryAfterInterval*1000);
		}
    	if(retryAfterDate != null) {
    		return retryAfterDate;
    	}
    	return null;
    }
    
    public boolean hasRetryAfter() {
    	return retryAfterInterval != null || retryAfterDate != null;
    }
    
    @Override
	protected void loadErrorData(ErrorSummary summary) {
		super.loadErrorData(summary);
		Long retryAfterDateMillis = summary.getData("retryAfterDate", Long.class);
		Number retryAfterIntervalSeconds = summary.getData("retryAfterInterval", Number.class);
		if(retryAfterDateMillis != null) {
			retryAfterDate = new Date(retryAfterDateMillis);
		}
		if(retryAfterIntervalSeconds != null) {
			retryAfterInterval = retryAfterIntervalSeconds.longValue();
		}
	}
    
    @Override
	protected void saveErrorData(ErrorSummary summary) {
		super.saveErrorData(summary);
		summary.setData("retryAfterInterval", retryAfterInterval);
		summary.setData("retryAfterDate", retryAfterDate==null?null:retryAfterDate.getTime());
	}
}
