/*
 * Maps HTTP status codes to enum constants that each carry a code, a reason phrase and a family
 * worked out from the code when the constant is built. Response has no instances and only holds
 * Status. Looking up a code is a linear scan over the constants, and printing a constant shows its
 * reason phrase, not its name.
 */
package com.garbenor.javax.ws.rs;

/**
 * The HTTP status codes the exceptions of this package carry, grouped into families by their
 * first digit.
 */
public final class Response {

    /**
     * The private constructor is the only one, so Response can never be created.
     */
    private Response() {
    }

    public enum Status {
        OK(200, "OK"),
        CREATED(201, "Created"),
        ACCEPTED(202, "Accepted"),
        NO_CONTENT(204, "No Content"),
        RESET_CONTENT(205, "Reset Content"),
        PARTIAL_CONTENT(206, "Partial Content"),
        MOVED_PERMANENTLY(301, "Moved Permanently"),
        FOUND(302, "Found"),
        SEE_OTHER(303, "See Other"),
        NOT_MODIFIED(304, "Not Modified"),
        USE_PROXY(305, "Use Proxy"),
        TEMPORARY_REDIRECT(307, "Temporary Redirect"),
        BAD_REQUEST(400, "Bad Request"),
        UNAUTHORIZED(401, "Unauthorized"),
        PAYMENT_REQUIRED(402, "Payment Required"),
        FORBIDDEN(403, "Forbidden"),
        NOT_FOUND(404, "Not Found"),
        METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
        NOT_ACCEPTABLE(406, "Not Acceptable"),
        PROXY_AUTHENTICATION_REQUIRED(407, "Proxy Authentication Required"),
        REQUEST_TIMEOUT(408, "Request Timeout"),
        CONFLICT(409, "Conflict"),
        GONE(410, "Gone"),
        LENGTH_REQUIRED(411, "Length Required"),
        PRECONDITION_FAILED(412, "Precondition Failed"),
        REQUEST_ENTITY_TOO_LARGE(413, "Request Entity Too Large"),
        REQUEST_URI_TOO_LONG(414, "Request-URI Too Long"),
        UNSUPPORTED_MEDIA_TYPE(415, "Unsupported Media Type"),
        REQUESTED_RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
        EXPECTATION_FAILED(417, "Expectation Failed"),
        UNPROCESSABLE_ENTITY(422, "Unprocessable Entity"),
        INTERNAL_SERVER_ERROR(500, "Internal Server Error"),
        NOT_IMPLEMENTED(501, "Not Implemented"),
        BAD_GATEWAY(502, "Bad Gateway"),
        SERVICE_UNAVAILABLE(503, "Service Unavailable"),
        GATEWAY_TIMEOUT(504, "Gateway Timeout"),
        HTTP_VERSION_NOT_SUPPORTED(505, "HTTP Version Not Supported");

        public enum Family {
            INFORMATIONAL, SUCCESSFUL, REDIRECTION, CLIENT_ERROR, SERVER_ERROR, OTHER;

            /**
             * Integer division by 100 keeps the hundreds digit: 404 / 100 = 4 gives CLIENT_ERROR,
             * while 99 gives 0 and 600 gives 6, and both fall to OTHER.
             */
            public static Family familyOf(int statusCode) {
                switch (statusCode / 100) {
                    case 1: return INFORMATIONAL;
                    case 2: return SUCCESSFUL;
                    case 3: return REDIRECTION;
                    case 4: return CLIENT_ERROR;
                    case 5: return SERVER_ERROR;
                    default: return OTHER;
                }
            }
        }

        private final int code;
        private final String reason;
        private final Family family;

        /**
         * None of the listed codes is in the 1xx range, so no constant here gets INFORMATIONAL or
         * OTHER as its family.
         */
        Status(int code, String reason) {
            this.code = code;
            this.reason = reason;
            // Worked out once per constant: 422 / 100 = 4, so UNPROCESSABLE_ENTITY gets
            // CLIENT_ERROR.
            this.family = Family.familyOf(code);
        }

        public int getStatusCode() {
            return code;
        }

        public String getReasonPhrase() {
            return reason;
        }

        public Family getFamily() {
            return family;
        }

        /** The status with this code, or null for a code not listed here. */
        public static Status fromStatusCode(int statusCode) {
            // values() returns a new array on each call. Every listed code is unique, so the first
            // match is the only match. An unlisted code such as 418 falls through to null.
            for (Status s : values()) {
                if (s.code == statusCode) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Because of this override, logging or joining a constant into a string shows "Not Found"
         * rather than NOT_FOUND; name() still returns the constant name.
         */
        @Override
        public String toString() {
            return reason;
        }
    }
}
