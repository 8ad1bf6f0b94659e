/*
 * Callback pair through which each asynchronous chat operation reports failure or result.
 */
package com.garbenor.service.sendbird;

public interface SendBirdTaskListener {

    void onFailure(final Exception e);

    // can be null
    void onSuccess(final Object obj);
}
