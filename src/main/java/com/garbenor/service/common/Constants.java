/*
 * Fixed values shared by the service code, with role names and HTTP header names grouped in nested
 * interfaces; every field is implicitly public, static and final.
 */
package com.garbenor.service.common;

import java.nio.charset.Charset;

public interface Constants {

	public static final String DEFAULT_LANGUAGE = "en";

	public static final String JSON_MIME_TYPE = "application/json";

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	public static final int ACCESS_CODE_LENGTH = 6;

	public static final String TOKEN_KEY = "X-AUTH-TOKEN";

	public interface Roles {

		public static final String ADMIN = "ADMIN";

		public static final String DOCTOR = "DOCTOR";

		public static final String MIGRAINE_PATIENT = "MIGRAINE_PATIENT";

		public static final String MIGRAINE_PATIENT_PREMIUM = "MIGRAINE_PATIENT_PREMIUM";

        /**
         * Repeats the four role literals, so a new role must be added both as a constant and here.
         */
        public static final String[] ALL =
        { "ADMIN", "DOCTOR", "MIGRAINE_PATIENT", "MIGRAINE_PATIENT_PREMIUM" };

	}
	
	public interface Headers {

        public static final String CONTENT_TYPE_HEADER = "Content-Type";
        public static final String CONTENT_ACCEPT_HEADER = "ACCEPT";
	}

}
