/*
 * Supplies one process-wide SendBirdService. A SendBirdServiceImpl is created on the first
 * request, using double-checked locking on a volatile field, and the private constructor prevents
 * instances of the factory.
 */
package com.garbenor.service.sendbird;

public final class SendBirdServiceFactory {
	private static volatile SendBirdService DEFAULT_SENDBIRD_SERVICE;

	private SendBirdServiceFactory() {
		//Singleton
	}

	public static SendBirdService getSendBirdService() {
		if (DEFAULT_SENDBIRD_SERVICE == null) {
			synchronized (SendBirdServiceFactory.class) {
				if (DEFAULT_SENDBIRD_SERVICE == null) {
					DEFAULT_SENDBIRD_SERVICE = new SendBirdServiceImpl();
				}
			}
		}
		return DEFAULT_SENDBIRD_SERVICE;
	}
}
