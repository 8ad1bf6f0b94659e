package com.garbenor.javax.ws.rs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import services.common.ErrorSummary;

/**
 * HTTP 401 (Unauthorized) client error exception that may carry
 * authentication challenges.
 *
 */
public class NotAuthorizedException extends ClientErrorException {
	private static final long serialVersionUID = -3156040750581929702L;

	/**
	 * Transient, so Java serialization drops it, and only loadErrorData restores it. Constructors
	 * without challenges leave it null.
	 */
	private transient List challenges;

	/**
	 * Create a new instance of the {@code NotAuthorizedException} with one or
	 * more authentication challenges.
	 *
	 * @param challenge the first authentication challenge.
	 * @param moreChallenges further authentication challenges.
	 */
	public NotAuthorizedException(Object challenge, Object... moreChallenges) {
		super(Response.Status.UNAUTHORIZED);
		this.challenges = cacheChallenges(challenge, moreChallenges);
	}

	/**
	 * Create a new instance of the {@code NotAuthorizedException} with a
	 * message and one or more authentication challenges.
	 *
	 * @param message additional information about the exception.
	 * @param challenge the first authentication challenge.
	 * @param moreChallenges further authentication challenges.
	 */
	public NotAuthorizedException(String message, Object challenge, Object... moreChallenges) {
		super(message, Response.Status.UNAUTHORIZED);
		this.challenges = cacheChallenges(challenge, moreChallenges);
	}

	/**
	 * Create a new instance of the {@code NotAuthorizedException} with a
	 * cause and one or more authentication challenges.
	 *
	 * @param cause The underlying cause of the exception.
	 * @param challenge the first authentication challenge.
	 * @param moreChallenges further authentication challenges.
	 */
	public NotAuthorizedException(Throwable cause, Object challenge, Object... moreChallenges) {
		super(Response.Status.UNAUTHORIZED, cause);
		this.challenges = cacheChallenges(challenge, moreChallenges);
	}

	/**
	 * Create a new instance of the {@code NotAuthorizedException} with a
	 * message, a cause and one or more authentication challenges.
	 *
	 * @param message additional information about the exception.
	 * @param cause The underlying cause of the exception.
	 * @param challenge the first authentication challenge.
	 * @param moreChallenges further authentication challenges.
	 */
	public NotAuthorizedException(String message, Throwable cause, Object challenge, Object... moreChallenges) {
		super(message, Response.Status.UNAUTHORIZED, cause);
		this.challenges = cacheChallenges(challenge, moreChallenges);
	}

	/**
	 * These forms carry no challenges, so getChallenges returns null.
	 */
	public NotAuthorizedException() {
		super(Response.Status.UNAUTHORIZED);
	}

	public NotAuthorizedException(String message) {
		super(message, Response.Status.UNAUTHORIZED);
	}

	public NotAuthorizedException(Throwable cause) {
		super(Response.Status.UNAUTHORIZED, cause);
	}

	public NotAuthorizedException(String message, Throwable cause) {
		super(message, Response.Status.UNAUTHORIZED, cause);
	}

	/**
	 * @return an unmodifiable List of the given authentication challenges.
	 */
	private static List<Object> cacheChallenges(Object challenge, Object[] moreChallenges) {
		// An explicit null varargs array counts as no further challenges. The first challenge is
		// always kept, even when null: one challenge plus two more gives a list of 3.
		final int count = moreChallenges == null ? 0 : moreChallenges.length;
		final List<Object> cachedChallenges = new ArrayList<Object>(count + 1);
		cachedChallenges.add(challenge);
		if (moreChallenges != null) {
			cachedChallenges.addAll(Arrays.asList(moreChallenges));
		}
		// Read-only view.
		return Collections.unmodifiableList(cachedChallenges);
	}

	/**
	 * Get the authentication challenges.
	 *
	 * @return the list of authentication challenges associated with this exception.
	 */
	public List<Object> getChallenges() {
		return this.challenges;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadErrorData(ErrorSummary summary) {
		super.loadErrorData(summary);
		// A missing entry keeps the current list; a loaded list replaces it as is.
		List<Object> challenges = summary.getData("challenges", List.class);
		if (challenges != null) {
			this.challenges = challenges;
		}
	}

	@Override
	protected void saveErrorData(ErrorSummary summary) {
		super.saveErrorData(summary);
		summary.setData("challenges", challenges);
	}

}
