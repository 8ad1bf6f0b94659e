/*
 * Serializable snapshot of an exception chain: class name, message, printed stack trace and extra
 * data, plus a nested summary for each cause, the app ID and the creation time. The constructor
 * walks the cause chain and lets SummarizableException types add their data. The unwrap methods go
 * the other way: they recreate the exception by reflection and skip WebApplicationException
 * wrappers to reach the first error whose class is known here.
 */
package com.garbenor.service.common;

import com.garbenor.javax.ws.rs.WebApplicationException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ErrorSummary implements Serializable {

	private static final long serialVersionUID = 5047642098848413473L;

    /**
     * Copied into appId when each summary is created, so it must be set before summaries are made;
     * later changes do not affect existing ones.
     */
    public static String applicationId;

	private String errorId;

	private String message;

    private String stackTrace;

    private ErrorSummary cause;

    private String appId;

	private Date timestamp;

    private Map<String, Object> data;

    private RequestInfo requestInfo;

    {
        // Runs before either constructor body, and the LinkedHashMap keeps the data entries in
        // insertion order.
        appId = applicationId;
        timestamp = new Date();
        data = new LinkedHashMap<String, Object>();
    }

    public ErrorSummary() {
    }

    public ErrorSummary(Throwable throwable) {
        Class<? extends Throwable> exceptionClass = throwable.getClass();
        errorId = exceptionClass.getName();
        message = throwable.getMessage();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        stackTrace = sw.toString();
        // Each cause becomes its own nested summary, giving one entry per Throwable in getCause
        // order.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            this.cause = new ErrorSummary(cause);
        }

        if (SummarizableException.class.isInstance(throwable)) {
            SummarizableException summarizableException = (SummarizableException) throwable;
            summarizableException.saveData(this);
            // When there is no Java cause, the summary the exception was rebuilt from becomes the
            // cause, so a chain received earlier is carried along.
            if (this.cause == null) {
                this.cause = summarizableException.getCauseSummary();
            }
        }
    }

    /**
     * Get error ID.
     *
     * @return Formatted error ID.
     */
    public String getErrorId() {
        return errorId;
    }

    /**
     * Set error ID.
     *
     * @param errorId Formatted error ID.
     */
    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    /**
     * Get concise desc of error.
     *
     * @return Concise desc of error.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set concise desc of error.
     *
     * @param message Concise desc of error to set.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorSummary getCause() {
        return cause;
    }

    public void setCause(ErrorSummary cause) {
        this.cause = cause;
    }

    /**
     * Get extended information for error.
     *
     * @return Extended information for error.
     */
    public Map<String, Object> getData() {
        return data;
    }

    public Object getData(String key) {
        return data != null ? data.get(key) : null;
    }

    public <T> T getData(String key, Class<T> t) {
        Object obj = getData(key);
        // Returns null when the key is missing or the value has another type. For example, a
        // stored Integer read with String.class gives null.
        return obj != null && t.isAssignableFrom(obj.getClass()) ? t.cast(obj) : null;
    }

    /**
     * Set extended information for error.
     *
     * @param attachedData Extended information for error to set.
     */
    public void setData(Map<String, Object> attachedData) {
        this.data = attachedData;
    }

    public void setData(String key, Object value) {
        // setData(Map) may have set the map to null, so it is recreated here.
        if (this.data == null) {
            data = new LinkedHashMap<String, Object>();
        }
        data.put(key, value);
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public boolean isSummarizing(Class<? extends Throwable> exceptionClass) {
        // Exact class-name match, so a subclass of the given class does not count.
        return exceptionClass.getName().equals(errorId);
    }

    public Throwable unwrapSummarizedException() {
        Throwable t = null;
        if (errorId != null && errorId.length() != 0) {
            try {
                // Recreated through the public no-argument constructor, so only the data map and
                // the cause summary are restored, not the message or stack trace. Any failure to
                // find, create or cast the class gives null instead of an exception.
                Class<?> cl = Class.forName(errorId);
                t = cl.asSubclass(Throwable.class).newInstance();
                if (SummarizableException.class.isInstance(t)) {
                    SummarizableException se = (SummarizableException) t;
                    se.loadData(this);
                    se.setCauseSummary(this);
                }
            } catch (ClassNotFoundException cnfe) {
                t = null;
            } catch (InstantiationException ie) {
                t = null;
            } catch (IllegalAccessException iae) {
                t = null;
            } catch (LinkageError le) {
                t = null;
            } catch (ClassCastException cce) {
                t = null;
            }
        }
        return t;
    }

    public ErrorSummary unwrapOriginalError() {
        ErrorSummary lastServiceError = null;
        // Returns the first entry down the cause chain whose class is known here and is not a
        // WebApplicationException. Unknown classes are skipped. If every known entry is a wrapper,
        // the last one is returned, or null if none is known. For example, a wrapper followed by a
        // DuplicateEntityException gives the second entry.
        for (ErrorSummary currentServiceError = this; currentServiceError != null;
                currentServiceError = currentServiceError.cause) {
            try {
                // initialize=false looks the class up without running its static initializers.
                Class<?> errorClass = Class.forName(currentServiceError.errorId,
                    false, getClass().getClassLoader());
                if (!WebApplicationException.class.isAssignableFrom(errorClass)) {
                    return currentServiceError;
                }
            } catch (ClassNotFoundException ignore) {
                // errors of classes unknown here are skipped
                continue;
            } catch (LinkageError ignore) {
                continue;
            }
            lastServiceError = currentServiceError;
        }
        return lastServiceError;
    }

    public Throwable unwrapOriginalException() {
        ErrorSummary lastServiceError = unwrapOriginalError();
        if (lastServiceError == null) {
            return null;
        }
        Throwable t = lastServiceError.unwrapSummarizedException();
        if (t instanceof SummarizableException) {
            ((SummarizableException) t).setCauseSummary(this);
        }
        return t;
    }

    public static Throwable unwrapOriginalException(Throwable t) {
        // Exceptions that are not summarizable, or that have no cause summary, are returned
        // unchanged; an unwrap that finds nothing returns null.
        if (t instanceof SummarizableException) {
            ErrorSummary e = ((SummarizableException) t).getCauseSummary();
            if (e != null) {
                t = e.unwrapOriginalException();
            }
        }
        return t;
    }

    @Override
    public String toString() {
        // For example, BadResponseException with the message "Bad body" gives its class name
        // followed by ": Bad body"; a null message gives the class name alone.
        return errorId
                + ((message == null) ? "" : (": " + message));
    }
}
