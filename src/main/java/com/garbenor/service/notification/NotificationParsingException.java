/*
 * Wraps a cause together with a raw GCM JSON string and its own message. getMessage returns that
 * stored message rather than the cause's. saveErrorData writes both values under fixed keys into
 * an ErrorSummary, and loadErrorData reads them back, so a summary written by one restores both
 * fields through the other.
 */
package com.garbenor.service.notification;

import services.common.AbstractSummarizableException;
import services.common.ErrorSummary;

public class NotificationParsingException extends AbstractSummarizableException {
    private static final long serialVersionUID = -2258778346555515514L;

    private static final String REQUEST_JSON_KEY = "requestJson";
    private static final String REQUEST_MESSAGE_KEY = "strMessage";

    private String gcmJson;
    private String message;

    public NotificationParsingException(Exception e, String gcmJson, String message) {
        super(e);
        this.gcmJson = gcmJson;
        this.message = message;
    }

    public String getGcmJson() {
        return gcmJson;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    protected void loadErrorData(ErrorSummary summary) {
        // A summary without data leaves the current values unchanged.
        if (summary.getData() != null) {
            gcmJson = summary.getData(REQUEST_JSON_KEY, String.class);
            message = summary.getData(REQUEST_MESSAGE_KEY, String.class);
        }
    }

    @Override
    protected void saveErrorData(ErrorSummary summary) {
        summary.setData(REQUEST_JSON_KEY, gcmJson);
        summary.setData(REQUEST_MESSAGE_KEY, message);
    }
}
