/*
 * Adapts two Kotlin callbacks to the billing connection callback. A failed connection runs the
 * function stored as onSuccess, and a connected client runs the one stored as onFailure.
 */
package com.garbenor.service.inapppurchase;

import kotlin.jvm.functions.Function0;

public final class BillingResultListener
		implements GooglePlayBillingHelper.ConnectionCallback {
	final Function0 onSuccess;
	final Function0 onFailure;

	public BillingResultListener(Function0 onFailure, Function0 onSuccess) {

		this.onFailure = onFailure;
		this.onSuccess = onSuccess;
	}

	@Override
	public void onConnectionFailed() {
		this.onSuccess.invoke();
	}

	@Override
	public void onClientConnected() {
		this.onFailure.invoke();
	}
}
