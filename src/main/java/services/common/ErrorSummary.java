/*
 * Captures a Throwable as plain serializable data and can later turn such a summary back into an
 * exception object. The data is the class name, message, stack trace text, a chain of cause
 * summaries and a key-value map. Building goes through the Throwable constructor, which recurses
 * down getCause and lets a SummarizableException save its extra data. Rebuilding goes through
 * unwrapOriginalException: it skips WebApplicationException summaries down the cause chain, then
 * instantiates the class named by errorId and lets it load that data.
 */
package services.common;

import com.garbenor.javax.ws.rs.WebApplicationException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ErrorSummary implements Serializable {

    /**
     * Returns the throwable unchanged unless it is a SummarizableException holding a cause
     * summary. In that case the exception rebuilt from that summary is returned instead, and that
     * rebuild yields null when the named class cannot be loaded or instantiated.
     */
    public static Throwable unwrapOriginalException(final Throwable throwable) {
        Throwable original = throwable;
        if (original instanceof SummarizableException) {
            ErrorSummary cause = ((SummarizableException) original).getCauseSummary();
            if (cause != null) {
                original = cause.unwrapOriginalException();
            }
        }
        return original;
    }

    /**
     * The identifier of the application.
     */
    public static String applicationId;

    private static final long serialVersionUID = 5047642098848413473L;
    private RequestInfo requestInfo;
    private String appId;
    private ErrorSummary cause;
    private String errorId;
    private String message;
    private String stackTrace;
    private Date timestamp;

    private Map<String, Object> data;

    /**
     * Copies the static applicationId at construction time, so changing applicationId later
     * affects only summaries created afterwards. The data map keeps insertion order.
     */
    public ErrorSummary() {
        appId = applicationId;
        timestamp = new Date();
        data = new LinkedHashMap<>();
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Object getData(final String name) {
        return (data != null) ? data.get(name) : null;
    }

    public void setData(final String key, final Object dataValue) {
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        data.put(key, dataValue);
    }

    /**
     * Returns the value only when it is an instance of c, otherwise null. A stored Integer 5 comes
     * back for Number.class but gives null for String.class.
     */
    public <T> T getData(final String name, final Class<T> c) {
        Object obj = getData(name);
        if (obj != null && c.isAssignableFrom(obj.getClass())) {
            return c.cast(obj);
        }
        return null;
    }

    /**
     * Unwraps both the original <em>error</em> and <em>exception</em>.
     *
     * @return an unwrapped <em>exception</em>.
     */
    public Throwable unwrapOriginalException() {
        // The rebuilt exception's cause summary ends up as this summary, overriding the inner one
        // that unwrapSummarizedException attached. The result is null if no exception could be
        // rebuilt.
        Throwable original = unwrapOriginalError().unwrapSummarizedException();
        if (original instanceof SummarizableException) {
            ((SummarizableException) original).setCauseSummary(this);
        }
        return original;
    }

    public ErrorSummary(final Throwable original) {
        this();
        errorId = original.getClass().getName();
        message = original.getMessage();
        StringWriter stringWriter = new StringWriter();
        original.printStackTrace(new PrintWriter(stringWriter));
        stackTrace = stringWriter.toString();

        Throwable originalCause = original.getCause();
        // Recursing down getCause builds the summary chain. A summarizable exception's own cause
        // summary is used only when there was no Java cause.
        if (originalCause != null) {
            cause = new ErrorSummary(originalCause);
        }

        if (original instanceof SummarizableException) {
            SummarizableException summarizableException = (SummarizableException) original;
            summarizableException.saveData(this);
            if (cause == null) {
                cause = summarizableException.getCauseSummary();
            }
        }
    }

    private Throwable unwrapSummarizedException() {
        if (errorId == null || errorId.isEmpty()) {
            return null;
        }
        try {
            // Needs a class whose no-argument constructor is reachable. A missing class, a
            // non-Throwable class or an instantiation failure of the listed kinds yields null
            // instead of an exception.
            Class<? extends Throwable> c = Class.forName(errorId).asSubclass(Throwable.class);
            Throwable summarizedException = c.newInstance();
            if (summarizedException instanceof SummarizableException) {
                SummarizableException summarizable = (SummarizableException) summarizedException;
                summarizable.loadData(this);
                summarizable.setCauseSummary(this);
            }
            return summarizedException;
        } catch (ClassCastException | ClassNotFoundException | LinkageError
                | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * The identifier of the application to which the error summary is related.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * The fully-qualified class name of the error.
     */
    public String getErrorId() {
        return errorId;
    }

    public ErrorSummary getCause() {
        return cause;
    }

    /**
     * The description of the error.
     */
    public String getMessage() {
        return message;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * The stack trace of the error.
     */
    public String getStackTrace() {
        return stackTrace;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Matches the exact class name only, so a summary of a subclass of target gives false.
     */
    public boolean isSummarizing(Class<? extends Throwable> target) {
        return target.getName().equals(errorId);
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setCause(ErrorSummary cause) {
        this.cause = cause;
    }

    public void setErrorId(final String errorId) {
        this.errorId = errorId;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public void setStackTrace(final String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Example: errorId java.lang.IllegalStateException with message boom gives
        // "java.lang.IllegalStateException: boom". With no errorId it gives the message alone, or
        // an empty string.
        return errorId == null
            ? (message == null ? "" : message)
            : errorId + (message != null ? ": " + message : "");
    }

    /**
     * Walks down the cause chain while the current summary names a WebApplicationException
     * subclass or a class that cannot be loaded. It stops at a summary with no errorId, at the
     * first other class, or at the end of the chain. Classes are looked up without being
     * initialized.
     */
    public ErrorSummary unwrapOriginalError() {
        ErrorSummary original = this;
        while (true) {
            try {
                if (original.errorId == null || original.errorId.isEmpty()) {
                    return original;
                }
                Class<?> errorClass = Class.forName(
                    original.errorId, false, ErrorSummary.class.getClassLoader());
                if (!WebApplicationException.class.isAssignableFrom(errorClass)) {
                    return original;
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
                // unknown error class: go on with the cause
            }
            if (original.cause == null) {
                return original;
            }
            original = original.cause;
        }
    }

}
