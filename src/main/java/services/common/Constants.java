/*
 * Groups shared constant values as interface fields, which are implicitly public, static and
 * final: role names, HTTP header names, MIME types, the token header key, a default language and
 * the UTF-8 charset.
 */
package services.common;

import java.nio.charset.Charset;

public interface Constants {

    public interface Roles {

        String ADMIN = "ADMIN";
        String DOCTOR = "DOCTOR";
        String[] ALL = new String[]{ADMIN, DOCTOR};
    }

    public interface Headers {

        public static final String CONTENT_ACCEPT_HEADER = "ACCEPT";
        public static final String CONTENT_TYPE_HEADER = "Content-Type";
    }

    int ACCESS_CODE_LENGTH = 6;

    String DEFAULT_LANGUAGE = "en";

    String HTML_MIME_TYPE = "text/html";

    String JSON_MIME_TYPE = "application/json";

    String TOKEN_KEY = "X-AUTH-TOKEN";

    String UTF_8_CHARSET_NAME = "utf-8";
    Charset UTF_8 = Charset.forName("UTF-8");

}
