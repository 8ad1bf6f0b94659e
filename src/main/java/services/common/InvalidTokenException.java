/*
 * Exception that carries the rejected token string, returns it as its invalid data, and copies it
 * to and from an error summary under the key "token" so the value survives summarizing.
 */
package services.common;

import java.text.MessageFormat;

public class InvalidTokenException extends SecurityException implements InvalidDataException<String> {

    private static final String DEFAULT_MESSAGE = "The token {0} is not valid.";
    private static final String TOKEN_KEY = "token";
    private static final long serialVersionUID = 1877914722842105555L;

    private String token;

    /**
     * Leaves the token null until loadErrorData fills it.
     */
    @Deprecated
    public InvalidTokenException() {
    }

    public InvalidTokenException(String token) {
        // Builds the default message by substituting the token, so a token abc gives "The token
        // abc is not valid."
        this(token, MessageFormat.format(DEFAULT_MESSAGE, token));
    }

    public InvalidTokenException(String token, String message) {
        super(message);
        this.token = token;
    }

    public InvalidTokenException(String token, Throwable cause) {
        super(cause);
        this.token = token;
    }

    @Override
    public String getInvalidData() {
        return getToken();
    }

    public String getToken() {
        return token;
    }

    @Override
    protected void loadErrorData(ErrorSummary errorSummary) {
        // Reads back the value that saveErrorData stored under the same key.
        token = errorSummary.getData(TOKEN_KEY, String.class);
    }

    @Override
    protected void saveErrorData(ErrorSummary errorSummary) {
        errorSummary.setData(TOKEN_KEY, token);
    }
}
