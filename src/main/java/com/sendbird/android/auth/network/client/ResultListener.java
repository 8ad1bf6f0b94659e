/*
 * Callback that receives a single Response result.
 */
package com.sendbird.android.auth.network.client;

import com.sendbird.android.auth.internal.utils.Response;

public interface ResultListener {
    void onResult(Response response);
}
