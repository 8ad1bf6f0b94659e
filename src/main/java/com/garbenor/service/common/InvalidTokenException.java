/*
 * Unchecked security error that carries the rejected token and saves it to, and reads it back
 * from, an ErrorSummary under the token key.
 */
package com.garbenor.service.common;

import java.text.MessageFormat;

public class InvalidTokenException extends SecurityException implements InvalidDataException<String> {

	private static final String DEFAULT_MESSAGE = "The token {0} is not valid.";

    private static final String TOKEN_KEY = "token";

	private static final long serialVersionUID = 1877914722842105555L;

    private String token;

    @Deprecated
    public InvalidTokenException() {
        super();
    }

    public InvalidTokenException(String token) {
        // MessageFormat fills in {0}: the token abc gives "The token abc is not valid."
        this(token, MessageFormat.format(DEFAULT_MESSAGE, token));
    }

    public InvalidTokenException(String token, String message) {
        super(message);
        this.token = token;
    }

    public InvalidTokenException(String token, Throwable cause) {
        // With no explicit message, Throwable uses cause.toString() as the message.
        super(cause);
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getInvalidData() {
        return getToken();
    }

    @Override
    protected void saveErrorData(ErrorSummary summary) {
        summary.setData(TOKEN_KEY, token);
    }

    @Override
    protected void loadErrorData(ErrorSummary summary) {
        // The typed read gives null if the stored value is not a String.
        token = summary.getData(TOKEN_KEY, String.class);
    }

}
