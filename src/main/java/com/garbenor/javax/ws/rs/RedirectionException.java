package com.garbenor.javax.ws.rs;

import java.net.URI;
import java.net.URISyntaxException;

import services.common.ErrorSummary;

/**
 * A redirection web application exception for HTTP redirection responses
 * (HTTP status code in the range 300 to 399), carrying the redirection location.
 *
 */
public class RedirectionException extends WebApplicationException {
	private static final long serialVersionUID = -2584325408291098012L;
	/**
	 * Target of the redirect.
	 */
	private URI location;

	/**
	 * Create a redirection exception.
	 *
	 * @param status the redirection response status.
	 * @param location the redirection URI.
	 */
	public RedirectionException(Response.Status status, URI location) {
		// The cast selects the cause-taking super constructor. The status must belong to the
		// redirection family.
		super((Throwable) null, validate(status, Response.Status.Family.REDIRECTION));
		this.location = location;
	}

	/**
	 * Create a redirection exception with a message.
	 *
	 * @param message a message string associated with the exception.
	 * @param status the redirection response status.
	 * @param location the redirection URI.
	 */
	public RedirectionException(String message, Response.Status status, URI location) {
		super(message, null, validate(status, Response.Status.Family.REDIRECTION));
		this.location = location;
	}

	/**
	 * Create a redirection exception.
	 *
	 * @param status the redirection response status code.
	 * @param location the redirection URI.
	 */
	public RedirectionException(int status, URI location) {
		// Goes through the enum constructor, so the code is mapped and checked the same way.
		this(Response.Status.fromStatusCode(status), location);
	}

	/**
	 * Create a redirection exception with a message.
	 *
	 * @param message a message string associated with the exception.
	 * @param status the redirection response status code.
	 * @param location the redirection URI.
	 */
	public RedirectionException(String message, int status, URI location) {
		super(message, null, Response.Status.fromStatusCode(status));
		this.location = location;
	}

	/**
	 * @return the redirection location URI.
	 */
	public URI getLocation() {
		return this.location;
	}

	@Override
	protected void loadErrorData(ErrorSummary summary) {
		// Stored as a string. A missing entry keeps the current location.
		String location = summary.getData("location", String.class);
		if (location != null) {
			try {
				this.location = new URI(location);
			} catch (URISyntaxException ex) {
				// an invalid stored location leaves the current one unchanged
			}
		}
	}

	@Override
	protected void saveErrorData(ErrorSummary summary) {
		// Written as a string so loadErrorData can parse it back.
		summary.setData("location", this.location.toString());
	}

}
